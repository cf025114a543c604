// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments: shares through the com.tencent.mm app.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "com.tencent.mm");
    }

    /**
     * Only a missing client is reported here; the real SDK also reports
     * WechatTimelineNotSupportedException.
     */
    @Override
    protected Throwable clientNotExist() {
        return new WechatClientNotExistException();
    }
}
