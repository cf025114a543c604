/*
 * A title bar built from the layout R.layout.top: two left buttons, a centre text, and two right
 * views, plus a divider line. The constructors read the XML attributes into fields, then init
 * inflates the layout, applies only the non-empty texts and non-null drawables, and wires each
 * child's click. A click goes to its listener, if one is set at that moment, and is then reported
 * to Sensors Data tracking. The public setters change the inflated children through mViewHolder.
 * They therefore rely on init having run, which both constructors ensure.
 */
package com.rallevel.yzy.widget.title;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.rallevel.yzy.R;

public class TitleView extends LinearLayout {
    //标题视图
    private View viewAppTitle;
    //左
    private String mLeftDesc;
    /**
     * Text of the second left button, from the left2Desc attribute; applied only in init.
     */
    private String mLeft2Desc;
    //中
    private String mCenterDesc;
    //右
    private String mRightDesc;
    /**
     * Text of the second right view, from the right2Desc attribute; applied only in init.
     */
    private String mRight2Desc;

    /**
     * Drawables from XML; only mLeftDrawable is updated later, by setmLeftDrawable, and the
     * resource-id setters never touch these fields.
     */
    private Drawable mLeftDrawable, mLeft2Drawable, mRightDrawable;
    /**
     * Built in init; every setter dereferences it, so calling one before init would throw.
     */
    private MyViewHolder mViewHolder;
    /**
     * The listener fields start as null and are read at click time, so a listener set after init
     * still takes effect without rewiring the clicks.
     */
    private OnLeftViewListener mLeftViewListener;
    /**
     * The second left button reuses OnLeftViewListener, so one implementation can serve both left
     * buttons.
     */
    private OnLeftViewListener mLeft2ViewListener;
    private OnRightViewListener mRightViewListener;
    private OnCenterViewListener mCenterViewListener;
    private OnRight2ViewListener mRight2ViewListener;

    /**
     * The right button stays clickable only when the colour exactly equals the red colour
     * resource; for example, passing that red enables it, while any other value disables it, so
     * its listener is no longer called.
     */
    public void setRightTxtColor(int color) {
        mViewHolder.llRight.setTextColor(color);
        if (color==getContext().getResources().getColor(R.color.red)) {
            mViewHolder.llRight.setEnabled(true);
        } else {
            mViewHolder.llRight.setEnabled(false);
        }
    }

    /**
     * Returns the stored field, which is the XML value or the last set value; it does not read the
     * text back from the view.
     */
    public String getmCenterDesc() {
        return mCenterDesc;
    }

    /**
     * Updates both the field and the shown text, so the getter and the screen agree.
     */
    public void setmCenterDesc(String mCenterDesc) {
        this.mCenterDesc = mCenterDesc;
        mViewHolder.centView.setText(mCenterDesc);
    }

    /**
     * Sets the image by resource id; mLeftDrawable keeps its old value.
     */
    public void setLeftViewDrawable(int id) {
        mViewHolder.leftView.setImgResource(id);
    }

    public void setmLeftDrawable(Drawable mLeftDrawable) {
        this.mLeftDrawable = mLeftDrawable;
        mViewHolder.leftView.setImgDrawable(mLeftDrawable);
    }

    /**
     * Sets the image by resource id; mRightDrawable keeps its old value.
     */
    public void setRightDrawable(int id) {
        mViewHolder.llRight.setImgResource(id);
    }

    /**
     * Updates the field and the shown text of the right button.
     */
    public void setRightDesc(String rightDesc) {
        mRightDesc = rightDesc;
        mViewHolder.llRight.setText(mRightDesc);
    }

    /**
     * readAttrs must run before init, because init applies the fields it fills.
     */
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
        init();
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(context, attrs);
        init();
    }

    /**
     * An attribute that is absent gives null here, and init then leaves the layout's own text or
     * image in place. recycle comes after all reads, since the TypedArray cannot be used after it.
     */
    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        mLeftDesc = a.getString(R.styleable.TitleView_leftDesc);
        mLeft2Desc = a.getString(R.styleable.TitleView_left2Desc);
        mCenterDesc = a.getString(R.styleable.TitleView_centerDesc);
        mRightDesc = a.getString(R.styleable.TitleView_rightDesc);
        mRight2Desc = a.getString(R.styleable.TitleView_right2Desc);
        mLeftDrawable = a.getDrawable(R.styleable.TitleView_leftDrawable);
        mLeft2Drawable = a.getDrawable(R.styleable.TitleView_left2Drawable);
        mRightDrawable = a.getDrawable(R.styleable.TitleView_rightDrawable);
        a.recycle();
    }

    /**
     * Inflates the title layout into this view, applies the attribute values, and sets the five
     * click handlers.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // With a null root, the XML root's layout params are dropped; llp makes the title full
        // width and as tall as its content.
        viewAppTitle = inflater.inflate(R.layout.top, null);
        addView(viewAppTitle, llp);
        // The holder searches the whole TitleView, which now contains the inflated layout.
        mViewHolder = new MyViewHolder(TitleView.this);
        // Empty or null texts are skipped, so the text set in the layout stays.
        if (!TextUtils.isEmpty(mLeftDesc)) {
            mViewHolder.leftView.setText(mLeftDesc);
        }
        if (!TextUtils.isEmpty(mLeft2Desc)) {
            mViewHolder.leftView2.setText(mLeft2Desc);
        }
        if (!TextUtils.isEmpty(mCenterDesc)) {
            mViewHolder.centView.setText(mCenterDesc);
        }
        if (!TextUtils.isEmpty(mRightDesc)) {
            mViewHolder.llRight.setText(mRightDesc);
        }
        if (!TextUtils.isEmpty(mRight2Desc)) {
            mViewHolder.llRight2.setText(mRight2Desc);
        }

        // Null drawables are skipped, keeping the layout's own images.
        if (mLeftDrawable != null)
            mViewHolder.leftView.setImgDrawable(mLeftDrawable);
        if (mLeft2Drawable != null)
            mViewHolder.leftView2.setImgDrawable(mLeft2Drawable);
        if (mRightDrawable != null)
            mViewHolder.llRight.setImgDrawable(mRightDrawable);

        // The listener runs first, and tracking runs even when no listener is set.
        mViewHolder.leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftViewListener != null) {
                    mLeftViewListener.onLeftViewonClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mViewHolder.leftView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeft2ViewListener != null) {
                    mLeft2ViewListener.onLeftViewonClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mViewHolder.centView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCenterViewListener != null) {
                    mCenterViewListener.OnCenterViewClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mViewHolder.llRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightViewListener != null) {
                    mRightViewListener.OnRightViewonClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mViewHolder.llRight2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRight2ViewListener != null) {
                    mRight2ViewListener.OnRight2ViewonClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Paints this view and every child, except the line, with one colour, so no child's own
     * background shows through.
     */
    public void setBackgrount(int color){
        setBackgroundColor(color);
        mViewHolder.root.setBackgroundColor(color);
        mViewHolder.leftView.setBackgroundColor(color);
        mViewHolder.leftView2.setBackgroundColor(color);
        mViewHolder.centView.setBackgroundColor(color);
        mViewHolder.llRight.setBackgroundColor(color);
        mViewHolder.llRight2.setBackgroundColor(color);
    }

    /**
     * The height is in pixels. The root's layout params come from inflation inside this view, so
     * they are not null here.
     */
    public void setRootViewHeight(int height){
        ViewGroup.LayoutParams layoutParams = mViewHolder.root.getLayoutParams();
        layoutParams.height = height;
        mViewHolder.root.setLayoutParams(layoutParams);
    }

    public void setCenterTextColor(int color) {
        mViewHolder.centView.setTextColor(color);
    }

    /**
     * GONE also removes the line's space from the layout, not only its drawing.
     */
    public void setLineVisible(boolean isVisible) {
        mViewHolder.line.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setRightViewVisiable(int visiable) {
        mViewHolder.llRight.setVisibility(visiable);

    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setRight2ViewVisiable(int visiable) {
        mViewHolder.llRight2.setVisibility(visiable);
    }

    /**
     * Replaces any earlier listener; passing null stops calls while clicks are still tracked.
     */
    public void setOnLeftViewListener(OnLeftViewListener listen) {
        this.mLeftViewListener = listen;
    }

    public void setOnLeft2ViewListener(OnLeftViewListener listen) {
        this.mLeft2ViewListener = listen;
    }

    public void setOnCenterViewListener(OnCenterViewListener listen) {
        this.mCenterViewListener = listen;
    }

    public void setOnRightViewListener(OnRightViewListener listen) {
        this.mRightViewListener = listen;
    }

    public void setOnRight2ViewListener(OnRight2ViewListener listen) {
        this.mRight2ViewListener = listen;
    }

    /**
     * Holds the children found by id in the inflated layout. Each id must exist there with a
     * matching view type, because the findViewById result is assigned directly to the typed field.
     */
    static class MyViewHolder {
        LinearLayout root;
        ImgTxtButton leftView;
        ImgTxtButton leftView2;
        TextView centView;
        ImgTxtButton llRight;
        TextView llRight2;
        View line;
        public MyViewHolder(View v) {
            root = v.findViewById(R.id.ll_root);
            leftView = v.findViewById(R.id.view_left);
            leftView2 = v.findViewById(R.id.view_left2);
            centView = v.findViewById(R.id.view_center);
            llRight = v.findViewById(R.id.view_right);
            llRight2 = v.findViewById(R.id.view_right2);
            line = v.findViewById(R.id.line);
        }
    }

    /**
     * Called with the clicked left button; used for both left buttons.
     */
    public interface OnLeftViewListener {
        void onLeftViewonClick(View leftView);
    }

    /**
     * Called with the clicked centre text view.
     */
    public interface OnCenterViewListener {
        void OnCenterViewClick(View centerView);
    }

    /**
     * Called with the clicked right button, only while it is enabled.
     */
    public interface OnRightViewListener {
        void OnRightViewonClick(View RightView);
    }

    /**
     * Called with the clicked second right view.
     */
    public interface OnRight2ViewListener {
        void OnRight2ViewonClick(View RightView2);
    }

}
