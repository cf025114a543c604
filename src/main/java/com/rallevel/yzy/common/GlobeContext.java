/*
 * Holds the app's directory layout statically. init roots a FileContext at external app storage,
 * and falls back to internal storage when that returns null.
 */
package com.rallevel.yzy.common;

import android.content.Context;

import com.rallevel.yzy.files.DirType;

import java.io.File;

/**
 * 全局文件目录，Application.onCreate 里 init
 */
public class GlobeContext {
    private static FileContext fileContext;

    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        fileContext = new FileContext(context.getApplicationContext(), base.getAbsolutePath());
    }

    public static String getDirectoryPath(DirType type) {
        // Throws NullPointerException if called before init.
        return fileContext.getPath(type);
    }
}
