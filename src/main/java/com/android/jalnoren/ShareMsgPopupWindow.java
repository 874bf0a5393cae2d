/*
 * Popup that slides a share panel across the full width, showing up to three targets whose clicks
 * go to a listener supplied by the caller. The constructor inflates the layout, hides rows
 * according to the two flags, routes the target buttons to the caller's listener and the cancel
 * button to dismiss, and sets size, focus and a translucent background. A touch listener on the
 * root dismisses the popup when a touch is released above the button block. Showing the popup and
 * closing it after a target is chosen are left to the caller.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class ShareMsgPopupWindow extends PopupWindow {

	private Button btn_cancel;
	private View mMenuView;

	private LinearLayout layout_onion, layout_wechat, layout_pyq;

	private ImageView btn_wechat, btn_pqy, btn_onion;

	/**
	 * isShowOnion hides the onion row, and isShowWeChat hides both the WeChat and Moments rows;
	 * itemsOnClick receives clicks from all three target buttons and must tell them apart by view
	 * id.
	 */
	public ShareMsgPopupWindow(Activity context, boolean isShowOnion, boolean isShowWeChat,
			View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout params are not applied; the popup size
		// comes from setWidth and setHeight below.
		mMenuView = inflater.inflate(R.layout.share_msg_popup_dialog, null);

		layout_onion = (LinearLayout) mMenuView.findViewById(R.id.layout_onion);
		layout_wechat = (LinearLayout) mMenuView.findViewById(R.id.layout_wechat);
		layout_pyq = (LinearLayout) mMenuView.findViewById(R.id.layout_pyq);

		if (!isShowOnion) {
			layout_onion.setVisibility(View.GONE);
		}

		if (!isShowWeChat) {
			layout_wechat.setVisibility(View.GONE);
			layout_pyq.setVisibility(View.GONE);
		}

		btn_wechat = (ImageView) mMenuView.findViewById(R.id.share_btn_wechat);
		btn_pqy = (ImageView) mMenuView.findViewById(R.id.share_btn_pyq);
		btn_onion = (ImageView) mMenuView.findViewById(R.id.share_btn_onion);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();

			}
		});

		// Buttons in rows hidden with GONE still get the listener but cannot be tapped.
		btn_wechat.setOnClickListener(itemsOnClick);
		btn_pqy.setOnClickListener(itemsOnClick);
		btn_onion.setOnClickListener(itemsOnClick);


		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击按钮区域上方时关闭弹窗
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Both values are in the root view's coordinates: getTop is the block's offset
				// inside mMenuView, and event.getY is relative to mMenuView. Example: with the
				// block top at 600, a release at y=400 dismisses, while one at y=700 does not.
				int height = mMenuView.findViewById(R.id.id_share_btns_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Clickable children such as the buttons handle their own touches first, so only
				// the remaining touches reach this listener. Returning true consumes them, which
				// claims the DOWN event so that the matching UP is delivered here.
				return true;
			}
		});
	}

}
