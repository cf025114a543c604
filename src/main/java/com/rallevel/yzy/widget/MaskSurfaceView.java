/*
 * Stacks a full-size SurfaceView and a full-size overlay view in a FrameLayout; children draw in
 * the order added, so the overlay sits on top of the camera preview. The surface's lifecycle
 * callbacks drive the shared CameraHelper singleton: the camera opens when the surface is created,
 * the preview starts on every size or format change, and the camera is released when the surface
 * is destroyed. setMaskSize and setZeroMaskSize only change what the overlay draws and never touch
 * the camera.
 */
package com.rallevel.yzy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.rallevel.yzy.web.utils.CameraHelper;

/**
 * 拍照预览：摄像头画面（CameraHelper）上盖一层遮罩，中间留出 setMaskSize 大小的取景框。
 */
public class MaskSurfaceView extends FrameLayout implements SurfaceHolder.Callback {
    private final MaskView mMaskView;

    public MaskSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMaskView = new MaskView(context);
        addView(mMaskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMaskSize(int width, int height) {
        mMaskView.setSize(width, height);
    }

    /**
     * 不裁剪时不显示取景框
     */
    public void setZeroMaskSize() {
        mMaskView.setSize(0, 0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is bound to this holder here. startPreview in surfaceChanged depends on this
        // call having run first, and the callback contract delivers surfaceCreated before any
        // surfaceChanged.
        CameraHelper.getInstance().openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraHelper.getInstance().startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here means any new surface goes through surfaceCreated again and reopens the
        // camera, instead of reusing a camera tied to a dead holder.
        CameraHelper.getInstance().release();
    }

    private static class MaskView extends View {
        private final Paint mDimPaint = new Paint();
        private final Paint mBorderPaint = new Paint();
        private int mMaskWidth, mMaskHeight;

        MaskView(Context context) {
            super(context);
            mDimPaint.setColor(0xAA000000);
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        void setSize(int width, int height) {
            mMaskWidth = width;
            mMaskHeight = height;
            // invalidate only schedules onDraw, so several setSize calls in a row draw once with
            // the last size.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A zero or negative size, as set by setZeroMaskSize, draws nothing at all and leaves
            // the whole preview uncovered and undimmed.
            if (mMaskWidth <= 0 || mMaskHeight <= 0) {
                return;
            }
            // The frame is centred. For a 1080×1920 view and an 800×600 mask it starts at (140,
            // 660). Integer division rounds an odd gap down, and a mask larger than the view gets
            // a negative offset.
            ClipView.drawFrame(canvas, this, (getWidth() - mMaskWidth) / 2, (getHeight() - mMaskHeight) / 2,
                    mMaskWidth, mMaskHeight, mDimPaint, mBorderPaint);
        }
    }
}
