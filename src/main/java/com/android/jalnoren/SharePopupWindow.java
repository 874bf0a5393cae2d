/*
 * A full-width share menu popup. It inflates share_popup_dialog, routes all six share-target icons
 * to one caller-supplied listener, and dismisses itself from the cancel button or from a tap
 * released above the intro text area. When isShowOnion is false, the two onion rows are removed
 * from the layout.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SharePopupWindow extends PopupWindow {

	private View mMenuView;
	private ImageView btn_wechat;
	private ImageView btn_pqy;
	private ImageView btn_qq;
	private ImageView btn_qzone;
	private ImageView btn_weibo;
	private ImageView btn_qr;
	private Button btn_cancel;
	private LinearLayout layout_onion_earn;
	private LinearLayout layout_onion_change;

	/**
	 * itemsOnClick receives the clicked ImageView, so callers tell the targets apart by view id;
	 * the caller decides whether to dismiss afterwards.
	 */
	public SharePopupWindow(Activity context, boolean isShowOnion, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_popup_dialog, null);
        //洋葱
		layout_onion_earn = (LinearLayout) mMenuView.findViewById(R.id.layout_onion_earn);
		layout_onion_change = (LinearLayout) mMenuView.findViewById(R.id.layout_onion_change);
        // GONE takes the rows out of the layout, so the wrap-content height of the popup shrinks
        // to match.
        if (!isShowOnion){
        	layout_onion_earn.setVisibility(View.GONE);
        	layout_onion_change.setVisibility(View.GONE);
        }
		btn_wechat = (ImageView) mMenuView.findViewById(R.id.share_btn_wechat);
		btn_pqy = (ImageView) mMenuView.findViewById(R.id.share_btn_pyq);
		btn_qq = (ImageView) mMenuView.findViewById(R.id.share_btn_qq);
		btn_qzone = (ImageView) mMenuView.findViewById(R.id.share_btn_qzone);
		btn_weibo = (ImageView) mMenuView.findViewById(R.id.share_btn_weibo);
		btn_qr = (ImageView) mMenuView.findViewById(R.id.share_btn_qr);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		//取消按键
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_wechat.setOnClickListener(itemsOnClick);
		btn_pqy.setOnClickListener(itemsOnClick);
		btn_qq.setOnClickListener(itemsOnClick);
		btn_qzone.setOnClickListener(itemsOnClick);
		btn_weibo.setOnClickListener(itemsOnClick);
		btn_qr.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup receive key events while it is shown.
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getTop of the intro layout is in mMenuView's coordinates, the same frame as
				// event.getY(). A release at y 40 when that top is 200 counts as a tap on the area
				// above the menu and dismisses the popup.
				int height = mMenuView.findViewById(R.id.share_intro_text_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch, including those below the line, so none
				// reach the views behind.
				return true;
			}
		});
	}

}
