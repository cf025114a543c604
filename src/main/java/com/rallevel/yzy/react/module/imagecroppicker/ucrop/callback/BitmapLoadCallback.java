/*
 * Reports a bitmap load: the bitmap with its ExifInfo and input and output paths, or the exception
 * that stopped loading.
 */
package com.rallevel.yzy.react.module.imagecroppicker.ucrop.callback;

import android.graphics.Bitmap;

import com.rallevel.yzy.react.module.imagecroppicker.ucrop.model.ExifInfo;

/**
 * 说明 : 加载回调
 */

public interface BitmapLoadCallback {

    void onBitmapLoaded(Bitmap bitmap, ExifInfo exifInfo, String imageInputPath, String imageOutputPath);

    void onFailure(Exception bitmapWorkerException);

}
