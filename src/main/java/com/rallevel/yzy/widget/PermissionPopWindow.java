package com.rallevel.yzy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.rallevel.yzy.R;

/**
 * Full-screen permission prompt with optional confirm and cancel actions.
 */
public class PermissionPopWindow {
    private PopupWindow mHeadPopupclly;
    private View mPopupHeadViewy;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancle;
    private TextView tvConfirm;
    View.OnClickListener settingListener;
    View.OnClickListener cancelListener;

    public PermissionPopWindow(Context context, String content) {
        mPopupHeadViewy = View.inflate(context, R.layout.pop_permission, null);
        tvTitle = mPopupHeadViewy.findViewById(R.id.tv_title);
        tvContent = mPopupHeadViewy.findViewById(R.id.tv_content);
        tvCancle = mPopupHeadViewy.findViewById(R.id.tv_cancel);
        tvConfirm = mPopupHeadViewy.findViewById(R.id.tv_confirm);
        // The popup fills the screen and is focusable, so it takes input until dismissed.
        mHeadPopupclly = new PopupWindow(mPopupHeadViewy, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        mHeadPopupclly.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mHeadPopupclly.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background lets outside touches and the back key dismiss the popup.
        mHeadPopupclly.setBackgroundDrawable(new BitmapDrawable());
        mHeadPopupclly.setOutsideTouchable(true);
        tvContent.setText(content);

        // Listeners are read at click time, so the setters may be called after construction. Both
        // buttons always hide the popup after the listener runs.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingListener != null) {
                    settingListener.onClick(view);
                }
                hide();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                hide();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }

    public void show(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        View decorView = ((Activity) context).getWindow().getDecorView();
        if (mHeadPopupclly != null) {
            // The popup is anchored to the decor view with no offset, so it covers the whole
            // window.
            mHeadPopupclly.showAsDropDown(decorView, 0, 0, Gravity.CENTER);
        }
    }

    public void hide() {
        if (mHeadPopupclly != null) {
            mHeadPopupclly.dismiss();
        }
    }

    public void setSettingListener(View.OnClickListener listener) {
        this.settingListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
