/*
 * Holds one inflated list item: the holder is stored in the item view's tag so a recycled view
 * gives it back, and child views are found once by id and then served from a cache. Every setter
 * returns the holder, so calls can be chained.
 */
package com.zenbeno.commonadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Holds an item view of CommonAdapter and caches the views looked up in it by id.
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, int layoutId) {
		// With no parent, the layout params of the layout's root are not applied.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
		mConvertView.setTag(this);
	}

	/**
	 * Reuses the holder of a recycled view, or inflates the layout for a new one.
	 */
	public static ViewHolder get(Context context, View convertView, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, layoutId);
		}
		// A convert view must come from this class; any other tag fails the cast.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// A missing id caches null and is looked up again on the next call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so an id of the wrong view type throws ClassCastException where
		// the result is assigned, as in setText on an ImageView.
		return (T) view;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		TextView tv = getView(viewId);
		tv.setTextColor(color);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView iv = getView(viewId);
		iv.setImageResource(resId);
		return this;
	}

	public ViewHolder setBackground(int viewId, int resId) {
		getView(viewId).setBackgroundResource(resId);
		return this;
	}

	public ViewHolder setVisiable(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setEnable(int viewId, boolean enabled) {
		getView(viewId).setEnabled(enabled);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	public ViewHolder setOnCheckedChangeListener(int viewId, RadioGroup.OnCheckedChangeListener listener) {
		RadioGroup group = getView(viewId);
		group.setOnCheckedChangeListener(listener);
		return this;
	}
}
