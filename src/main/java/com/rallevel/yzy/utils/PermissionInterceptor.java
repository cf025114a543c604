/*
 * Permission interceptor that first shows a PermissionPopWindow with getMessage, then waits for
 * the user. Confirming runs the library's default request; cancelling reports all permissions as
 * denied. Subclasses provide the text.
 */
package com.rallevel.yzy.utils;

import android.app.Activity;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.rallevel.yzy.widget.PermissionPopWindow;

import java.util.List;

/**
 * 申请权限前先弹框（PermissionPopWindow）说明用途：确定才真正申请，取消算拒绝
 */
public abstract class PermissionInterceptor implements IPermissionInterceptor {

    public abstract String getMessage();

    public abstract String getTitle();

    @Override
    public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        // Posted to the UI thread because the popup has to be created and shown there.
        activity.runOnUiThread(() -> {
            PermissionPopWindow popWindow = new PermissionPopWindow(activity, getMessage());
            popWindow.setSettingListener(view ->
                    IPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback));
            // doNotAskAgain is false, because the system dialog was never shown.
            popWindow.setCancelListener(view -> callback.onDenied(allPermissions, false));
            popWindow.show(activity);
        });
    }
}
