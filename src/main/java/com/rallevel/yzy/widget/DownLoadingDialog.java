/*
 * Modal download-progress dialog: init inflates the layout and builds the dialog, setProgress
 * updates the bar and a "progress/max" label, and the show and hide methods toggle it. setProgress
 * uses views that init sets, so init must come first; the show and hide methods return early
 * without it.
 */
package com.rallevel.yzy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.yzy.R;

public class DownLoadingDialog {
    private Dialog mDialog;
    private ProgressBar pb;
    private TextView tvProgress;
    private Context context;

    public void init(Context context) {
        this.context = context;
        // 获取整个布局
        View inflate = View.inflate(context, R.layout.down_loading_view, null);
        pb = inflate.findViewById(R.id.pb);
        tvProgress = inflate.findViewById(R.id.tv_progress);
        // The RelativeLayout from the inflated tree, not the root of the tree, becomes the dialog
        // content and fills the window.
        RelativeLayout llLoadingContainer = inflate.findViewById(R.id.llLoadingContainer);
        mDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        mDialog.setCancelable(true);// 可以用“返回键”取消
        mDialog.setCanceledOnTouchOutside(false);
        /**
         * 将布局设置给Dialog
         */
        mDialog.setContentView(llLoadingContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * The max is set first so the progress is not clamped to an old max. Moving from max 100 to
     * progress 150 of 200 then shows 150/200 and a three-quarter bar.
     */
    public void setProgress(int progress, int max) {
        pb.setMax(max);
        tvProgress.setText(progress + "/" + max);
        pb.setProgress(progress);
    }


    /**
     * Any exception while showing is printed and swallowed.
     */
    public void showLoadingView() {
        try {
            if (mDialog == null) return;
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hidLoadingView() {
        try {
            if (mDialog == null) return;
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
