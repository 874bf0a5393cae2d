package com.android.jalnoren;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per url, advancing to the next page every few seconds and wrapping
 * back to the first.
 */
public class SlideShowView extends FrameLayout {
	/**
	 * Milliseconds between slides.
	 */
	private static final long SLIDE_INTERVAL = 4000;

	private ViewPager mPager;
	private List<ImageView> mImages = new ArrayList<ImageView>();

	private Runnable mSlide = new Runnable() {
		@Override
		public void run() {
			// A single image has nothing to slide to, so the timer stops there.
			if (mImages.size() > 1) {
				// Wraps around: with 3 images, page 2 goes back to page 0.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
				// The runnable reposts itself. The chain ends only when there is at most one image
				// or the callback is removed.
				postDelayed(this, SLIDE_INTERVAL);
			}
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Replaces the pages with the given images and restarts the timer; null shows no pages.
	 */
	public void setImageUrl(String[] urls) {
		// Removed before the repost below, so repeated calls keep a single chain and the slides
		// don't advance twice as fast.
		removeCallbacks(mSlide);
		mImages.clear();
		if (urls != null) {
			for (String url : urls) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Picasso.with(getContext()).load(url).placeholder(R.drawable.market_default_image)
						.error(R.drawable.market_default_image).into(iv);
				mImages.add(iv);
			}
		}
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = mImages.get(position);
				// There is one ImageView per page, and the same instance is reused. destroyItem
				// has to remove it before it is instantiated again, since addView fails on a view
				// that already has a parent.
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		postDelayed(mSlide, SLIDE_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain so no slide is posted after the view leaves the window.
		removeCallbacks(mSlide);
		super.onDetachedFromWindow();
	}
}
