/*
 * Overlay that switches between a loading message, a no-content text and a reload button by
 * toggling the visibility of children from an inflated layout. It hides itself entirely when
 * content is shown. showLoading, showNoContent and showReload first make the whole view visible,
 * then hide the children they do not need.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.zenbeno.util.F;

public class LoadingView extends FrameLayout {

	private RelativeLayout loadingLayout;
	private RelativeLayout maskLayout;
	private TextView noDataTv;
	private TextView tvReload;
	/**
	 * Listener for the reload button; it is attached on each showReload call, so it has to be set
	 * through setReloadListener before that call.
	 */
	private OnClickListener mClickListener;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		View top = LayoutInflater.from(getContext()).inflate(
				R.layout.custom_loading_view, this, true);
		maskLayout = F.Find(top, R.id.layout_mask);
		tvReload = F.Find(top, R.id.tvReload);
		loadingLayout = F.Find(top, R.id.layout_loading);
		noDataTv = F.Find(top, R.id.tv_no_data);
	}

	public void showLoading(String msg) {
		setVisibility(View.VISIBLE);
		noDataTv.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		tvReload.setVisibility(View.GONE);
		// The message view is looked up inside the loading layout on every call rather than kept
		// in a field.
		TextView msgTv = F.Find(loadingLayout, R.id.tv_msg);
		msgTv.setText(msg);
	}

	public void showNoContent(String msg) {
		setVisibility(View.VISIBLE);
		maskLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noDataTv.setVisibility(View.VISIBLE);
		tvReload.setVisibility(View.GONE);
		noDataTv.setText(msg);
	}

	public void showReload(String msg) {
		setVisibility(View.VISIBLE);
		maskLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noDataTv.setVisibility(View.GONE);
		tvReload.setVisibility(View.VISIBLE);
		// An empty or null message keeps the previous text.
		if (!TextUtils.isEmpty(msg)) {
			noDataTv.setText(msg);
		}

		if (mClickListener != null) {
			tvReload.setOnClickListener(mClickListener);
		}
	}

	public void showReload() {
		showReload("");
	}

	public void setReloadListener(OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	private void showNoNetwork(String msg) {

	}

	private void showError(String msg) {

	}

	public void showContent() {
		this.setVisibility(View.GONE);
	}
}
