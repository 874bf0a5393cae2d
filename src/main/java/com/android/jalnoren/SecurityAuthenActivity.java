/*
 * Account security screen that shows the owner's name, phone, ID number and bank card. On every
 * resume it asks the presenter for the owner data again, and the presenter delivers it through
 * refreshUi. The phone row opens the change-phone screen only when the presenter's status marks
 * the account as name-verified; otherwise it shows a prompt leading to name verification. The card
 * row works only once an ID number is on file. The activity listens on the default EventBus from
 * initDatas until onDestroy.
 */
package com.android.jalnoren;

import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.zenbeno.contract.SecurityAuthenContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.OwnerDataBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityAuthenActivity extends BasePresentActivity<SecurityAuthenContract.Present, SecurityAuthenContract.View> implements SecurityAuthenContract.View{
	
	private TextView tvName, tvPhone, tvId, tvCard;
	private ImageView iv_card_rightArrow;
	/**
	 * Cached by refreshUi for the click handlers; it stays null until the first refresh, and until
	 * then the rows do nothing.
	 */
	private OwnerDataBean mOwnerData;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_security_authen;
	}
	
	@Override
	protected void initViews(android.view.View layout) {
		super.initViews(layout);
		tvName = F(R.id.tv_name);
		tvPhone = F(R.id.tv_phone);
		tvId = F(R.id.tv_id);
		tvCard = F(R.id.tv_card);
		iv_card_rightArrow = F(R.id.iv_card_rightArrow);
		
		View layoutPhone = F(R.id.layout_phone);
		layoutPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				// Nothing happens until the presenter holds a status. A realname value of 0 means
				// not verified and shows the dialog; any other value opens the change-phone screen
				// once data has loaded.
				if (mPresent.getOwnerStatus() != null) {
					//判断是否实名认证
					if (mPresent.getOwnerStatus().getRealname() == 0) {
						showNameAuthDialog();
					} else if (mOwnerData != null) {
						ChangePhoneActivity.navTothis(SecurityAuthenActivity.this, mOwnerData.getMobile());
					}
				}
			}
		});
		
		View layoutCard = F(R.id.layout_card);
		layoutCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				// Same condition that makes the card arrow visible in refreshUi, so the row
				// responds only when the arrow shows.
				if (mOwnerData != null && !TextUtils.isEmpty(mOwnerData.getIdCard())) {
					SinaWebChangeBankCardActivity.navTothis(SecurityAuthenActivity.this);
				}
			}
		});
	};
	
	@Override
	protected SecurityAuthenContract.Present createPresent() {
		return new SecurityAuthenContract.Present();
	}
	
	@Override
	protected SecurityAuthenContract.View getPresentView() {
		return this;
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so changes made on screens opened from here show up when the user
		// returns.
		mPresent.getOwnerData();
	}

	@Override
	public void refreshUi(OwnerDataBean ownerData) {
		mOwnerData = ownerData;
		
		// Empty fields get fixed placeholder labels instead of blank text.
		if (TextUtils.isEmpty(ownerData.getName())) {
			tvName.setText("未实名");
		} else {
			tvName.setText(ownerData.getName());
		}
		tvPhone.setText(ownerData.getMobile());
		if (TextUtils.isEmpty(ownerData.getIdCard())) {
			tvId.setText("未认证");
			iv_card_rightArrow.setVisibility(View.INVISIBLE);
		} else {
			tvId.setText(ownerData.getIdCard());
			iv_card_rightArrow.setVisibility(View.VISIBLE);
		}
		OwnerDataBean.CardInfo cardInfo = ownerData.getCardInfo();
		// A missing card object and an empty bank id both show the unbound placeholder.
		if (cardInfo == null || TextUtils.isEmpty(cardInfo.getCardBankId())) {
			tvCard.setText("未绑卡");
		} else {
			tvCard.setText(cardInfo.getCardBankId());
		}
	}

	/**
	 * 显示实名认证就是否提示
	 */
	private void showNameAuthDialog() {
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		builder.setContent("此账户还未进行实名认证，实名认证之后方可更换登录手机号。").setOkButton("实名认证").setCancelButton("取消");
		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		fm.setClickOk(new OnClickDlgListener() {
			
			@Override
			public void onClick(android.view.View v, DialogFragment fm) {
				// The fixed extra string is passed to the name-verification screen, and the dialog
				// closes after the navigation starts.
				SinaOptActivity.navToFmNameAuth(SecurityAuthenActivity.this, "EXTRA_FROM_ONLY_NAM_AUTH");
				fm.dismiss();
			}
		});
		fm.setClickCancel(new OnClickDlgListener() {
			
			@Override
			public void onClick(android.view.View v, DialogFragment fm) {
				fm.dismiss();
			}
		});
		FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
	}
	
	@Subscribe
	public void onEventMainThread(Event.SinaOpt opt) {
		
	}
	
	/**
	 * Delivered on the main thread, so finishing the activity here is allowed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGotoHomeTab(Event.GoToHomeTab opt) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initDatas, so this activity stops receiving events once it
		// is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
