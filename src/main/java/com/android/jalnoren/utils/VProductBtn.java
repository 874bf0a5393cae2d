/*
 * Drives a product purchase button, and an optional limit panel, from a product's status and its
 * countdown events. register turns a status of 0 into an enabled button and hides the panel. Any
 * other status disables the button and, when an open time is set, subscribes to the shared
 * ProductCountDownEvent instance under the sender key. Updates from that subscription pass through
 * dealEvent to relabel the button and fill the panel. unregister drops the subscription, and a set
 * method must run before register because register writes to the button and panel that set stores.
 */
package com.android.jalnoren.utils;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.util.F;

import java.util.Date;

/**
 * @描述 产品购买按钮的逻辑处理
 */
public class VProductBtn {
	private Button     btn;
	private View       vgLimit;
	private TextView   tvLimitTime;
	private TextView   tvLimitCountDown;
	/**
	 * When false, countdown updates keep the plain sold-out label on the button and only the limit
	 * panel shows the times.
	 */
	private boolean    isShowCountDown;
	private ProductConfigBean mBean;
	/**
	 * Set only once a countdown subscription is made; it stays null for products with status 0 or
	 * no open time, which makes unregister a no-op.
	 */
	private ProductCountDownEvent mEvent;
	/**
	 * Key under which the countdown subscription is registered and later removed.
	 */
	private Object     sender;

	public VProductBtn(Button btn, Object sender, boolean isShowCountDown) {
		set(btn, sender, isShowCountDown);
	}

	public VProductBtn(Button btn, View vgLimit, Object sender, boolean isShowCountDown) {
		set(btn, vgLimit, sender, isShowCountDown);
	}

	public void set(Button btn, Object sender, boolean isShowCountDown){
		set(btn, null, sender, isShowCountDown);
	}

	/**
	 * vgLimit may be null; then the two text views are left as they were and every panel update
	 * below is skipped.
	 */
	public void set(Button btn, View vgLimit, Object sender, boolean isShowCountDown){
		this.btn = btn;
		this.vgLimit = vgLimit;
		if(vgLimit != null){
			tvLimitTime = F.Find(vgLimit, R.id.tvLimitTime);
			tvLimitCountDown = F.Find(vgLimit, R.id.tvLimitCountDown);
		}
		this.sender = sender;
		this.isShowCountDown = isShowCountDown;
	}

	/**
	 * Wraps the raw fields into a new bean and takes the same path as register(bean).
	 */
	public void register(String productType, long productId, int status, long openTime, long currentTime) {
		ProductConfigBean bean = new ProductConfigBean();
		bean.setCurrentTime(currentTime);
		bean.setOpenTime(openTime);
		bean.setProductType(productType);
		bean.setProductId(productId);
		bean.setStatus(status);
		register(bean);
	}

	/**
	 * 注册产品
	 *
	 * @param bean 产品状态
	 */
	public void register(ProductConfigBean bean) {
		mBean = bean;
		// Status 0 is the only state that enables buying, and no countdown subscription is made
		// for it.
		if (bean.getStatus() == 0) {
			setBtn(true, "立即投资");
			setVgLimitVisiable(View.GONE);
		} else {
			setBtn(false, "已抢光");
			// Only a positive open time starts a countdown subscription; otherwise the panel is
			// hidden and the button stays disabled.
			if (bean.getOpenTime() > 0) {
				mEvent = ProductCountDownEvent.getInstance();
				mEvent.register(sender, bean, new ProductCountDownEvent.CountDownListener() {
					@Override
					public void update(ProductCountDownEvent.Event event) {
						dealEvent(event);
					}
				});
			} else if (vgLimit != null) {
				vgLimit.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 反注册产品
	 */
	public void unregister() {
		if (mEvent != null){
			mEvent.unregister(sender, mBean);
		}
	}

	/**
	 * Runs only from the countdown listener, so mEvent is already set here. Type 1 shows the open
	 * hour, type 2 the remaining time, and type 3 re-enables buying; any other type changes
	 * nothing.
	 */
	private void dealEvent(ProductCountDownEvent.Event event) {
		switch (event.type) {
			case 1:
				if (isShowCountDown) {
					String time = FormatUtil.FORMAT_HOUR.format(new Date(event.openTime));
					// The day word comes from mEvent.isTomorrow, and the hour from FORMAT_HOUR
					// applied to openTime read as epoch milliseconds.
					String text = "已抢光," + (mEvent.isTomorrow(event.openTime) ? "明天" : "今天") + time + "开放";
					setBtn(false, text);
				} else {
					setBtn(false, "已抢光");
				}
				setVgLimitText(event);
				break;
			case 2:
				String time = ProductCountDownEvent.getResetTime(event.restTime);
				if (isShowCountDown) {
					setBtn(false, time + " 后开抢");
				} else {
					setBtn(false, "已抢光");
				}
				setVgLimitText(event);
				break;
			case 3:
				setBtn(true, "立即投资");
				if (vgLimit != null) {
					vgLimit.setVisibility(View.GONE);
				}
				break;
		}
	}

	private void setVgLimitVisiable(int visiable) {
		if (vgLimit != null) {
			vgLimit.setVisibility(visiable);
		}
	}

	/**
	 * Fills both panel lines from one event, so the open time and the remaining time shown always
	 * come from the same update.
	 */
	private void setVgLimitText(ProductCountDownEvent.Event event) {
		if (vgLimit != null) {
			String dayText = mEvent.isTomorrow(event.openTime) ? "明天" : "今天";
			String strOpenTime = FormatUtil.FORMAT_HOUR.format(new Date(event.openTime));
			String strResetTime = ProductCountDownEvent.getResetTime(event.restTime);
			tvLimitTime.setText(dayText + strOpenTime + "开放");
			tvLimitCountDown.setText(strResetTime + "后开抢");
			vgLimit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enabled state, background drawable and label are always changed together, so the button's
	 * look matches whether it can be tapped.
	 */
	private void setBtn(boolean enable, String text) {
		btn.setEnabled(enable);
		if (enable) {
			btn.setBackgroundResource(R.drawable.btn_primary_bg);
		} else {
			btn.setBackgroundResource(R.drawable.btn_gray_bg);
		}
		btn.setText(text);
	}
}
