/*
 * Shows the detail page of one rate-increase coupon, received as a serialized CouponBean extra
 * that navToThis writes and initViews reads back under the same "CouponBean" key. initDatas and
 * initCoupon both dereference mCouponBean, so they depend on initViews having loaded it first. The
 * confirm button either sends the user to investing or asks the CouponPresent to check the coupon
 * by id. The presenter reports back through the CouponView callbacks popCouponConfirmDialog, which
 * leads to useCoupon, and useSuccessDialog, which returns the user to the account tab.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.VCouponItem;
import com.zenbeno.contract.CouponContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.CouponBean;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * The base class is parameterised with the presenter and view types, and createPresent and
 * getPresentView below supply both, so mPresent refers to the CouponPresent made here.
 */
public class RateIncreaseCouponActivity extends BasePresentActivity<CouponContract.CouponPresent, CouponContract.CouponView>
	implements CouponContract.CouponView {

	private TextView tvRule1;
	private TextView tvRule2;
	private TextView tvRule3;
	private TextView tvNote;

	private Button btnOk;
	private Appbar appbar;

	private CouponBean mCouponBean;

	@Override protected int getLayoutId() {
		return R.layout.activity_rate_increase_coupon_detail;
	}

	/**
	 * The bean travels as a Serializable extra, so CouponBean must stay serializable and the key
	 * must match the one read in initViews.
	 */
	public static void navToThis(Context c, CouponBean bean) {
		Intent intent = new Intent(c, RateIncreaseCouponActivity.class);
		intent.putExtra("CouponBean", bean);
		c.startActivity(intent);
	}

	@Override protected void initViews(View view) {
		super.initViews(view);
		// The cast assumes the extra was put by navToThis; if it is missing, mCouponBean is null
		// and later uses of it would throw.
		mCouponBean = (CouponBean) getIntent().getSerializableExtra("CouponBean");
		tvRule1 = F(R.id.tvCouponRule1);
		tvRule2 = F(R.id.tvCouponRule2);
		tvRule3 = F(R.id.tvCouponRule3);
		tvNote = F(R.id.tvNote);

		btnOk = F(R.id.btnOk);
		appbar = F(R.id.appbar);

		appbar.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// initCoupon applies the same moreInvest test, labelling the button "立即投资" when
				// this branch opens InvestActivity and "点击使用" when it asks the presenter to check
				// the coupon.
				if (mCouponBean.getMoreInvest() > 0d) {
					openActivity(InvestActivity.class);
					finish();
				} else {
					//弹出使用收益提升券弹框
					mPresent.checkCoupon(String.valueOf(mCouponBean.getId()));
				}
			}
		});
	}

	@Override protected void initDatas() {
		super.initDatas();
		View itemView = F(R.id.vgCouponItem);
		new VCouponItem(itemView, mCouponBean);
		// The expiry value is passed to Date as a millisecond timestamp before being formatted as
		// a day.
		String date = FormatUtil.FORMAT_DAY_TEXT.format(new Date(mCouponBean.getExpireTime()));
		String extraRate = FormatUtil.FORMAT_NUM_COMMON.format(mCouponBean.getTargetAward());
		String str = getResources().getString(R.string.coupon_rule_1);
		// coupon_rule_1 must hold two placeholders in the order extra award, then expiry date.
		tvRule1.setText(String.format(str, extraRate, date));

		String targetMoney = FormatUtil.FORMAT_MONEY_COMMON.format(mCouponBean.getTargetInvest());
		String days = String.valueOf(mCouponBean.getAwardDays());
		str = getResources().getString(R.string.coupon_rule_2);
		// coupon_rule_2 takes the formatted target investment first and the number of award days
		// second.
		tvRule2.setText(String.format(str, targetMoney, days));

		str = getResources().getString(R.string.coupon_rule_3);
		tvRule3.setText(str);

		String note = mCouponBean.getCmts();
		// With a null or empty note, tvNote keeps whatever visibility the layout gives it.
		if (!TextUtils.isEmpty(note)) {
			tvNote.setVisibility(View.VISIBLE);
			tvNote.setText("e,"+"备注: "+note);
		}

		initCoupon();
	}

	private void initCoupon() {
		int couponStatus = mCouponBean.getStatus();
		String usedDayStr1 = FormatUtil.FORMAT_MONTH_ACROSS.format(mCouponBean.getServerTime());
		// Only status 0 makes the button visible and sets its label; statuses 2 and 4 hide it; any
		// other status leaves the button as the layout declares it.
		switch (couponStatus) {
			case 0:
				btnOk.setVisibility(View.VISIBLE);
				if (mCouponBean.getMoreInvest() > 0d) {
					btnOk.setText("立即投资");
				} else {
					btnOk.setText("点击使用");
				}
				break;
			case 1:
				mCouponBean.getActualOnion();
				String investTime = FormatUtil.FORMAT_MONTH_ACROSS.format(new Date(mCouponBean.getStartTime()));
				String patchUsingTime = FormatUtil.FORMAT_MONTH_ACROSS.format(new Date(mCouponBean.getEndTime() - 1000L));
				break;
			case 2:
				btnOk.setVisibility(View.GONE);
				break;
			case 3:
				mCouponBean.getActualOnion();
				investTime = FormatUtil.FORMAT_MONTH_ACROSS.format(new Date(mCouponBean.getStartTime()));
				patchUsingTime = FormatUtil.FORMAT_MONTH_ACROSS.format(new Date(mCouponBean.getEndTime() - 1000L));
				String usedStr = FormatUtil.FORMAT_MONTH_ACROSS.format(new Date(mCouponBean.getStopTime() - 1000l));
				break;
			case 4:
				btnOk.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override protected CouponContract.CouponPresent createPresent() {
		return new CouponContract.CouponPresent();
	}

	@Override protected CouponContract.CouponView getPresentView() {
		return this;
	}

	@Override public void useSuccessDialog() {
		int days = mCouponBean.getAwardDays();
		String extraRate = FormatUtil.FORMAT_NUM_COMMON.format(mCouponBean.getTargetAward());
		// For example, 7 award days and a target award of 10 yield a message saying 10 rewards
		// arrive over the next 7 days, paid daily.
		String label = "收益提升券已成功使用，在未来" + days + "天内，你将会收到" + extraRate + "个洋葱奖励，" + "按天发放。";
		//弹出使用收益提升券弹框
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		builder.setContent(label).setOkButton("返回账户");
		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		// Confirming dismisses the dialog, posts GoToAccountTab on the default EventBus for
		// whichever screen subscribes, and then closes this activity.
		fm.setClickOk(new OnClickDlgListener() {
			@Override public void onClick(View view, DialogFragment dlg) {
				dlg.dismiss();
				EventBus.getDefault().post(new Event.GoToAccountTab());
				finish();
			}
		});
		FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
	}

	@Override public void popCouponConfirmDialog() {
		//弹出使用收益提升券弹框
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		String label = getResources().getString(R.string.coupon_dialog_formal_desc);
		builder.setContent(label).setOkButton("确定使用").setCancelButton("考虑一下");
		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		// The confirm action sends the coupon id as a string to useCoupon; "考虑一下" has no listener
		// set here.
		fm.setClickOk(new OnClickDlgListener() {
			@Override public void onClick(View view, DialogFragment dlg) {
				//ok 使用券
				mPresent.useCoupon(String.valueOf(mCouponBean.getId()));
			}
		});
		FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
	}
}
