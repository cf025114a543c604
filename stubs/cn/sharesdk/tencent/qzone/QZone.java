// Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone: shares through the com.tencent.mobileqq app.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super(NAME, "com.tencent.mobileqq");
    }

    @Override
    protected String link(ShareParams sp) {
        return sp.getTitleUrl();
    }
}
