/*
 * Supplies the tab strip of the chat input's emoji panel: two fixed tabs, with the emoji and GIF
 * icons, come first, then one tab per online emoticon packet, whose icon Glide loads from its URL.
 * The caller sets the highlighted tab with setSelectedIndex and then calls notifyDataSetChanged so
 * that getView repaints the backgrounds.
 */
package com.jalnoren.txchat.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.jalnoren.R;
import com.bumptech.glide.Glide;
import com.zenbeno.model.bean.OnLineGifBean;

import java.util.List;

public class EmjioImageAdpter extends BaseAdapter {
	private List<OnLineGifBean.EmoticonPacket> datas;
	private Context context;
	private LayoutInflater inflater;
	
	private int selectedIndex = 0;
	public EmjioImageAdpter(){

	}

	/**
	 * A null list leaves datas null, so only the two fixed tabs are shown; the raw List is stored
	 * unchecked as emoticon packets.
	 */
	public EmjioImageAdpter(List datas, Context context) {

		if(datas!=null)
			this.datas = datas;

		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Sets selected index.设置选中项
	 * @param index index.
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	/**
	 * The two fixed tabs come before the packets: with 3 packets the count is 5, and with a null
	 * list it is 2.
	 */
	@Override
	public int getCount() {
		//...+2 emoji gif
		return datas==null?2:datas.size() + 2;
	}

	/**
	 * Item and id are both just the position; VchatInput turns the id into a fragment tab number.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chatinputlayout, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_emjio);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set a background because a recycled row keeps whatever background it had
		// before.
		if(position==selectedIndex){
			convertView.setBackgroundResource(R.color.gray_background);
		}else{
			convertView.setBackgroundResource(R.color.common_bg);
		}
		
		if(position==0)
			viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.tab_emoj));
		else if(position==1){
			viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.tab_gif));
		}else{
			if(position > 1){
				// Packets are offset by the two fixed tabs, so position 2 maps to packet 0.
				OnLineGifBean.EmoticonPacket emoticonPacket = datas.get(position-2);
				String packetPicUrl = emoticonPacket.getPacketPicUrl();
				Glide.with(context).load(packetPicUrl).asBitmap().placeholder(R.drawable.pic_biaoqing).into(viewHolder.imageView);
			}

		}

		return convertView;
	}

	private final class ViewHolder {
		ImageView imageView;
	}

}
