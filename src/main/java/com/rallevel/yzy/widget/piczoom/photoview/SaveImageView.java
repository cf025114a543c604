/*
 * Renders an ImageView into a new bitmap the size of its laid-out bounds. getBitmap picks RGB_565
 * when the view has a drawing-cache background colour or reports itself opaque, fills that colour
 * first, then draws the view onto the bitmap.
 */
package com.rallevel.yzy.widget.piczoom.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SaveImageView extends ImageView {
	
	public SaveImageView(Context context) {
		super(context);
	}

	public SaveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SaveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}

	/**
	 * 用于获取ImageView的全部图片(而不只是可见区域)
	 * @return Bitmap
	 */
	public Bitmap getBitmap() {
		Bitmap bmp = null;
		// Before layout the width and height are 0, and Bitmap.createBitmap throws for a zero
		// size.
		final int width = getRight() - getLeft();
		final int height = getBottom() - getTop();

		boolean opaque = getDrawingCacheBackgroundColor() != 0
				|| isOpaque();

		// A transparent view needs ARGB_8888 to keep its alpha channel.
		Bitmap.Config quality = opaque ? Bitmap.Config.RGB_565
				: Bitmap.Config.ARGB_8888;

		bmp = Bitmap.createBitmap(getResources().getDisplayMetrics(), width,
				height, quality);
		bmp.setDensity(getResources().getDisplayMetrics().densityDpi);
		boolean clear = getDrawingCacheBackgroundColor() != 0;

		Canvas canvas = new Canvas(bmp);

		if (clear) {
			bmp.eraseColor(getDrawingCacheBackgroundColor());
		}

		// computeScroll first brings the scroll position up to date, so the canvas shift below
		// uses the current offset.
		computeScroll();
		final int restoreCount = canvas.save();
		canvas.translate(-getScrollX(), -getScrollY());

		draw(canvas); 

		canvas.restoreToCount(restoreCount);
		// Detaching the bitmap leaves the canvas no longer drawing into the returned bitmap.
		canvas.setBitmap(null);

		return bmp;
	}

}
