/*
 * Notifies a listener with the updated crop rectangle from OverlayView.
 */
package com.rallevel.yzy.react.module.imagecroppicker.ucrop.callback;

import android.graphics.RectF;

/**
 * 说明 : OverlayView 回调
 */
public interface OverlayViewChangeListener {

    void onCropRectUpdated(RectF cropRect);

}
