/*
 * Permission checks tied to one activity. If any permission in a group is missing, the whole group
 * is requested. The outcome arrives later in the activity's onRequestPermissionsResult, with
 * request code 101 for recording and 102 for storage.
 */
package com.rallevel.yzy.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 检查权限：已授予返回 true，否则发起申请并返回 false
 */
public class CheckPermissionUtils {
    private static final int REQUEST_RECORD = 101;
    private static final int REQUEST_STORAGE = 102;
    private final Activity activity;

    public CheckPermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public boolean openRecordPermissions() {
        return check(REQUEST_RECORD, Manifest.permission.RECORD_AUDIO);
    }

    public boolean openStoragePermissions() {
        return check(REQUEST_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean check(int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Requests the full group, including members already granted, so one dialog covers
                // all of them.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
