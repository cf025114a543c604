/*
 * Tells a listener the new crop aspect ratio whenever it changes.
 */
package com.rallevel.yzy.react.module.imagecroppicker.ucrop.callback;

/**
 * 说明 : 裁剪的宽高比例的回调
 */

public interface CropBoundsChangeListener {

    void onCropAspectRatioChanged(float cropRatio);

}
