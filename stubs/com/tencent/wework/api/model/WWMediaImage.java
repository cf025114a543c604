// Stand-in for WeCom's com.tencent.wework.api.model.WWMediaImage: an image file to share.
package com.tencent.wework.api.model;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class WWMediaImage extends BaseMessage {

    public String fileName;
    public String filePath;

    @Override
    public boolean checkArgs() {
        return super.checkArgs() && filePath != null && new File(filePath).isFile();
    }

    @Override
    public void toIntent(Intent intent) {
        intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)))
                .putExtra(Intent.EXTRA_TITLE, fileName);
    }
}
