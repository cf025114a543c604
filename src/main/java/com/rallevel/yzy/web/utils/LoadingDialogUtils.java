/*
 * Owns one loading dialog that init builds, so init must run before the dialog is shown or hidden.
 * Show and hide re-post themselves to the main looper when called from another thread, so the
 * dialog is only touched on the main thread. Each checks isShowing first, so repeated calls do
 * nothing.
 */
package com.rallevel.yzy.web.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.rallevel.yzy.R;

/**
 * 页面加载中的转圈对话框；可在任何线程调用（WeShopModule 在桥线程和 OSS 回调线程里调用），都在主线程执行
 */
public class LoadingDialogUtils {
    private Dialog mDialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void init(Context context) {
        View inflate = View.inflate(context, R.layout.web_loading_view, null);
        // Only the inner container becomes the dialog content, sized to wrap its own content.
        LinearLayout llLoadingContainer = inflate.findViewById(R.id.ll_web_loading);
        mDialog = new Dialog(context, R.style.loading_dialog);
        mDialog.setCancelable(true);// 可以用“返回键”取消
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(llLoadingContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void showLoadingView() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posting means the call returns before the dialog appears; a show followed by a hide
            // from a background thread still run in that order on the main queue.
            mainHandler.post(this::showLoadingView);
            return;
        }
        // 页面已结束等窗口错误只记录，不抛出
        try {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hidLoadingView() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::hidLoadingView);
            return;
        }
        try {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
