/*
 * Requests runtime permissions through XXPermissions. Each public method passes a title, a purpose
 * message and permissions to request, which attaches a PermissionInterceptor so the purpose popup
 * appears before the system dialog. The result is reduced to PermissionCallback: agree only when
 * all are granted, disagree on any denial.
 */
package com.rallevel.yzy.utils;

import android.Manifest;
import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.rallevel.yzy.R;
import com.rallevel.yzy.common.Constant;

import java.util.List;

/**
 * 权限申请（XXPermissions），先说明用途；全部授予 agree，否则 disagree
 */
public class XPermissionUtils {

    public static void requestCameraPermission(Activity activity, PermissionCallback callback) {
        request(activity, callback, "相机权限", Constant.CAMERA_MESSAGE, Manifest.permission.CAMERA);
    }

    public static void requestStoragePermission(Activity activity, PermissionCallback callback) {
        // A whole storage permission group is requested at once, and all of it must be granted.
        request(activity, callback, "存储权限", Constant.STORAGE_MESSAGE, Permission.Group.STORAGE);
    }

    public static void requestAudioPermission(Activity activity, PermissionCallback callback) {
        request(activity, callback, "麦克风权限", Constant.AUDIO_MESSAGE, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestCallPhonePermission(Activity activity, PermissionCallback callback) {
        request(activity, callback, "拨号权限", Constant.CALL_MESSAGE, Manifest.permission.CALL_PHONE);
    }

    public static void requestContactsPermission(Activity activity, PermissionCallback callback) {
        request(activity, callback, "联系人权限", Constant.CONTACT_MESSAGE, Manifest.permission.READ_CONTACTS);
    }

    /**
     * permissions is varargs, so one call can request a single permission or a whole group.
     */
    private static void request(Activity activity, PermissionCallback callback, String title, String message, String... permissions) {
        XXPermissions.with(activity)
                .permission(permissions)
                .interceptor(new PermissionInterceptor() {
                    @Override
                    public String getMessage() {
                        // The popup text is the app name followed by the purpose message, e.g. app
                        // name + CAMERA_MESSAGE.
                        return activity.getString(R.string.app_name) + message;
                    }

                    @Override
                    public String getTitle() {
                        return title;
                    }
                })
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // A partial grant does not call agree here.
                        if (allGranted) {
                            callback.agree();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // Also reached when the user cancels the purpose popup, because the
                        // interceptor reports denial.
                        callback.disagree();
                    }
                });
    }
}
