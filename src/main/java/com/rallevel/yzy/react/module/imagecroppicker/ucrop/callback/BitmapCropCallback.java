/*
 * Reports a crop's outcome: the result Uri with offsets and dimensions, or the failure cause.
 */
package com.rallevel.yzy.react.module.imagecroppicker.ucrop.callback;

import android.net.Uri;

/**
 * 说明 ：裁剪回调
 */

public interface BitmapCropCallback {

    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);

}
