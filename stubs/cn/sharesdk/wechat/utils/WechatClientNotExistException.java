// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatClientNotExistException: reported to a share's listener.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
