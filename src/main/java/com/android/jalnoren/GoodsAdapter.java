/*
 * Binds a list of goods maps to grid cells showing the onion count, name, price and an image.
 * Images are fetched through Universal Image Loader, which the constructor starts with its default
 * configuration when it is not yet running, caching in memory and on disk.
 */
package com.android.jalnoren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class GoodsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private Context context;
	private List<Map<String, Object>> goodList;
	DecimalFormat decimalFormat=new DecimalFormat("0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
	char rmb = '¥';
	
	/**
	 * Keeps the caller's list itself, so changes to it show after notifyDataSetChanged.
	 */
	public GoodsAdapter(Context mContext,List<Map<String, Object>> mList) {
		goodList = mList;
		context = mContext;
		
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
	     options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return goodList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call, with no use of convertView.
		View view = inflater.inflate(R.layout.gridview_item, null);
		ViewHolder holder = new ViewHolder();
		
		holder.iv_good = (ImageView) view.findViewById(R.id.iv_good);
		holder.tv_onion_num = (TextView) view.findViewById(R.id.tv_onion_num);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_normal_price = (TextView) view.findViewById(R.id.tv_normal_price);
		
		Map<String , Object> item = goodList.get(position);
		String onion_num = item.get("onion").toString();
		
		// The price is cut to a whole number; if it ends in "000" it is shown in units of ten
		// thousand with one decimal and the 万 suffix: 25000 gives "2.5万", 3000 gives "0.3万", and
		// 12345 stays "12345".
		String price_normal = String.valueOf((int)Float.parseFloat(item.get("price").toString()));
		if(price_normal.endsWith("000")) price_normal = decimalFormat.format(Float.parseFloat(price_normal)/10000f)+"万";
		
		String price_current = String.valueOf((Integer.parseInt(item.get("onion").toString()))/100);
		if(price_current.endsWith("0000")) price_current = String.valueOf((Integer.parseInt(price_current))/10000) + "万";
		
		holder.tv_onion_num.setText(onion_num);
		holder.tv_name.setText(item.get("name").toString());
		holder.tv_normal_price.setText(price_normal);
		// The image loads asynchronously into the cell's ImageView using the shared cache options.
		imageLoader.displayImage(item.get("pic").toString(), holder.iv_good, options);
		
		return view;
	}
	
	private class ViewHolder {
		public TextView tv_onion_num;
		public TextView tv_name;
		public TextView tv_normal_price;
		public TextView tv_current_price;
		public ImageView iv_good;
	}

}
