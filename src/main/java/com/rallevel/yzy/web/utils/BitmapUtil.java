/*
 * Shrinks a photo before upload. It reads only the image bounds, picks a power-of-two sample size,
 * decodes, rotates by the EXIF angle through PhotoBitmapUtils, and writes an 80-quality JPEG into
 * the cache directory.
 */
package com.rallevel.yzy.web.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class BitmapUtil {
    // 压缩后长边不超过 1280 像素
    private static final int MAX_SIDE = 1280;

    /**
     * 缩小、摆正并压成 JPEG，存为缓存目录的 compress.jpg，返回它的路径；读不出图片时返回原路径
     */
    public static String compressImageUpload(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles until the long side fits: for a 4000x3000 photo, 4000/2 = 2000 is still too
        // large, 4000/4 = 1000 fits, so inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // 压缩会丢掉 EXIF，先按它的方向摆正
        bitmap = PhotoBitmapUtils.rotateBitmap(bitmap, PhotoBitmapUtils.readPictureDegree(path));
        // Every call writes the same compress.jpg and overwrites the previous result, so a caller
        // must use the file before compressing again.
        File file = new File(GlobeContext.getDirectoryPath(DirType.cache), "compress.jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.e("BitmapUtil", "compressImageUpload: " + e);
            return path;
        }
    }
}
