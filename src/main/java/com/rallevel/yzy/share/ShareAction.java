/*
 * Sends content to five social platforms through ShareSDK, with results going to the listener
 * given in the constructor. Each webpage method first checks ShareBean.isShareImg and, if set,
 * hands only the image path to the matching image method. Otherwise it builds a webpage share from
 * the bean's title, text, image URL and link, then fetches the platform, attaches the listener and
 * calls share(). QQ and QZone take the link through setTitleUrl, while WeChat, Moments and Weibo
 * use setUrl. Both WeChat paths register platform dev info before fetching the platform.
 */
package com.rallevel.yzy.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareAction {

    /**
     * Attached to each platform before share(), so this one listener gets the results of every
     * share this instance starts.
     */
    private PlatformActionListener listener;

    public ShareAction(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * 微信朋友圈
     * @param shareBean
     */
    public void shareWeChatMoments(ShareBean shareBean) {
        // An image share takes priority; the bean's title, text, link and image URL are then not
        // used.
        if (shareBean.isShareImg()) {
            shareImageWeChatMoments(shareBean.getImagePath());
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareBean.getTitle());
        sp.setText(shareBean.getContent());
        sp.setImageUrl(shareBean.getImageUrl());
        sp.setUrl(shareBean.getUrl());
        // Webpage type sends a link card built from the title, text, image URL and link set above.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(listener);
        wechatMoments.share(sp);

    }

    /**
     * 微信
     * @param shareBean
     */
    public void shareWeChat(ShareBean shareBean) {
        if (shareBean.isShareImg()) {
            shareImageWeChat(shareBean.getImagePath());
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        // WeChat dev info is set with BypassApproval false on every WeChat share, before the
        // platform is fetched.
        map.put("BypassApproval", false);
        ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareBean.getTitle());
        sp.setText(shareBean.getContent());
        sp.setImageUrl(shareBean.getImageUrl());
        sp.setUrl(shareBean.getUrl());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(listener);
        wechat.share(sp);

    }

    /**
     * 分享QQ
     */
    public void shareQQ(ShareBean shareBean) {
        if (shareBean.isShareImg()) {
            shareImageQQ(shareBean.getImagePath());
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareBean.getTitle());
        sp.setText(shareBean.getContent());
        sp.setImageUrl(shareBean.getImageUrl());
        // QQ takes the link through setTitleUrl rather than setUrl.
        sp.setTitleUrl(shareBean.getUrl());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(listener); // 设置分享事件回调
        qq.share(sp);
    }


    /**
     * 分享QQ空间
     */
    public void shareQZone(ShareBean shareBean) {
        if (shareBean.isShareImg()) {
            shareImageQZone(shareBean.getImagePath());
            return;
        }

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareBean.getTitle());
        sp.setText(shareBean.getContent());
        sp.setImageUrl(shareBean.getImageUrl());
        // As with QQ, the link goes through setTitleUrl.
        sp.setTitleUrl(shareBean.getUrl());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(listener);
        qzone.share(sp);
    }

    public void shareSinaWeibo(ShareBean shareBean) {
        if (shareBean.isShareImg()) {
            shareImageSinaWeibo(shareBean.getImagePath());
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareBean.getTitle());
        sp.setText(shareBean.getContent());
        sp.setImageUrl(shareBean.getImageUrl());
        sp.setUrl(shareBean.getUrl());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWeibo.setPlatformActionListener(listener);
        sinaWeibo.share(sp);
    }


    /**
     * 分享图片到微信朋友圈
     */

    public void shareImageWeChatMoments(String imagePath) {

        Platform.ShareParams sp = new Platform.ShareParams();
        // Only the local image path is sent; image shares set no title, text or link.
        sp.setImagePath(imagePath);
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(listener);
        wechatMoments.share(sp);
    }

    /**
     * 分享图片到微信
     */

    private void shareImageWeChat(String imagePath) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Same dev info as the WeChat webpage path.
        map.put("BypassApproval", false);
        ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(imagePath);
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(listener);
        wechat.share(sp);
    }

    /**
     * 分享图片QQ
     */
    public void shareImageQQ(String imagePath) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(imagePath);
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(listener); // 设置分享事件回调
        qq.share(sp);
    }

    /**
     * 分享QQ空间
     */
    public void shareImageQZone(String imagePath) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(imagePath);
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(listener);
        qzone.share(sp);
    }


    public void shareImageSinaWeibo(String imagePath) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(imagePath);
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWeibo.setPlatformActionListener(listener);
        sinaWeibo.share(sp);
    }
}
