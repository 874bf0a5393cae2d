/*
 * Acts as a pull-to-refresh header that ends the refresh itself after playing two chained
 * animations. When a refresh begins, the drop image falls for 800 ms and swaps its picture. After
 * a further 200 ms it is hidden and the count runs from zero to numbers for 800 ms. Finally, 800
 * ms later, frame.refreshComplete() is called. setNumbers must come before the refresh, because
 * setAnim reads numbers when it builds the counter. onUIReset moves the drop back and shows the
 * full number.
 */
package com.android.jalnoren.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.util.F;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class VHomeHeader extends FrameLayout implements PtrUIHandler{

	private int numbers = 0;// 人数
	
	public void setNumbers(int numbers){
		this.numbers = numbers;
	}
	
	public VHomeHeader(Context context) {
		super(context);
		init(context);
	}

	private TextView tvNumber;
	private ImageView ivDrop;

	private void init(Context c) {
		// 获取布局
		View v = LayoutInflater.from(c).inflate(R.layout.anim_home, this, false);
		addView(v);
		ivDrop = (ImageView) F.Find(v, R.id.ivDrop);
		tvNumber = (TextView) F.Find(v, R.id.tvNumber);

		// numbers is still 0 during construction, so the text shows 0 until a reset after
		// setNumbers.
		setTextNum(numbers);
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		ivDrop.setTranslationY(0);
		ivDrop.setImageResource(R.drawable.home_anim_drop1);
		setTextNum(numbers);

	}

	 @Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
	}

	 @Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		setAnim(frame);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
	}

	private ValueAnimator animDrop;
	private ValueAnimator animNum;

	/** 动画 */
	private void setAnim(final PtrFrameLayout frame) {
		// Shown again on each refresh because the previous run hid it, and onUIReset does not
		// restore visibility.
		ivDrop.setVisibility(View.VISIBLE);
		if (animDrop == null) {
			// The drop distance, half the header height, is measured on the first refresh only and
			// reused afterwards.
			int height = this.getHeight();
			animDrop = ObjectAnimator.ofFloat(ivDrop, "translationY", 0, height * 0.5f);
			animDrop.setDuration(800);
			animDrop.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					ivDrop.setImageResource(R.drawable.home_anim_drop2);
					ivDrop.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The animNum field is read when this runs, so it starts the counter
							// built by the latest setAnim call.
							ivDrop.setVisibility(View.GONE);
							// 开始数字动画
							animNum.start();
						}
					}, 200);
				}
			});
		}
		// 数字上升动画
		animNum = ValueAnimator.ofInt(0, numbers);
		// A new counter is built on every refresh, so each run counts from 0 to the current
		// numbers.
		animNum.setDuration(800);
		animNum.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int num = (Integer) animation.getAnimatedValue();
				setTextNum(num);
			}
		});
		animNum.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				VHomeHeader.this.postDelayed(new Runnable() {
					@Override
					public void run() {
						frame.refreshComplete();
					}
				}, 800);
			}
		});
		// 开启动画
		animDrop.start();
	}

	/** 设置数值 */
	private void setTextNum(int num) {
		String strNum = FormatUtil.FORMAT_NUM_COMMON.format(num);
		String str = strNum + "位小伙伴\n已经加入洋葱大家庭";
		SpannableString ss = new SpannableString(str);
		ForegroundColorSpan ccs = new ForegroundColorSpan(getResources().getColor(R.color.light_yellow));
		RelativeSizeSpan rss = new RelativeSizeSpan(1.6f);
		// Only the formatted number gets the colour and the 1.6x size; a four-character number,
		// for example, spans indices 0 to 4.
		ss.setSpan(ccs, 0, strNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(rss, 0, strNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvNumber.setText(ss);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

	}
}
