/*
 * Drives an ImageView's image matrix from touch gestures. The drawn matrix is the base matrix, a
 * fit-centre of the drawable into the padded view rebuilt by update, followed by the supplementary
 * matrix that holds the user's zoom and pan. Every gesture edits only the supplementary matrix and
 * then calls apply, which clamps the position and is the only place the product is pushed to the
 * view. Touches reach the scale detector first and the gesture detector only while no pinch is
 * running. Parent interception is blocked on each down when zoomed or multi-touch, and released
 * again when a drag reaches a horizontal edge.
 */
package com.rallevel.yzy.widget.piczoom.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放查看：图片先完整居中显示，双指缩放、单指拖动、双击放大/还原，单击回调监听。
 * 没放大时把横向滑动留给外层（ViewPager 翻页）。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * Scales here are relative to the base fit. A scale of 1 is the fit-centre size, so scaleTo
     * never lets the image shrink below fully visible.
     */
    private static final float MIN_SCALE = 1f;
    private static final float DOUBLE_TAP_SCALE = 3f;
    private static final long ZOOM_DURATION = 200;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Upper bound used by scaleTo. Double tap goes to the smaller of 3 and this value, so a max
     * below 3 also caps double tap.
     */
    private float mMaxScale = DOUBLE_TAP_SCALE;
    private OnClickListener mOnClickListener;

    public interface OnClickListener {
        void onClickListener();
    }

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event is what makes GestureDetector keep delivering
                // scroll, tap and double-tap events for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                RectF rect = getDisplayRect();
                // 已拖到左右边缘时让外层接手
                if ((distanceX > 0 && rect.right <= mImageView.getWidth() + 1) || (distanceX < 0 && rect.left >= -1)) {
                    // distanceX is the previous x minus the current x, so a positive value means
                    // the finger moves left. The 1 px slack still counts a rounded position as
                    // being at the edge.
                    disallowParentIntercept(false);
                }
                // The translation is applied unclamped. apply then pulls it back so that no empty
                // edge shows, and that pull-back is what stops a drag at the borders.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClickListener();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 animates back to 1. At 1 it animates to 3, or to mMaxScale if
                // that is lower, around the tapped point.
                animateScale(getScale() > MIN_SCALE ? MIN_SCALE : Math.min(DOUBLE_TAP_SCALE, mMaxScale), e.getX(), e.getY());
                return true;
            }
        });
        // This runs before layout when the view is still 0×0, so only an identity base is set
        // until onLayoutChange sees a real size and calls update again.
        update();
    }

    public void setOnclickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    /**
     * 图片或视图尺寸变了以后调用：重新完整居中显示，清掉缩放
     */
    public void update() {
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable drawable = mImageView.getDrawable();
        // Padding is subtracted so the fit-centre box is the content area, not the whole view.
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        // Without a drawable of known positive size or a laid-out view, the base stays identity
        // and the image is drawn at its own size.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height resets the zoom. A view that merely moves keeps the
        // user's zoom and pan.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // 放大后或双指时自己处理手势
            disallowParentIntercept(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        // The scale detector sees every event so it can notice a second finger. The gesture
        // detector is skipped mid-pinch so the pinch's motion is not also applied as a scroll.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = mImageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float getScale() {
        // Reads only the X scale of the supplementary matrix, which is the zoom over the base fit.
        // This holds because every scale this class applies is uniform, with equal factors on both
        // axes.
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void scaleTo(float scale, float focusX, float focusY) {
        float target = Math.max(MIN_SCALE, Math.min(scale, mMaxScale));
        // Scales by the ratio to the current value. At 2 with a target of 3 the factor is 1.5
        // about the focus point; a request of 5 with max 3 becomes 3 first.
        float factor = target / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    private void animateScale(final float target, final float focusX, final float focusY) {
        final float start = getScale();
        final long startTime = SystemClock.uptimeMillis();
        SDK16.postOnAnimation(mImageView, new Runnable() {
            @Override
            public void run() {
                // t runs from 0 to 1 over 200 ms, and each frame sets the scale to start + (target
                // − start)·t. Going from 3 to 1, the scale is 2 at 100 ms, and the runnable
                // reposts itself until t reaches 1.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
                scaleTo(start + (target - start) * t, focusX, focusY);
                if (t < 1f) {
                    SDK16.postOnAnimation(mImageView, this);
                }
            }
        });
    }

    private RectF getDisplayRect() {
        // Gives the drawable's bounds in view coordinates after both matrices. With no drawable it
        // returns an empty rect at 0.
        RectF rect = new RectF();
        Drawable drawable = mImageView.getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mDrawMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 限制位置：比视图小的方向居中，比视图大的方向不留空边，然后显示
     */
    private void apply() {
        RectF rect = getDisplayRect();
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        // Each axis is handled on its own. An image that fits is centred; an image larger than the
        // view has a gap on the left or top closed first, otherwise a gap on the right or bottom.
        // In a view 1000 wide with a 1500-wide image, left 100 gives dx −100, and left −700 (right
        // 800) gives dx 200.
        float dx = rect.width() <= viewWidth ? (viewWidth - rect.width()) / 2 - rect.left
                : rect.left > 0 ? -rect.left : Math.max(0, viewWidth - rect.right);
        float dy = rect.height() <= viewHeight ? (viewHeight - rect.height()) / 2 - rect.top
                : rect.top > 0 ? -rect.top : Math.max(0, viewHeight - rect.bottom);
        mSuppMatrix.postTranslate(dx, dy);
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
