/*
 * Full-screen popup with a message and confirm and cancel buttons, built once in the constructor.
 * Either button runs the listener set through its setter, if there is one, then hides the popup
 * and reports the click to Sensors analytics. The listener fields are read at click time, so the
 * setters may be called after construction or between shows. show needs an Activity context.
 */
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

public class PermissionPopWindow {
    private PopupWindow mPopupWindow;
    private View mPopupView;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancle;
    private TextView tvConfirm;
    View.OnClickListener settingListener;
    View.OnClickListener cancelListener;

    public PermissionPopWindow(Context context, String content) {
        mPopupView = View.inflate(context, R.layout.pop_permission, null);
        tvTitle = mPopupView.findViewById(R.id.tv_title);
        tvContent = mPopupView.findViewById(R.id.tv_content);
        tvCancle = mPopupView.findViewById(R.id.tv_cancel);
        tvConfirm = mPopupView.findViewById(R.id.tv_confirm);
        // The popup fills the window and is focusable, so it takes key input while it is open.
        mPopupWindow = new PopupWindow(mPopupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background is what lets outside touches and the back key close a PopupWindow
        // on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        tvContent.setText(content);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before hide, so it still sees the popup open; with no listener
                // the button just hides it.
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
        // context must be an Activity, or the cast throws ClassCastException.
        View decorView = ((Activity) context).getWindow().getDecorView();
        if (mPopupWindow != null) {
            // Anchored to the decor view with zero offset; because it is full-window, the popup
            // covers the whole screen.
            mPopupWindow.showAsDropDown(decorView, 0, 0, Gravity.CENTER);
        }
    }

    public void hide() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public void setSettingListener(View.OnClickListener listener) {
        this.settingListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
