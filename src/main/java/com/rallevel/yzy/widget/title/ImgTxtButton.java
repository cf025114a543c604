/*
 * A horizontal, centred row with an icon followed by a label. Both start hidden, and each setter
 * shows or hides its own child from the value it is given, so an unset part takes no space and the
 * other part stays centred alone. setTextColor only restyles the label and never changes
 * visibility.
 */
package com.rallevel.yzy.widget.title;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏按钮：图标加文字，各自设置了内容才显示
 */
public class ImgTxtButton extends LinearLayout {
    private final ImageView mImageView;
    private final TextView mTextView;

    public ImgTxtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mImageView = new ImageView(context);
        mImageView.setVisibility(GONE);
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setVisibility(GONE);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        mTextView.setText(text);
        // Null or empty text hides the label with GONE, which also removes its width from the row.
        mTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setImgResource(int resId) {
        mImageView.setImageResource(resId);
        // Resource id 0 counts as no icon and hides the image.
        mImageView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setImgDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        // A null drawable clears and hides the icon, mirroring the resource-id 0 case.
        mImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }
}
