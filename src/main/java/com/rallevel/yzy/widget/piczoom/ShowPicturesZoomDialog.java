package com.rallevel.yzy.widget.piczoom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rallevel.yzy.R;
import com.rallevel.yzy.widget.piczoom.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen dialog that pages through image URLs with pinch zoom. A tap on any page dismisses
 * it.
 */
public class ShowPicturesZoomDialog extends Dialog implements PhotoViewAttacher.OnClickListener {

	private List<ImageView> mViewLists = new ArrayList<ImageView>();
	private List<String> mPictureUrls = new ArrayList<String>();
	private ViewPager mViewPager;
	private TextView mTextViewIndicator;
	private InnerPageAdapter mAdapter;
	private Context mContext;
	/**
	 * 当前的坐标
	 */
	private int mIndex;

	public ShowPicturesZoomDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.mContext = context;
	}

	public ShowPicturesZoomDialog(Context context) {
		this(context, R.style.activity_dialog);
	}

	/**
	 * The list is kept by reference. show() runs before initView(), so the window attributes and
	 * content view are applied to an already shown dialog.
	 */
	public void showDialog(List<String> pictureUrls, int index) {
		this.mPictureUrls = pictureUrls;
		this.mIndex = index;
		show();
		initView();
	}

	private void initView() {
		final Window window = getWindow();
		if (window != null) {
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.dialogWindowAnim);
		}
		setContentView(R.layout.dialog_showpictureszoom);
		mViewPager = findViewById(R.id.viewpager);
		mTextViewIndicator = findViewById(R.id.tv_indicator);
		mAdapter = new InnerPageAdapter();
		mViewPager.setAdapter(mAdapter);

		/**
		 * Set the number of pages that should be retained to either side of the
		 * current page in the view hierarchy in an idle state. Pages beyond
		 * this limit will be recreated from the adapter when needed.
		 */
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.addOnPageChangeListener(new InnerPageChangeListener());

		// An index outside 0..size-1 falls back to the first page.
		mViewPager.setCurrentItem((mIndex >=0 && mIndex < mPictureUrls.size())? mIndex : 0);
	}

	private class InnerPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The indicator text is only set from scroll callbacks and is shown 1-based. For
			// example, position 2 of 5 URLs shows "3/5".
			mTextViewIndicator.setText(String.valueOf(position + 1) + "/" + mPictureUrls.size());
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	private class InnerPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPictureUrls.size();
		}
		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
			ImageView imageView = (ImageView) object;
			// Destroyed pages go into a pool that instantiateItem draws from first; the page's load
			// is cancelled, so it cannot land on the view once another page reuses it.
			Glide.with(mContext).clear((CustomTarget<?>) imageView.getTag());
			mViewLists.add(imageView);
			((ViewPager) container).removeView(imageView);
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull View container, int position) {

			ImageView imageView;
			// With an empty pool a new transparent, full-size ImageView is made; otherwise the
			// oldest pooled view is reused.
			if (mViewLists.size() == 0) {
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(lp);
				imageView.setBackgroundColor(0x00ffffff);
			} else {
				imageView = mViewLists.remove(0);
			}
			// Every instantiation builds a new attacher, even for a reused view, and taps on it
			// dismiss the dialog.
			final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			attacher.setOnclickListener(ShowPicturesZoomDialog.this);
			attacher.setMaxScale(10);

			String imageUrl = mPictureUrls.get(position);
			if (imageUrl != null && imageUrl.length() > 0) {
				final ImageView finalImageView = imageView;
				// A reused view may still have the error image of an empty URL behind it.
				imageView.setBackgroundColor(0x00ffffff);
				// A thumbnail at 2% of full size is shown first. With no memory or disk cache, a
				// page that is recreated fetches its image again. The view keeps its load as its tag.
				imageView.setTag(Glide.with(mContext)
						.load(imageUrl)
						.thumbnail(0.02f)
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(new CustomTarget<Drawable>() {
							@Override
							public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
								finalImageView.setImageDrawable(drawable);
								// The attacher has to recompute its matrix once the drawable
								// changes.
								attacher.update();
							}

							@Override
							public void onLoadCleared(@Nullable Drawable placeholder) {
								finalImageView.setImageDrawable(placeholder);
							}
						}));
			} else {
				// A null or empty URL shows the error image instead of loading.
				imageView.setBackgroundResource(R.drawable.image_error_300_200);
			}
			((ViewPager) container).addView(imageView);
			return imageView;

		}
	}

	@Override
	public void onClickListener() {
		dismiss();
	}
}
