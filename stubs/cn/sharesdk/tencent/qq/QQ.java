// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ: shares through the com.tencent.mobileqq app.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, "com.tencent.mobileqq");
    }

    @Override
    protected String link(ShareParams sp) {
        return sp.getTitleUrl();
    }
}
