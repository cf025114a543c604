/*
 * Draws the crop overlay. The ratio is read once in the constructor, onSizeChanged turns it into a
 * centred frame rectangle, and onDraw paints the dim surround and the border through the shared
 * drawFrame, then notifies the optional listener. The clip getters give that rectangle in view
 * pixels and stay 0 until the first size change.
 */
package com.rallevel.yzy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 裁剪框遮罩：居中的透明裁剪框，框外变暗。框宽为视图宽的 4/5（同拍照遮罩），
 * 宽高比取打开页面时的 aspectX/aspectY，没有时为正方形。
 */
public class ClipView extends View {
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private final float mRatio;
    private int customTopBarHeight;
    private int clipWidth, clipHeight, clipLeftMargin, clipTopMargin;
    private OnDrawListenerComplete mListener;

    public interface OnDrawListenerComplete {
        void onDrawCompelete();
    }

    public ClipView(Context context) {
        super(context);
        // An alpha of 0xAA makes the surround about two-thirds opaque black.
        mDimPaint.setColor(0xAA000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // The border is 2dp converted to pixels, e.g. 6px at density 3.
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        float ratio = 1f;
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            float x = parse(intent.getStringExtra("aspectX"));
            float y = parse(intent.getStringExtra("aspectY"));
            if (x > 0 && y > 0) {
                // Stored as height over width: aspectX 4 and aspectY 3 give 0.75, so the frame is
                // wider than tall.
                ratio = y / x;
            }
        }
        mRatio = ratio;
    }

    private static float parse(String value) {
        // A missing extra gives 0, which keeps the square default; a non-numeric one throws
        // NumberFormatException from the constructor.
        return value == null ? 0 : Float.parseFloat(value);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1080x1920 view at ratio 1 gives clipWidth 864, clipHeight 864, left margin
        // 108 and top margin 528.
        clipWidth = w * 4 / 5;
        clipHeight = (int) (clipWidth * mRatio);
        clipLeftMargin = (w - clipWidth) / 2;
        clipTopMargin = (h - clipHeight) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas, this, clipLeftMargin, clipTopMargin, clipWidth, clipHeight, mDimPaint, mBorderPaint);
        if (mListener != null) {
            // The listener fires after every draw, not only the first.
            mListener.onDrawCompelete();
        }
    }

    /**
     * 框外四块变暗，再描框（MaskSurfaceView 的遮罩也用）
     */
    static void drawFrame(Canvas canvas, View view, int left, int top, int width, int height, Paint dim, Paint border) {
        int w = view.getWidth();
        int h = view.getHeight();
        int right = left + width;
        int bottom = top + height;
        // The top and bottom bands span the full width, while the side pieces cover only the
        // frame's rows, so no area is darkened twice.
        canvas.drawRect(0, 0, w, top, dim);
        canvas.drawRect(0, bottom, w, h, dim);
        canvas.drawRect(0, top, left, bottom, dim);
        canvas.drawRect(right, top, w, bottom, dim);
        // Drawn with the stroke paint, so only the outline appears and the inside stays clear.
        canvas.drawRect(left, top, right, bottom, border);
    }

    public int getCustomTopBarHeight() {
        return customTopBarHeight;
    }

    public void setCustomTopBarHeight(int customTopBarHeight) {
        // Only stored here; nothing in this view reads it when drawing or sizing the frame.
        this.customTopBarHeight = customTopBarHeight;
    }

    public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
        // Only one listener is held; adding another replaces it.
        mListener = listener;
    }

    public void removeOnDrawCompleteListener() {
        mListener = null;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public int getClipLeftMargin() {
        return clipLeftMargin;
    }

    public int getClipTopMargin() {
        return clipTopMargin;
    }
}
