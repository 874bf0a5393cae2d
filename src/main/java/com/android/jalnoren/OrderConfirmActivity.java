/*
 * Confirms the exchange of one GoodItem for onions. It shows the item's picture, name and required
 * onion count, collects a receiver name, phone and address, and passes taps to an
 * OrderConfirmContract.Present. The presenter drives the screen back through the View methods.
 * showOwnerData fills the balance and a default name, and showAddr switches between the editable
 * form and a read-only summary. requestFocus points at a field, showPasswordDialog collects a
 * password for clickPassword, and buySuccessDialog closes the screen. The item arrives as a
 * Serializable extra written by navToThis.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.contract.OrderConfirmContract;
import com.zenbeno.event.Event;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.bean.GoodBean;
import com.zenbeno.model.bean.OwnerDataBean;

import org.greenrobot.eventbus.EventBus;

public class OrderConfirmActivity extends BasePresentActivity<
		OrderConfirmContract.Present, OrderConfirmContract.View> implements
		OrderConfirmContract.View {

	/**
	 * Stores the item under "good", the key initDatas reads back with getSerializableExtra.
	 */
	public static void navToThis(Context c, GoodBean.GoodItem good) 
	{
		Intent i = new Intent(c, OrderConfirmActivity.class);
		i.putExtra("good", good);
		c.startActivity(i);
	}

	private Appbar appbar;
	private ImageView ivGood;
	private TextView tvGoodName;
	private TextView tvGoodOnion;
	private TextView tvMyOnion;

	private TextView tvChangeAddr;
	
	private View vgEdtAddr;
	private EditText edtName;
	private EditText edtPhone;
	private EditText edtAddr;
	
	private View vgFinalAddr;
	private TextView tvFinalName;
	private TextView tvFinalPhone;
	private TextView tvFinalAddr;
	
	private EditText edtWords;

	private View btnOk;

	/**
	 * Read from the intent in initDatas; its id is sent with the password.
	 */
	private GoodBean.GoodItem mGood;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_confirm;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);

		appbar = (Appbar) F(R.id.appbar);
		ivGood = (ImageView) F(R.id.ivGood);
		tvGoodName = (TextView) F(R.id.tvName);
		tvGoodOnion = (TextView) F(R.id.tvOnion);
		tvMyOnion = (TextView) F(R.id.tvMyOnion);
		tvChangeAddr = (TextView) F(R.id.tvChangeAddr);
		vgEdtAddr = F(R.id.vgEdtAddr);
		edtName = (EditText) F(R.id.edtName);
		edtPhone = (EditText) F(R.id.edtPhone);
		edtAddr = (EditText) F(R.id.edtAddr);
		vgFinalAddr = F(R.id.vgFinalAddr);
		tvFinalName = (TextView) F(R.id.tvFinalName);
		tvFinalPhone = (TextView) F(R.id.tvFinalPhone);
		tvFinalAddr = (TextView) F(R.id.tvFinalAddr);
		edtWords = (EditText) F(R.id.edtWords);
		btnOk = F(R.id.btnOk);

		appbar.setClickLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Trimmed name, phone and address are handed to the presenter in that order.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresent.clickOk(edtName.getText().toString().trim(), edtPhone
						.getText().toString().trim(), edtAddr.getText()
						.toString().trim());
			}
		});
		tvChangeAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only in summary mode, whose label from showAddr contains 修改. It tells the
				// presenter the address is no longer set and reopens the form with the current
				// values. In edit mode the label is 完善收货信息 and a tap does nothing.
				if (tvChangeAddr.getText().toString().contains("修改")) {
					mPresent.setAddrSet(false);
					showAddr(edtAddr.getText().toString(), edtName.getText()
							.toString(), edtPhone.getText().toString(), true);
				}

			}
		});
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		// Requires the "good" extra, since mGood is dereferenced right away.
		mGood = (GoodBean.GoodItem) getIntent().getSerializableExtra("good");
		ImageLoad.getInstance().load(mGood.getPic(), ivGood,
				R.drawable.market_default_image,
				R.drawable.market_default_image);
		tvGoodName.setText(mGood.getName());
		setOnionText(mGood);

	}

	/**
	 * Colors only the count after the label. For onion 300 the text is the 10-character label
	 * followed by 300, and the span covers characters 10 to 13.
	 */
	private void setOnionText(GoodBean.GoodItem good) {

		String strText = "兑换需要洋葱数:  ";
		String str = strText + good.getOnion();
		SpannableString ss = new SpannableString(str);

		ForegroundColorSpan ccs = new ForegroundColorSpan(getResources().getColor(R.color.theme_red));

		ss.setSpan(ccs, strText.length(), str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvGoodOnion.setText(ss);

	}

	@Override
	protected OrderConfirmContract.Present createPresent() {
		return new OrderConfirmContract.Present();
	}

	@Override
	protected OrderConfirmContract.View getPresentView() {
		return this;
	}

	@Override
	public void showOwnerData(OwnerDataBean data) {
		// The balance arrives as a decimal string and is truncated toward zero, for example
		// "1234.9" becomes 1234 before FORMAT_NUM_COMMON formats it.
		Double onion = Double.parseDouble(data.getAmountOnion());
		long o = onion.longValue();
		tvMyOnion.setText("现有洋葱数:" + FormatUtil.FORMAT_NUM_COMMON.format(o));
		// Fills the name only if the user has typed none and the server sent one, so typed input
		// is not overwritten.
		if (TextUtils.isEmpty(edtName.getText().toString())
				&& !TextUtils.isEmpty(data.getName())) {
			edtName.setText(data.getName());
		}

	}

	@Override
	public void showAddr(String addr, String name, String phone, boolean showEdit) {
		tvFinalAddr.setText("详细地址:  " + addr);
		tvFinalName.setText("收货人姓名:  " + name);
		tvFinalPhone.setText("联系电话:  " + phone);
		edtAddr.setText(addr);
		edtPhone.setText(phone);
		edtName.setText(name);

		if (showEdit) {
			vgEdtAddr.setVisibility(View.VISIBLE);
			vgFinalAddr.setVisibility(View.GONE);
			tvChangeAddr.setText("完善收货信息");
			tvChangeAddr.setTextColor(getResources().getColor(R.color.text));
		} else {
			vgEdtAddr.setVisibility(View.GONE);
			vgFinalAddr.setVisibility(View.VISIBLE);
			tvChangeAddr.setText("收货信息  修改");
			tvChangeAddr.setTextColor(getResources()
					.getColor(R.color.primary));
		}
	}

	@Override
	public void requestFocus(int index) {
		switch (index) {
		case 0:
			edtName.requestFocus();
			break;
		case 1:
			edtPhone.requestFocus();
			break;
		case 2:
			edtAddr.requestFocus();
			break;
		default:
			break;
		}
	}

	@Override
	public void showPasswordDialog() {
		FmDlgPassword fm = new FmDlgPassword();
		fm.setPasswordListener(new FmDlgPassword.PasswordListener() {
			@Override
			public void onGetPassword(String password) {
				// Sends the password with the trimmed remark text and the item id.
				mPresent.clickPassword(password, edtWords.getText().toString()
						.trim(), mGood.getId());
			}
		});
		FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
	}

	@Override
	public void buySuccessDialog() {
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		builder.setContent(getResources().getString(R.string.good_confirm_buy_success_message)).setOkButton("返回市集");
		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		fm.setClickOk(new OnClickDlgListener() {
			@Override
			public void onClick(View v, DialogFragment fm) {
				// Closes this screen and posts GoToMarketTab on the default EventBus, then
				// dismisses the dialog.
				OrderConfirmActivity.this.finish();
				EventBus.getDefault().post(new Event.GoToMarketTab());
				fm.dismiss();
			}
		});
		FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
	}
}
