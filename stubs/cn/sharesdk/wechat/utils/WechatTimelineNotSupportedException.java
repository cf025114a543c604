// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException: reported to a share's listener.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Throwable {
}
