/*
 * Builds one page of an emoji and GIF picker inside a ViewPager, and the integer "type" argument
 * decides the content. Type 1 gives two grids of built-in emoji names and type 2 gives five pages
 * of bundled GIF grids. Any other value builds pages from a stored online GIF packet list, indexed
 * by type - 3. Every grid's click handler packs the chosen item into a Bundle and passes it, with
 * a category code of 1, 2 or 3, to sendToInput, which forwards it to the chat input of the hosting
 * TxChatActivity. After the pager is filled, addGifIndicator adds one dot per page and swaps their
 * highlight as pages change, so initViews must look up both views before anything else runs.
 */
package com.android.jalnoren;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoren.base.FmBase;
import com.jalnoren.mychat.widget.ExpandGridView;
import com.jalnoren.txchat.activity.TxChatActivity;
import com.jalnoren.txchat.adapter.ChatInputAdapter;
import com.jalnoren.txchat.adapter.ChatInputAdapter.EmojiImageAdapter;
import com.jalnoren.txchat.adapter.ChatInputAdapter.GifImageAdapter;
import com.jalnoren.txchat.adapter.ChatInputAdapter.GifPagerAdapter;
import com.jalnoren.txchat.adapter.ChatInputAdapter.GifPagerChangeListener;
import com.jalnoren.txchat.adapter.ChatInputAdapter.OnlineGifImageAdapter;
import com.jalnoren.txchat.view.VchatInput;
import com.zenbeno.model.bean.OnLineGifBean;
import com.zenbeno.model.bean.OnLineGifBean.EmoticonPacket;
import com.zenbeno.model.bean.OnLineGifBean.GifItem;
import com.zenbeno.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class FmEmoji extends FmBase{
	 
	private ViewPager vp_Emoji;
	private ViewGroup llGifIndicator;
	/**
	 * Parsed once in initViews; the online branch reuses it as a packet index offset.
	 */
	private int type;
	
	@Override
	protected int getLayoutId() {
		return R.layout.emojilayout;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		vp_Emoji = (ViewPager) F(R.id.vp_Emoji);
		llGifIndicator = (ViewGroup) F(R.id.llGifIndicator);
		
		// The argument is stored as a String, so a missing or non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		type = Integer.valueOf(getArguments().getString("type"));
		if(type == 1){
			initEmojiView();
		}else if(type == 2){
			initGifView();
		}else{
			// Every value other than 1 or 2 lands here, including 0 and negatives.
			initOnlineGifView();
		}
	}

	/**
	 * 初始化表情Gridview
	 */
	private void initEmojiView(){
		// The 35 built-in names are split over two pages, each ending with a delete cell.
		List<View> views = new ArrayList<View>();
		View gv1 = getEmojiGridview(1);
		View gv2 = getEmojiGridview(2);
		views.add(gv1);
		views.add(gv2);
		vp_Emoji.setAdapter(new GifPagerAdapter(views));
		addGifIndicator(views.size());
	}

	/**
	 * 获取表情对应的Gridview
	 */
	private View getEmojiGridview(int i) {
		// Inflated without a parent; the pager adapter attaches it when the page is shown.
		View view = View.inflate(getContext(), R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		// The full list of 35 names is always built, then sliced per page.
		List<String> emojiNameList = getEmojiRes(35);
		List<String> list = new ArrayList<String>();
		if(i == 1){
			// Page 1 takes indices 0..19, which are ee_1..ee_20. Page 2 takes 20..34, which are
			// ee_21..ee_35, so 15 items. Any other i gets only the delete cell.
			List<String> list1 = emojiNameList.subList(0, 20);
			list.addAll(list1);
		}else if(i == 2){
			list.addAll(emojiNameList.subList(20, emojiNameList.size()));
		}
        // Added as the last cell on every page and sent through the same click path as an emoji,
        // so the receiver tells it apart only by this name.
        list.add("delete_expression");
        final EmojiImageAdapter expressionAdapter = new EmojiImageAdapter(getContext(), 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the name string at that cell, including the delete entry.
                String filename = expressionAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("data", filename);
                // Category 1 carries the emoji name under the "data" key.
                sendToInput(1, bundle);
            }
        });
        return view;
	}
	
	/**
     * 获取表情资源名称
     */
    private List<String> getEmojiRes(int getSum) {
        // Names run from ee_1 to ee_getSum, so they are 1-based; a getSum of 0 or less yields an
        // empty list.
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;
    }

	/**
	 * 初始化GIF表情
	 * */
	private void initGifView() {
		// All five pages inflate the same layout; only the id array and the position offset in the
		// click handler differ.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view1 = inflater.inflate(R.layout.head_layout_01, null);
		View view2 = inflater.inflate(R.layout.head_layout_01, null);
		View view3 = inflater.inflate(R.layout.head_layout_01, null);
		View view4 = inflater.inflate(R.layout.head_layout_01, null);
		View view5 = inflater.inflate(R.layout.head_layout_01, null);

		GridView gridView_01 = (GridView) view1.findViewById(R.id.gridview_head_01);
		gridView_01.setAdapter(new GifImageAdapter(getContext(), ChatInputAdapter.mHeadIds01));
		gridView_01.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				int tempPosition = position;
				int tempExType;
				// Cells 0..4 keep their position with exType 7. Later cells are shifted down by 4
				// with exType 5, so cell 5 is sent as 1 and cell 7 as 3.
				if (position < 5) {
					tempPosition = position;
					tempExType = 7;
				} else {
					tempPosition = position - 4;
					tempExType = 5;
				}
				bundle.putInt("position", tempPosition);
				bundle.putInt("exType", tempExType);
				sendToInput(2, bundle);
			}
		});

		GridView gridView_02 = (GridView) view2.findViewById(R.id.gridview_head_01);
		gridView_02.setAdapter(new GifImageAdapter(getContext(), ChatInputAdapter.mHeadIds02));
		gridView_02.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				// Pages 2 to 5 add offsets of 4, 12, 20 and 28, which are 8 apart, so cell 0 on
				// page 3 is sent as 12 with exType 5.
				bundle.putInt("position", position + 4);
				bundle.putInt("exType", 5);
				sendToInput(2, bundle);
			}
		});

		GridView gridView_03 = (GridView) view3.findViewById(R.id.gridview_head_01);
		gridView_03.setAdapter(new GifImageAdapter(getContext(), ChatInputAdapter.mHeadIds03));
		gridView_03.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position + 12);
				bundle.putInt("exType", 5);
				sendToInput(2, bundle);
			}
		});

		GridView gridView_04 = (GridView) view4.findViewById(R.id.gridview_head_01);
		gridView_04.setAdapter(new GifImageAdapter(getContext(), ChatInputAdapter.mHeadIds04));
		gridView_04.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position + 20);
				bundle.putInt("exType", 5);
				sendToInput(2, bundle);
			}
		});

		GridView gridView_05 = (GridView) view5.findViewById(R.id.gridview_head_01);
		gridView_05.setAdapter(new GifImageAdapter(getContext(), ChatInputAdapter.mHeadIds05));
		gridView_05.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position + 28);
				bundle.putInt("exType", 5);
				sendToInput(2, bundle);
			}
		});

		List<View> gifPageList = new ArrayList<View>();
		gifPageList.add(view1);
		gifPageList.add(view2);
		gifPageList.add(view3);
		gifPageList.add(view4);
		gifPageList.add(view5);
		vp_Emoji.setAdapter(new GifPagerAdapter(gifPageList));
		addGifIndicator(gifPageList.size());
	}
	
	/**
	 * 初始化GIF在线表情
	 * */
	private void initOnlineGifView() {
		// Reads the object cached under "facegif_list". A null at any step of the chain, or an
		// empty GIF list, returns early, leaving the pager without an adapter and with no dots.
		final OnLineGifBean gifBean = (OnLineGifBean) SpUtil.readObject(AlaApplication.getInstance(), "facegif_list");
		if(gifBean == null)
			return;
		final List<EmoticonPacket> emoticonPackets = gifBean.getEmoticonPackets();
		if(emoticonPackets == null)
			return;
		// Type 3 selects the first packet. A type - 3 outside the list bounds makes List.get throw
		// IndexOutOfBoundsException.
		EmoticonPacket emoticonPacket = emoticonPackets.get(type - 3);
		if(emoticonPacket == null)
			return;
		final List<GifItem> gifs = emoticonPacket.getEmoticonList();
		if(gifs == null)
			return;
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(gifs.size() == 0)
			return;
		List<View> gifPageList = new ArrayList<View>();
		int tableNum;
		// Ceiling division into pages of 8: 17 GIFs give 17/8 + 1 = 3 pages holding 8, 8 and 1.
		if(gifs.size()%8 == 0){
			tableNum = gifs.size()/8;
		}else{
			tableNum = gifs.size()/8 + 1;
		}
		for(int i=0; i < tableNum; i++){
			// The layout's root view is cast directly to GridView here, unlike initGifView, which
			// looks up a child id.
			GridView gv = (GridView) inflater.inflate(R.layout.head_layout_01, null);
			List<OnLineGifBean.GifItem> list = new ArrayList<OnLineGifBean.GifItem>();
			int start = i * 8;
			// The end index is clamped to the list size; for 17 items, page 3 covers only index
			// 16.
			int end = Math.min((i+1) * 8, gifs.size());
			for(int j = start; j < end; j++){
				list.add(gifs.get(j));
			}
			
			final OnlineGifImageAdapter adapter = new OnlineGifImageAdapter(getContext(), list);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each page has its own adapter over its slice, so the position is local to
					// that page.
					OnLineGifBean.GifItem gifItem = (GifItem) adapter.getItem(position);
					if(gifItem != null){
						Bundle bundle = new Bundle();
						bundle.putString("gifName", gifItem.getName());
						// Category 3 sends only the GIF's name under "gifName".
						sendToInput(3, bundle);
					}
				}
			});
			gifPageList.add(gv);
		}
		vp_Emoji.setAdapter(new GifPagerAdapter(gifPageList));
		addGifIndicator(gifPageList.size());
	}
	
	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void sendToInput(int tempType, Bundle bundle){
		// The hosting context must be a TxChatActivity with chatInput already set; otherwise the
		// cast or the call fails.
		TxChatActivity activity = (TxChatActivity) getContext();
		VchatInput  vchatInput = activity.chatInput;
		vchatInput.sendEmoji(tempType, bundle);
	}
	
	public void addGifIndicator(int count){
		// One LayoutParams object of 10x10 pixels is shared by all the dots.
		List<ImageView> gifIndicatorList = new ArrayList<ImageView>();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
		for(int i = 0 ; i < count ; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(layoutParams);
			gifIndicatorList.add(imageView);
			// The first dot starts highlighted because the pager opens on page 0.
			if(i == 0)
				imageView.setBackgroundResource(R.drawable.select_default_head_focused);
			else{
				imageView.setBackgroundResource(R.drawable.select_default_head_normal);
			}
			llGifIndicator.addView(imageView);
		}
		// The listener receives the same ImageView list, so its indices match the page indices.
		vp_Emoji.setOnPageChangeListener(new GifPagerChangeListener(gifIndicatorList));
	}
}
