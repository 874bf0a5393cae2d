package com.android.jalnoren;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of the pictures picked for feedback, followed by one "add" cell; the list is the caller's
 * own, so after adding to it the caller only needs notifyDataSetChanged.
 */
public class GridViewAddImgesAdpter extends BaseAdapter {

	private List<Bitmap> datas;
	private LayoutInflater inflater;

	public GridViewAddImgesAdpter(List<Bitmap> datas, Context context) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	/** The pictures plus the add cell at the end. */
	@Override
	public int getCount() {
		// An empty list still gives one cell, the add cell, so the grid is never empty.
		return datas.size() + 1;
	}

	/** The picture at the position, or null for the add cell. */
	@Override
	public Object getItem(int position) {
		return position < datas.size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_add_image, parent, false);
		}
		// Both branches set the image, so a recycled picture cell that becomes the add cell shows
		// the plus instead of a stale picture.
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
		if (position < datas.size()) {
			ivImage.setImageBitmap(datas.get(position));
		} else {
			ivImage.setImageResource(R.drawable.btn_plus);
		}
		return convertView;
	}
}
