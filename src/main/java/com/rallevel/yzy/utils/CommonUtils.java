/*
 * Small static helpers: emptiness checks, starting an Activity with optional extras, checking
 * whether external storage is mounted, and deleting a single file.
 */
package com.rallevel.yzy.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

/**
 * 常用工具
 */
public class CommonUtils {

    /**
     * null 或空字符串为空
     */
    public static boolean isEmpty(Object obj) {
        // Only null or a zero-length CharSequence count as empty; "  " and empty collections are
        // not empty.
        return obj == null || (obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static void changeActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle simply starts the Activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    public static void changeActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result returns to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 外部存储是否可用
     */
    public static boolean checkSDcard() {
        // MEDIA_MOUNTED means mounted read-write; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean deleteFile(String path) {
        if (isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Returns false for directories, for paths that do not exist, and for failed deletes.
        return file.isFile() && file.delete();
    }
}
