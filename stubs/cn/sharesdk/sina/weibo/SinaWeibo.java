// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo: shares through the com.sina.weibo app.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, "com.sina.weibo");
    }
}
