/*
 * Adjusts the status bar: draws content under a coloured bar and pushes a chosen view down, and
 * switches the icons between dark and light.
 */
package com.rallevel.yzy.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏
 */
public class StatusBarUtil {
    /**
     * 内容延伸到状态栏下，状态栏用 color，needOffsetView 下移一个状态栏高度
     */
    public static void setColorForImageViewInFragment(Activity activity, int color, View needOffsetView) {
        Window window = activity.getWindow();
        // Clears translucency and enables drawing the system bar background; without both,
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        // Flags are OR-ed onto the current value, so flags already set stay; layout now extends
        // under the status bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (needOffsetView != null && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            // Adds to the existing margin, so each call pushes the view down by another status bar
            // height.
            lp.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(lp);
        }
    }

    /**
     * dark 为 true 时状态栏文字图标为深色
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Sets or clears only the light-status-bar bit and leaves every other flag as it was.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 0 when the system dimension cannot be found, so no offset is applied.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
