/*
 * ListView adapter over a list of items that leaves view binding to a Convert callback. For each
 * row, getView takes the item, asks the optional MulListSupport for the row layout, obtains a
 * ViewHolder for convertView and that layout, and passes it to Convert. Without MulListSupport,
 * one fixed layout and Android's single view type are used. The mutators change the list and then
 * call notifyDataSetChanged.
 */
package com.zenbeno.commonadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 通用的adapter
 * @param <T>数据类型
 *
 */
public class CommonAdapter<T> extends BaseAdapter {

	private Context mContext;
	private int mItemLayoutId;
	private Convert<T> mConvert;
	private List<T> mDatas;
	private MulListSupport<T> mMulSupport;

	/**
	 * The caller's list is kept by reference rather than copied, so later changes to it show in
	 * the adapter; null starts an empty list.
	 */
	private CommonAdapter(Context context, int itemLayoutId,
			MulListSupport<T> support, Convert<T> convert, List<T> datas) {
		mMulSupport = support;
		if (datas == null) {
			mDatas = new ArrayList<T>();
		} else {
			mDatas = datas;
		}
		mContext = context;
		mItemLayoutId = itemLayoutId;
		mConvert = convert;

	}

	public CommonAdapter(Context context, int itemLayoutId,
			Convert<T> convert, List<T> datas) {
		this(context, itemLayoutId, null, convert, datas);

	}

	public CommonAdapter(Context context, int itemLayoutId, Convert<T> convert) {
		this(context, itemLayoutId, convert, null);

	}

	public CommonAdapter(Context context, MulListSupport<T> support,
			Convert<T> convert, List<T> datas) {
		// Layout id 0 is never used for a row, because getView overwrites it from MulListSupport
		// before each use.
		this(context, 0, support, convert, datas);
	}

	public CommonAdapter(Context context, MulListSupport<T> support,
			Convert<T> convert) {
		this(context, support, convert, null);
	}

	public void setData(List<T> datas) {
		// Same instance: clearing first would also empty the argument and leave nothing to add
		// back, so this only refreshes.
		if (datas == mDatas) {
			notifyDataSetChanged();
			return;
		}
		mDatas.clear();
		addData(datas);
	}

	public void addData(List<T> datas) {
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	public void addData(T data) {
		mDatas.add(data);
		notifyDataSetChanged();
	}

	public void removeData(T data) {
		mDatas.remove(data);
		notifyDataSetChanged();
	}

	public T removeData(int pos) {

		T data = null;
		// An out-of-range position returns null and skips the refresh.
		if (pos >= 0 && pos < mDatas.size()) {
			data = mDatas.remove(pos);
			notifyDataSetChanged();
		}
		return data;
	}

	public List<T> getDatas() {
		// Returns a copy, so callers cannot change the adapter's list without a refresh.
		List<T> list = new ArrayList<T>();
		list.addAll(mDatas);
		return list;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		return mMulSupport != null ? mMulSupport.getItemViewType(position,
				mDatas.get(position)) : super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mMulSupport != null ? mMulSupport.getViewTypeCount() : super
				.getViewTypeCount();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		T data = mDatas.get(position);

		if (mMulSupport != null) {
			mItemLayoutId = mMulSupport.getLayoutId(position, data);
		}
		ViewHolder holder = ViewHolder.get(mContext, convertView,
				mItemLayoutId);
		mConvert.convert(holder, mDatas.get(position), position);
		return holder.getConvertView();
	}

}
