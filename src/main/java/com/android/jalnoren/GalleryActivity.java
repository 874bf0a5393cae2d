/*
 * The AdBean passed in the "data" extra supplies the list rows, and each row loads its picture
 * through ImageLoad. A tap records the ad's goto URL in the read-ads set kept by AlaApplication,
 * then opens WebActivity on that URL.
 */
package com.android.jalnoren;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnoren.base.BaseActivity;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.bean.AdBean;

import java.util.HashSet;
import java.util.Set;

/**
 * The home screen's ads: each ad's picture and title; a tap opens its page and marks the ad read.
 */
public class GalleryActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_gallery;
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// The intent has to carry an AdBean under "data", because its ad list feeds the adapter
		// directly.
		AdBean ad = (AdBean) getIntent().getSerializableExtra("data");
		final CommonAdapter<AdBean.AdItem> adapter = new CommonAdapter<AdBean.AdItem>(this,
				R.layout.item_gallery, new Convert<AdBean.AdItem>() {
			@Override
			public void convert(ViewHolder holder, AdBean.AdItem item, int position) {
				holder.setText(R.id.tvTitle, item.getTitle());
				ImageLoad.getInstance().load(item.getImageUrl(), (android.widget.ImageView) holder.getView(R.id.ivPic));
			}
		}, ad.getAdsList());
		ListView lv = F(R.id.lvGallery);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AdBean.AdItem item = adapter.getItem(position);
				// The stored set may be null or must not be changed in place, so a new HashSet is
				// always built before the URL is added.
				Set<String> read = AlaApplication.getInstance().getReadAds();
				read = read == null ? new HashSet<String>() : new HashSet<String>(read);
				// The set keys ads by their goto URL, so tapping the same ad twice still leaves
				// one entry.
				read.add(item.getGotoUrl());
				AlaApplication.getInstance().setReadAds(read);
				WebActivity.navToThis(GalleryActivity.this, item.getGotoUrl(), item.getTitle());
			}
		});
		F(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
