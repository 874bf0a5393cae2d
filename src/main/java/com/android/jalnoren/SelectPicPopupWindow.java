package com.android.jalnoren;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * Bottom sheet to choose a new avatar: take a photo or pick one from the album go to the caller's
 * listener, which tells them apart by view id (btn_take_photo / btn_pick_photo); cancel only
 * closes. The caller's handler is taken for the callers' signature; these buttons do not use it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;
	private Button btn_take_photo;
	private Button btn_pick_photo;
	private Button btn_cancel;

	public SelectPicPopupWindow(Activity context, Handler handler, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's own root size attributes are dropped; the
		// popup's size comes from the setWidth and setHeight calls below.
		mMenuView = inflater.inflate(R.layout.select_pic_popup, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		// Full screen in both directions, so the dimmed area above the buttons is part of the
		// popup and can take the touch that dismisses it.
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// Semi-transparent backdrop; a background is also needed for outside touches to reach the
		// popup.
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above the buttons, on the dimmed area, closes the popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				// event.getY() is in mMenuView's coordinates, so pop_layout has to be a direct
				// child of the root for getTop() to match.
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					dismiss();
				}
				// Every touch on the root is consumed, including those on the dimmed area.
				return true;
			}
		});
	}

}
