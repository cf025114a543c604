/*
 * Static helpers that move images between files and encodings: saveBitmap2file writes a bitmap as
 * a full-quality JPEG, and GetImageStr reads a whole file into one Base64 string.
 */
package com.rallevel.yzy.web.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.rallevel.yzy.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

/**
 * 图片文件与 Base64 字符串
 */
public class Base64Utils {

    /**
     * 把图片存成 JPEG 文件
     */
    public static boolean saveBitmap2file(Bitmap bitmap, String path) {
        File file = new File(path);
        // Parent folders are created first so the stream can open; the mkdirs result is ignored,
        // and a failure surfaces as the IOException below.
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            Logger.e("Base64Utils", "saveBitmap2file: " + e);
            return false;
        }
    }

    /**
     * 读文件并转成 Base64 字符串；读不到时返回空串
     */
    public static String GetImageStr(String path) {
        try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
            // NO_WRAP keeps the whole encoding on one line.
            return Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Logger.e("Base64Utils", "GetImageStr: " + e);
            return "";
        }
    }
}
