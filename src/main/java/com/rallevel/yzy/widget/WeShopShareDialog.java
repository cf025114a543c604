/*
 * Shows a bottom-anchored share sheet that sends either a web link or a local image to WeChat
 * friends, WeChat Moments, QQ, QQ zone or work WeChat. The setters store the payload in fields,
 * set shareImg to pick link or image mode, and then show the dialog. A row tap goes through
 * onClick to a per-platform method. That method builds parameters from the shared fields, hands
 * them to ShareSDK or the work-WeChat API, reports the article share to the React side and closes
 * the dialog. At construction the launcher icon is written to shareLogo.png in the app files
 * directory, as the fallback thumbnail for links that have no image URL.
 */
package com.rallevel.yzy.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.rallevel.yzy.R;
import com.rallevel.yzy.files.FileUtils;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.react.module.weshop.WeShopModule;
import com.rallevel.yzy.utils.CommonUtils;
import com.rallevel.yzy.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享Dialog
 */
public class WeShopShareDialog implements View.OnClickListener, PlatformActionListener {

    public static final int SHARE_QQ = 1;
    public static final int SHARE_KJ = 2;
    public static final int SHARE_WX = 3;
    public static final int SHARE_PYQ = 4;
    public static final int SHARE_XL = 5;

    /**
     * Rows of the inflated sheet. init wires each one to onClick, and setVisible and the
     * image-mode setters show or hide them.
     */
    LinearLayout llWechat;
    LinearLayout llwfriends;
    LinearLayout llshareQQ;
    LinearLayout llShareQZone;
    LinearLayout llShareWorkWX;
    TextView tvCancel;

    /**
     * Created once in init and reused. Every setter hides and re-shows this same instance instead
     * of building a new dialog.
     */
    private Dialog mDialog;
    private IListener listener;
    private Context mContext;
    private String title;
    private String content;
    private String imageUrl;
    /**
     * Local image sent in image mode. Only the image-mode setters assign it, and setData leaves it
     * as it was.
     */
    private String imagePath;
    private String url;
    /**
     * Path of the launcher-icon PNG written in init. It is used as the link thumbnail whenever
     * imageUrl is empty.
     */
    private String shareImagePath;
    /**
     * Picks the branch in every share method: true sends an image, false sends a web-page link.
     * Only the setters change it.
     */
    private boolean shareImg;
    /**
     * Image source label. SensTrace returns at once while it is empty, and only
     * setWeChatDataWithSensorsData sets it.
     */
    private String imgFrom;
    private String agentId;
    private String corpId;

    /**
     * Start empty and are assigned only by setData. Later image-mode shares therefore reuse the
     * ids from the last setData call, and shareArticle skips the report while both are empty.
     */
    String shareArticleId = "";
    String cmsContentId = "";

    /**
     * Registration string for the work-WeChat API. shareToWeWork stops with a toast while it is
     * empty.
     */
    private String schema;

    public WeShopShareDialog(Context context) {
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        //设置内容布局
        mDialog = new Dialog(context, R.style.CommonDialog);
        // The dialog is shown here and hidden again at the end of init, so it starts invisible
        // with its window already configured. The setters and show() reveal it later.
        mDialog.show();
        View view = View.inflate(context, R.layout.item_dialog_share_weshop, null);
        llWechat = view.findViewById(R.id.ll_share_Wechat);
        llwfriends = view.findViewById(R.id.ll_share_wfriends);
        llshareQQ = view.findViewById(R.id.ll_share_qq);
        llShareQZone = view.findViewById(R.id.ll_share_qqroom);
        llShareWorkWX = view.findViewById(R.id.ll_share_workWx);
        tvCancel = view.findViewById(R.id.sharedialog_cancel);
        llWechat.setOnClickListener(this);
        llwfriends.setOnClickListener(this);
        llshareQQ.setOnClickListener(this);
        llShareQZone.setOnClickListener(this);
        llShareWorkWX.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // 获取Dialog布局
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // Full display width in pixels. Together with bottom gravity this makes the sheet span the
        // bottom edge of the screen.
        lp.width = getScreenWidth(context);
        // 设置Dialog布局
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setContentView(view);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.DialogBottomAnimation);
        mDialog.hide();
        // Runs on every construction and always yields the same fixed path, so every dialog
        // instance points at the same file.
        shareImagePath = getShareLogo();
    }

    public static int getScreenWidth(Context context) {
        // Reads the width from the context's display metrics, for example 1080 on a
        // 1080-pixel-wide screen.
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * mddImage drives both the WeChat row and the work-WeChat row. yjImage drives the QQ row and
     * yjText drives the QQ-zone row.
     */
    public void setVisible(boolean mddImage, boolean mddText, boolean yjImage, boolean yjText) {
        if (mddImage) {
            llWechat.setVisibility(View.VISIBLE);
        } else {
            llWechat.setVisibility(View.GONE);
        }

        // mddText alone controls the WeChat Moments row.
        if (mddText) {
            llwfriends.setVisibility(View.VISIBLE);
        } else {
            llwfriends.setVisibility(View.GONE);

        }

        if (yjImage) {
            llshareQQ.setVisibility(View.VISIBLE);
        } else {
            llshareQQ.setVisibility(View.GONE);

        }

        if (yjText) {
            llShareQZone.setVisibility(View.VISIBLE);
        } else {
            llShareQZone.setVisibility(View.GONE);

        }

        if (mddImage) {
            llShareWorkWX.setVisibility(View.VISIBLE);
        } else {
            llShareWorkWX.setVisibility(View.GONE);
        }

    }

    public void setData(String title, String content, String imageUrl, String url, String shareArticleId, String cmsContentId, String agentId, String corId, String schema) {
        // Switches to link mode and stores every link field. imagePath and imgFrom keep whatever
        // earlier calls set.
        shareImg = false;
        this.title = title;
        this.content = content;
        // Empty or null content becomes the default prompt, so passing "" makes "点击查看更多" the
        // shared text.
        if (TextUtils.isEmpty(content)) {
            this.content = "点击查看更多";
        }
        this.imageUrl = imageUrl;
        this.url = url;
        this.shareArticleId = shareArticleId;
        this.cmsContentId = cmsContentId;
        this.agentId = agentId;
        this.corpId = corId;
        this.schema = schema;
        // Hiding first when already visible, then showing again, re-presents the single dialog
        // instance.
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog.show();
    }

    /**
     * Switches to image mode. When isMore is false the QQ and QQ-zone rows are hidden; when it is
     * true they are left as they were, not re-shown.
     */
    public void setWechateData(String imagePath, boolean isMore, String agentId, String corId, String schema) {
        // Image mode. When isMore is true, the QQ rows keep the visibility setVisible gave them.
        shareImg = true;
        if (!isMore) {
            llshareQQ.setVisibility(View.GONE);
            llShareQZone.setVisibility(View.GONE);
        }
        this.imagePath = imagePath;
        this.agentId = agentId;
        this.corpId = corId;
        this.schema = schema;
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog.show();
    }

    public void setWechateData(String imagePath, boolean isMore) {
        // Same as the five-argument form, but agentId, corpId and schema keep their earlier
        // values. Work-WeChat sharing therefore relies on an earlier setter having set schema.
        shareImg = true;
        if (!isMore) {
            llshareQQ.setVisibility(View.GONE);
            llShareQZone.setVisibility(View.GONE);
        }
        this.imagePath = imagePath;
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog.show();
    }

    public void setWeChatDataWithSensorsData(String imagePath, String imgFrom, boolean isMore) {
        // Image-mode variant that also records imgFrom, which is what lets SensTrace get past its
        // early return.
        shareImg = true;
        if (!isMore) {
            llshareQQ.setVisibility(View.GONE);
            llShareQZone.setVisibility(View.GONE);
        }
        this.imagePath = imagePath;
        this.imgFrom = imgFrom;
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog.show();
    }

    public void setShareImageData(String url) {
        // Image mode without touching row visibility, so every row stays as setVisible or earlier
        // setters left it.
        shareImg = true;
        this.imagePath = url;
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog.show();
    }

    public void show() {
        mDialog.show();
    }

    public void cancle() {
        // Cancels rather than dismisses. The later dismiss() in each share method then finds the
        // dialog no longer showing and does nothing.
        mDialog.cancel();
    }

    @Override
    public void onClick(View v) {
        // Friends, Moments, QQ and Cancel close the sheet before sharing. The QQ-zone and
        // work-WeChat rows rely on the share method's own dismiss(), and shareToWeWork returns
        // before reaching it when schema is empty, which leaves the sheet open.
        switch (v.getId()) {
            case R.id.ll_share_Wechat:
                cancle();
                shareWeChat();
                break;
            case R.id.ll_share_wfriends:
                cancle();
                shareWeChatMoments();
                break;
            case R.id.ll_share_qq:
                cancle();
                shareQQ();
                break;
            case R.id.ll_share_qqroom:
                shareQQZone();
                break;
            case R.id.sharedialog_cancel:
                cancle();
                break;
            case R.id.ll_share_workWx:
                shareToWeWork();
                break;
            default:
                break;
        }
        // Runs after every tap, Cancel included, so a click is tracked for each row.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void dismiss() {
        // The guard makes this a no-op after cancle() or on a dialog that is already closed.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 设置监听回调
     */
    public void setListener(IListener listener) {
        this.listener = listener;
    }


    /**
     * 分享到微信朋友
     */
    private void shareWeChat() {
        Log.e("分享到微信好友", "shareWeChat=1==>" + shareImg);
        Log.e("setData", "title===>" + title);
        Log.e("setData", "content===>" + content);
        Log.e("setData", "imageUrl===>" + imageUrl);
        Log.e("setData", "url===>" + url);
        Log.e("setData", "shareArticleId===>" + shareArticleId);
        Log.e("setData", "cmsContentId===>" + cmsContentId);
        HashMap<String, Object> platformDevInfo = new HashMap<String, Object>();
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // Image mode sends the local file with BypassApproval true. Link mode sends title, text,
        // URL and a thumbnail with BypassApproval false.
        if (shareImg) {//  分享图片
            shareParams.setImagePath(imagePath);
            shareParams.setShareType(Platform.SHARE_IMAGE);
            platformDevInfo.put("BypassApproval", true);
        } else { //分享链接
            shareParams.setTitle(title);
            shareParams.setText(content);
            // The thumbnail falls back to the local icon: with imageUrl empty, the path is
            // filesDir/shareLogo.png from init.
            if (!TextUtils.isEmpty(imageUrl)) {
                shareParams.setImageUrl(imageUrl);
            } else {
                shareParams.setImagePath(shareImagePath);
            }
            shareParams.setUrl(url);
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            platformDevInfo.put("BypassApproval", false);
            Log.e("分享到微信好友", "shareWeChat=2==>" + shareParams.toString());

        }
        // Dev info is set before every share, so each call overrides the BypassApproval value left
        // by the previous one.
        ShareSDK.setPlatformDevInfo(Wechat.NAME, platformDevInfo);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(this);
        // share() only starts the hand-off. The article report and dismiss that follow run right
        // away, whatever the outcome.
        wechat.share(shareParams);

        //文章分享统计 不区分图片|文字
        shareArticle();
        dismiss();
        SensTrace("Wechat");


    }

    /**
     * 分享纯文字到微信朋友
     */
    public void shareOnlyTextWechate(String sendStr) {
        // Needs no setter call. It uses only sendStr, forces BypassApproval false, and sends
        // neither the article report nor a SensTrace call.
        HashMap<String, Object> platformDevInfo = new HashMap<String, Object>();
        platformDevInfo.put("BypassApproval", false);

        ShareSDK.setPlatformDevInfo(Wechat.NAME, platformDevInfo);

        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setText(sendStr);
        shareParams.setShareType(Platform.SHARE_TEXT);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(this);
        wechat.share(shareParams);

        dismiss();
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareWeChatMoments() {

        //文章分享统计 不区分图片|文字
        shareArticle();

        // Chooses parameters the same way as shareWeChat, but registers them under WechatMoments
        // and sends the article report before sharing.
        HashMap<String, Object> platformDevInfo = new HashMap<String, Object>();
        Platform.ShareParams shareParams = new Platform.ShareParams();

        if (shareImg) {//  分享图片
            shareParams.setImagePath(imagePath);
            shareParams.setShareType(Platform.SHARE_IMAGE);
            platformDevInfo.put("BypassApproval", true);
        } else { //分享链接
            shareParams.setTitle(title);
            shareParams.setText(content);
            if (!TextUtils.isEmpty(imageUrl))
                shareParams.setImageUrl(imageUrl);
            else
                shareParams.setImagePath(shareImagePath);
            shareParams.setUrl(url);
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            platformDevInfo.put("BypassApproval", false);
        }
        ShareSDK.setPlatformDevInfo(WechatMoments.NAME, platformDevInfo);

        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(this);
        wechatMoments.share(shareParams);
        dismiss();

        SensTrace("WechatMoments");
    }


    /**
     * 分享到QQ
     */
    private void shareQQ() {
        //文章分享统计
        shareArticle();

        // QQ gets the link through setTitleUrl instead of setUrl, and no dev info is set for QQ or
        // QQ zone.
        Platform.ShareParams sp = new Platform.ShareParams();

        if (shareImg) {
            sp.setImagePath(imagePath);
            sp.setShareType(Platform.SHARE_IMAGE);
        } else {
            sp.setTitle(title);
            sp.setText(content);
            if (!TextUtils.isEmpty(imageUrl))
                sp.setImageUrl(imageUrl);
            else
                sp.setImagePath(shareImagePath);
            sp.setTitleUrl(url);
            sp.setShareType(Platform.SHARE_WEBPAGE);
        }

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(this);
        qq.share(sp);
        dismiss();
        SensTrace("QQ");
    }


    /**
     * 分享到QQ空间
     */
    private void shareQQZone() {
        //文章分享统计
        shareArticle();

        // Builds parameters exactly as shareQQ does. Only the target platform and the trace label
        // differ.
        Platform.ShareParams sp = new Platform.ShareParams();
        if (shareImg) {
            sp.setImagePath(imagePath);
            sp.setShareType(Platform.SHARE_IMAGE);
        } else {
            sp.setTitle(title);
            sp.setText(content);

            if (!TextUtils.isEmpty(imageUrl))
                sp.setImageUrl(imageUrl);
            else
                sp.setImagePath(shareImagePath);

            sp.setTitleUrl(url);
            sp.setShareType(Platform.SHARE_WEBPAGE);
        }

        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(this);
        qzone.share(sp);
        dismiss();

        SensTrace("QZone");

    }


    /**
     * 分享到企业微信
     */
    private void shareToWeWork() {

        // Without schema the API cannot be registered, so the user sees a toast and nothing is
        // shared or reported.
        if (TextUtils.isEmpty(schema)) {
            ToastUtil.showToast(mContext, "获取企业微信schema为空，请稍后再试");
            return;
        }

        // Label resource of the app, turned into the display name sent with each message.
        int appNameResId = mContext.getApplicationInfo().labelRes;

        // A new API instance is created and registered on every tap.
        final IWWAPI mWWApi = WWAPIFactory.createWWAPI(mContext);
        mWWApi.registerApp(schema);

        //文章分享统计
        shareArticle();

        if (shareImg) {//  分享图片
            Log.e("分享图片到企业微信", "shareImageToWeChat==>" + imagePath);

            WWMediaImage image = new WWMediaImage();
            // The file name is the same literal for every image; the picture itself comes from
            // filePath.
            image.fileName = "imgName";
            image.filePath = imagePath;
            image.appPkg = mContext.getPackageName();
            image.appName = mContext.getString(appNameResId);
            // corpId is sent as appId. Both corpId and agentId come from setData or the
            // five-argument setWechateData.
            image.appId = corpId;
            image.agentId = agentId;
            mWWApi.sendMessage(image, new IWWAPIEventHandler() {
                @Override
                public void handleResp(BaseMessage resp) {

                }
            });

        } else { //分享链接
            Logger.e("企业微信分享=title====》" + title);
            Logger.e("企业微信分享=content====》" + content);
            Logger.e("企业微信分享=imageUrl====》" + imageUrl);
            Logger.e("企业微信分享=url====》" + url);
            WWMediaLink link = new WWMediaLink();
            // Same fallback path that getShareLogo builds, e.g. filesDir/shareLogo.png when
            // imageUrl is empty.
            link.thumbUrl = TextUtils.isEmpty(imageUrl) ? mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/shareLogo.png" : imageUrl;

            link.webpageUrl = url;

            link.title = title;
            // Repeats the content default, which matters when content was never set through
            // setData.
            link.description = TextUtils.isEmpty(content) ? "点击查看更多" : content;
            link.appPkg = mContext.getPackageName();

            link.appName = mContext.getString(appNameResId);

            link.appId = corpId;
            link.agentId = agentId;

            // The response callback does nothing, and the dialog closes right after the send.
            mWWApi.sendMessage(link, new IWWAPIEventHandler() {
                @Override
                public void handleResp(BaseMessage resp) {

                }
            });

        }
        dismiss();

        SensTrace("企业微信");
    }

    /**
     * Returns at once unless imgFrom was set. Otherwise it builds a JSON object holding the
     * platform label and the image source, and any JSON error is only printed.
     */
    private void SensTrace(String share_flatform) {
        if (TextUtils.isEmpty(imgFrom)) {
            return;
        }
        try {
            JSONObject shareImageEvent = new JSONObject();
            shareImageEvent.put("share_flat_form", share_flatform);
            shareImageEvent.put("share_img_from", imgFrom);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Callback type stored by setListener. onStart receives content and an int business code and
     * returns a string.
     */
    public interface IListener {
        String onStart(String content, int business);

        void onComplete();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }


    //文章分享统计
    public void shareArticle() {
        // Needs at least one id. When both are empty, for example in an image-only flow where
        // setData never ran, no event is sent.
        if (CommonUtils.isEmpty(shareArticleId) && CommonUtils.isEmpty(cmsContentId)) {
            Logger.e("分享统计失败  shareArticleId   cmsContentId为空");
            return;
        }
        WritableMap params = Arguments.createMap();
        params.putString("shareArticleId", shareArticleId);
        params.putString("cmsContentId", cmsContentId);
        // Both ids go to the React side under one event name, even when one of them is empty.
        WeShopModule.sendEvent("WESHOP_SHARE_ARTICLE_EVENT", params);
    }


    private String getShareLogo() {
        // Same fixed file for every instance. The path is returned without checking the result of
        // the save.
        String filePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/shareLogo.png";
        // 保存文件
        FileUtils.save(getBitmap(R.mipmap.ic_launcher), new File(filePath), Bitmap.CompressFormat.PNG);

        return filePath;
    }

    public Bitmap getBitmap(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(mContext.getApplicationContext(), drawableId);
        Canvas canvas = new Canvas();

        // The bitmap takes the drawable's intrinsic size, so a 144x144 icon gives a 144x144
        // ARGB_8888 bitmap. setBounds matches that size so the drawable fills the whole canvas.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
