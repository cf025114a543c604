/*
 * Confirm/cancel dialog that shows one line of description. The public init builds a fresh dialog
 * through the private init, wires confirm and cancel, and shows it; show can then swap the
 * listeners and redisplay the same dialog, hide makes it invisible and dismiss closes it. show and
 * hide use mDialog without a null check, so init has to run before them.
 */
package com.rallevel.yzy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.rallevel.yzy.R;

public class CommonDialog {

    private TextView mTvDesc;
    private TextView mTvConfirm;
    private TextView mTvCancel;
    private Dialog mDialog;

    /**
     * A null confirmLisnter leaves the confirm view with no listener, while cancel always gets a
     * handler that dismisses.
     */
    public void init(Context context, String desc, View.OnClickListener confirmLisnter) {
        init(context, desc);
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (null != mTvConfirm && null != confirmLisnter) {
            mTvConfirm.setOnClickListener(confirmLisnter);
        }
        mTvCancel.setOnClickListener(view -> {
            CommonDialog.this.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        mDialog.show();
    }

    private void init(Context context, String desc) {
        // A dialog from an earlier init goes first, or it would stay on screen with no reference.
        dismiss();
        mDialog = new Dialog(context, R.style.CommonDialog);
        // The dialog is shown while its window is set up and dismissed at the end of the private
        // init, so it leaves init hidden and the caller shows it.
        mDialog.show();
        View inflate = View.inflate(context, R.layout.dialog_common, null);
        mTvDesc = inflate.findViewById(R.id.txtDesc);
        mTvConfirm = inflate.findViewById(R.id.txtConfirm);
        mTvCancel = inflate.findViewById(R.id.txtCancel);
        // The close icon dismisses directly, so listeners passed to show do not run for it.
        inflate.findViewById(R.id.img_cancel).setOnClickListener(view -> {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        mTvDesc.setText(desc);

        // The back key closes the dialog; a touch outside it does not.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);

        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // Sets the width to 80% of the screen width, so a 1080 px wide screen gives 864 px; the
        // cast drops any fraction.
        params.width = (int) (WeShopShareDialog.getScreenWidth(context) * 0.8);
        Window window = mDialog.getWindow();
        window.setContentView(inflate);
        window.setAttributes(params);

        mDialog.dismiss();
    }

    public void show(View.OnClickListener confirmLisnter, View.OnClickListener canceLisnter) {
        // init must run first, because mDialog is null until then. A null listener keeps the
        // one init set.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (null != confirmLisnter) {
            mTvConfirm.setOnClickListener(confirmLisnter);
        }
        if (null != canceLisnter) {
            mTvCancel.setOnClickListener(canceLisnter);
        }
        mDialog.show();
    }

    /**
     * hide keeps the dialog so show can bring it back, whereas dismiss closes it.
     */
    public void hide() {
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
    }

    /**
     * Does nothing before init has built a dialog.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public interface CommonDialogListener {
        void cancel();

        void confirm();
    }
}
