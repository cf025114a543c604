// Stand-in for WeCom's com.tencent.wework.api.model.WWMediaLink: a web page link to share.
package com.tencent.wework.api.model;

import android.content.Intent;
import android.text.TextUtils;

public class WWMediaLink extends BaseMessage {

    public String thumbUrl;
    public String webpageUrl;
    public String title;
    public String description;

    @Override
    public boolean checkArgs() {
        return super.checkArgs() && !TextUtils.isEmpty(webpageUrl);
    }

    @Override
    public void toIntent(Intent intent) {
        intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, description + "\n" + webpageUrl).putExtra("thumbUrl", thumbUrl);
    }
}
