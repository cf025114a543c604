/*
 * Bitmap helpers used by the camera and upload code. readPictureDegree reads the EXIF rotation,
 * rotateBitmap applies an angle through a Matrix, and amendRotatePhoto combines both to write a
 * rotated copy into the cache directory. compressImage brings a bitmap's JPEG bytes under 128KB by
 * first lowering quality and then halving its size.
 */
package com.rallevel.yzy.web.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片处理：按 EXIF 方向摆正，压缩成微信缩略图
 */
public class PhotoBitmapUtils {
    // 微信小程序卡片封面最大 128KB
    private static final int THUMB_MAX_BYTES = 128 * 1024;

    /**
     * 照片带旋转角度时，存一份摆正的副本并返回它的路径；否则返回原路径
     */
    public static String amendRotatePhoto(String originpath, Context context) {
        int degree = readPictureDegree(originpath);
        // Decoding is skipped for unrotated photos, so both degree 0 and an undecodable file
        // return the original path.
        Bitmap bitmap = degree == 0 ? null : BitmapFactory.decodeFile(originpath);
        if (bitmap == null) {
            return originpath;
        }
        // The copy is named after the original, e.g. a.jpg becomes rotate_a.jpg, so rotating the
        // same source again overwrites the earlier copy.
        File file = new File(GlobeContext.getDirectoryPath(DirType.cache), "rotate_" + new File(originpath).getName());
        try (FileOutputStream fos = new FileOutputStream(file)) {
            rotateBitmap(bitmap, degree).compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.e("PhotoBitmapUtils", "amendRotatePhoto: " + e);
            return originpath;
        }
    }

    /**
     * EXIF 记录的旋转角度，读不到时为 0
     */
    static int readPictureDegree(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap object unchanged.
        if (degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 压成不超过 128KB 的 JPEG：先降质量，仍太大就缩小一半再压
     */
    public static byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps 100, 90 and so on, down to 10 at most; the loop exits once the bytes fit
        // or quality reaches 10.
        while (baos.size() > THUMB_MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        if (baos.size() > THUMB_MAX_BYTES && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            // Still too large at quality 10: both sides are halved and compression restarts at
            // quality 100, e.g. 2000x1000 becomes 1000x500; once a side is 1 pixel the current
            // bytes are returned as they are.
            return compressImage(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true));
        }
        return baos.toByteArray();
    }
}
