// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: hands out the share platforms.
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        switch (name) {
            case Wechat.NAME:
                return new Wechat();
            case WechatMoments.NAME:
                return new WechatMoments();
            case QQ.NAME:
                return new QQ();
            case QZone.NAME:
                return new QZone();
            case SinaWeibo.NAME:
                return new SinaWeibo();
            default:
                return null;
        }
    }

    /**
     * Dev info such as WeChat's BypassApproval only picks the client's approval path; the share
     * goes to the client app either way here, so nothing is kept.
     */
    public static void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
    }
}
