/*
 * Lets the user enter a recharge amount and starts a Sina recharge after the account setup checks
 * pass. The button does not recharge directly: it asks SinaStatusPresent for the account status.
 * That presenter routes the user through needNameAuth, needPassword or needSignDeal to setup
 * screens, or calls signDealFinish to go straight to recharge. Outcomes return as Event.SinaOpt on
 * EventBus: SIGN_DEAL retries recharge, and RECHARGE schedules a delayed result query, whose
 * answer showRechargeResult turns into the result screen. initDatas creates the presenters and
 * EventBus registration, and onDestroy releases them along with any pending query.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.contract.RechargeContract;
import com.zenbeno.contract.SinaAuthContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.SinaInvestStatusBean;
import com.zenbeno.model.bean.SinaOptBean;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RechargeActivity extends BaseActivity implements SinaAuthContract.SinaStatusView, RechargeContract.View {
	private Appbar appbar;
	private TextView accountBalanceTv;
	private EditText et_money;
	private Button rechargeBtn;

	private SinaAuthContract.SinaStatusPresent mSinaStatusPresent;
	private RechargeContract.Present mRechargePresent;

	/**
	 * Kept so onDestroy can cancel a delayed result query that has not run yet.
	 */
	private Runnable mRechargeRun;
	private Handler h;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recharge;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		appbar=F(R.id.appbar);
		accountBalanceTv=F(R.id.tv_account_balance);
		appbar.setClickLeftListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_money = F(R.id.edt_money);
		rechargeBtn = (Button) findViewById(R.id.btn_recharge);
		et_money.addTextChangedListener(new TextWatcher() { // 设置两位小数点
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				/* 针对小数做的处理 */
				String rawString = s.toString().trim(); // 获取编辑框内的内容并消除空格
				int length = rawString.length(); // 获取长度

				// The dot sits four places before the end only when three decimals were typed;
				// e.g. "12.345" has length 6 and its dot at 2, so it becomes "12.34", while
				// "12.34" gives 5-4=1 and stays. setText fires this watcher again, but the
				// shortened text fails the test, so it does not loop.
				if (rawString.contains(".") && rawString.length() - 4 == rawString.lastIndexOf(".")) // 判断是否超过两位小数
				{
					rawString.substring(0, rawString.length() - 1); // 截取，只保留两位小数
					et_money.setText(rawString.substring(0, rawString.length() - 1)); // 重新写入编辑框
					// The cursor is moved to the end because the text was replaced wholesale.
					et_money.setSelection(et_money.getText().toString().length()); // 将当前位置移动到末尾
				} else if (length == 1 && ".".equals(rawString)) // 判断是否有小数点 0. 的形式
				{
					rawString = "0.";
					et_money.setText(rawString); // 重新写入并让光标移动到后面
					et_money.setSelection(rawString.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The button is enabled only for text parsing to a value above zero: "0" and "0."
				// disable it, and unparseable text lands in the catch and also disables it.
				int length = et_money.getText().toString().trim().length();
				if (length > 0) {
					try {
						float money = Float.parseFloat(et_money.getText().toString().trim());
						if (money > 0)
							rechargeBtn.setEnabled(true);
						else
							rechargeBtn.setEnabled(false);
					} catch (NumberFormatException e) {
						rechargeBtn.setEnabled(false);
					}
				} else
					rechargeBtn.setEnabled(false);
			}
		});
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSinaStatusPresent.initSinaStatus();
			}
		});
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		EventBus.getDefault().register(this);
		h = new Handler();
		mSinaStatusPresent = new SinaAuthContract.SinaStatusPresent();
		mSinaStatusPresent.onCreate(this);
		mRechargePresent = new RechargeContract.Present();
		mRechargePresent.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is requested on every resume, so it refreshes when the user returns from a
		// recharge or setup screen.
		mRechargePresent.getOwnerData();
	}

	@Override
	public void refreshUi(OwnerDataBean ownerData) {
		if (ownerData != null) {
			// The balance is wrapped in a BigDecimal before being handed to the money formatter.
			BigDecimal originBalance = new BigDecimal(ownerData.getAmountBalance());
			String money = FormatUtil.FORMAT_MONEY_COMMON.format(originBalance);
			String str=String.format("当前可用余额（元）：%s", money);
			accountBalanceTv.setText(str);
		}
	}

	@Override
	public void needNameAuth() {
		SinaOptActivity.navToFmNameAuth(this, "extra_from_recharge");
	}

	@Override
	public void needPassword() {
		SinaOptActivity.navToPayPassword(this, "extra_from_recharge");
	}

	@Override
	public void needSignDeal() {
		SinaOptActivity.navToSignDeal(this, "extra_from_recharge");
	}

	@Override
	public void signDealFinish() {
		recharge();
	}

	@Subscribe
	public void onEventMainThread(Event.SinaOpt opt) {
		// SIGN_DEAL resumes the recharge after setup; RECHARGE queries the result of a finished
		// recharge.
		if (opt.opt == Event.SinaOpt.SIGN_DEAL) {
			recharge();
		} else if (opt.opt == Event.SinaOpt.RECHARGE) {
			showProgress("查询中", false);
			// The runnable casts the event's payload to SinaOptBean and queries the result by its
			// action id.
			mRechargeRun = new Runnable() {
				@Override
				public void run() {
					SinaOptBean sinaOptBean = (SinaOptBean) opt.obj;
					mRechargePresent.checkRechargeResult(sinaOptBean.getActionId());
				}
			};
			// The 4000 ms delay runs on the main-thread Handler created in initDatas.
			h.postDelayed(mRechargeRun, 4000l);
		}
	}

	private void recharge() {
		// The amount is trimmed, and the trimmed text, not the parsed float, is passed on; e.g. "
		// 50 " becomes "50". Empty text and non-numbers stop with a toast, as do values below
		// zero.
		String rechargeMoney = et_money.getText().toString().trim();
		try {
			if (TextUtils.isEmpty(rechargeMoney)) {
				showToast("请输入充值金额");
				return;
			} else {
				float investAmt = Float.parseFloat(rechargeMoney);
				if (investAmt < 0) {
					showToast("充值金额不能小于0");
					return;
				}
			}
		} catch (NumberFormatException e) {
			showToast("请输入数字！");
			return;
		}
		SinaWebRechargeActivity.navTothis(this, rechargeMoney);
	}

	@Override
	public void showRechargeResult(SinaInvestStatusBean investStatusBean) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("status", investStatusBean);
		// The bean goes under the "status" key, which RechargeResultActivity reads back from its
		// extras.
		openActivity(RechargeResultActivity.class, bundle);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a result query still waiting its 4 seconds, so it does not run against a
		// destroyed screen.
		if (mRechargeRun != null)
			h.removeCallbacks(mRechargeRun);
		EventBus.getDefault().unregister(this);
		mSinaStatusPresent.onDestroy();
		mRechargePresent.onDestroy();
	}

}
