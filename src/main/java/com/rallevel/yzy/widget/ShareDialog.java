/*
 * Bottom share sheet with WeChat Moments, WeChat, Weibo, QQ and QZone entries plus a close icon.
 * The constructor builds the dialog hidden. setData stores the ShareBean and shows the sheet, and
 * a tap on an entry hands that bean to ShareAction, which receives this dialog as its
 * PlatformActionListener. onComplete and onError notify the optional IListener, toast the outcome
 * and dismiss. onlyWeChat hides the three non-WeChat entries.
 */
package com.rallevel.yzy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.rallevel.yzy.R;
import com.rallevel.yzy.share.ShareAction;
import com.rallevel.yzy.share.ShareBean;
import com.rallevel.yzy.utils.ToastUtil;

import java.util.HashMap;

public class ShareDialog implements View.OnClickListener, PlatformActionListener {

    private Dialog mDialog;
    private Context mContext;
    /**
     * Initialised before the constructor body runs, so it exists by the time init wires the
     * clicks.
     */
    private ShareAction shareAction = new ShareAction(this);
    private ShareBean shareBean;
    private IListener listener;
    private boolean onlyWeChat;

    public ShareDialog(Context context, IListener listener, boolean onlyWeChat) {
        this.listener = listener;
        // Must be set before init, which reads it to hide entries.
        this.onlyWeChat = onlyWeChat;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.CommonDialog);
        // The dialog is shown while its window is set up and hidden at the end of init, so it
        // waits hidden until setData.
        mDialog.show();
        View inflate = View.inflate(context, R.layout.item_dialog_share, null);
        inflate.findViewById(R.id.llWechatmoments).setOnClickListener(this);
        inflate.findViewById(R.id.llWechat).setOnClickListener(this);
        inflate.findViewById(R.id.llWB).setOnClickListener(this);
        inflate.findViewById(R.id.llQQ).setOnClickListener(this);
        inflate.findViewById(R.id.llQZone).setOnClickListener(this);
        inflate.findViewById(R.id.imgCancel).setOnClickListener(this);
        /** 仅保留微信分享入口 */
        if (onlyWeChat) {
            // GONE also frees the space these entries took, so the two WeChat entries close up.
            inflate.findViewById(R.id.llWB).setVisibility(View.GONE);
            inflate.findViewById(R.id.llQQ).setVisibility(View.GONE);
            inflate.findViewById(R.id.llQZone).setVisibility(View.GONE);
        }

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // Full screen width, placed at the bottom by the gravity set below.
        params.width =  WeShopShareDialog.getScreenWidth(context);
        Window window = mDialog.getWindow();
        window.setContentView(inflate);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        // hide rather than dismiss keeps the dialog ready for setData to show again.
        mDialog.hide();
    }

    /**
     * Replaces the bean for the next tap and always ends with the dialog showing; a dialog that is
     * already visible is hidden and shown again.
     */
    public void setData(ShareBean shareBean) {
        this.shareBean = shareBean;
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog.show();
    }

    public void setListener(IListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.llWechatmoments) {
            // Each entry shares whatever bean setData stored last, or null if setData never ran.
            shareAction.shareWeChatMoments(shareBean);
        } else if (i == R.id.llWechat) {
            shareAction.shareWeChat(shareBean);
        } else if (i == R.id.llWB) {
            shareAction.shareSinaWeibo(shareBean);
        } else if (i == R.id.llQQ) {
            shareAction.shareQQ(shareBean);
        } else if (i == R.id.llQZone) {
            shareAction.shareQZone(shareBean);
        } else if (i == R.id.imgCancel) {
            dismiss();
        }
        // Every tap is tracked, the close icon included.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * On success the listener hears first, then the toast appears, then the dialog closes.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (listener != null) {
            listener.onComplete();
        }
        ToastUtil.showToast(mContext,"分享成功");
        dismiss();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (listener != null) {
            listener.onError();
        }
        String message = "";
        // Both WeChat exceptions give the same client-unavailable string.
        if (throwable instanceof WechatClientNotExistException) {
            message = mContext.getResources().getString(R.string.wechat_client_inavailable);
        } else if (throwable instanceof WechatTimelineNotSupportedException) {
            message = mContext.getResources().getString(R.string.wechat_client_inavailable);
        } else if (throwable instanceof Throwable && throwable.toString() != null && throwable.toString().contains("prevent duplicate publication")) {
            message = mContext.getResources().getString(R.string.prevent_duplicate);
        } else if (throwable.toString().contains("error")) {
            message = mContext.getResources().getString(R.string.share_failed);
        } else {
            message = mContext.getResources().getString(R.string.share_failed);
        }
        ToastUtil.showToast(mContext,message);
        dismiss();
    }

    /**
     * A cancelled share does nothing: no listener call, no toast, and the dialog stays as it is.
     */
    @Override
    public void onCancel(Platform platform, int i) {

    }

    public interface IListener{
        void onComplete();
        void onError();
    }

}
