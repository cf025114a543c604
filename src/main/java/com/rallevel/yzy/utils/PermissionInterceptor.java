package com.rallevel.yzy.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * 申请权限前先弹框说明用途：确定才真正申请，取消算拒绝
 */
public abstract class PermissionInterceptor implements IPermissionInterceptor {

    public abstract String getMessage();

    public abstract String getTitle();

    @Override
    public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(getTitle())
                .setMessage(getMessage())
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) ->
                        IPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback))
                .setNegativeButton("取消", (dialog, which) -> callback.onDenied(allPermissions, false))
                .show());
    }
}
