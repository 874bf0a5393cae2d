/*
 * First registration step, which collects a phone number prefilled from the newInstance argument
 * and asks the presenter whether it is already registered. The presenter answers through one of
 * two calls. showRegister offers a dialog that goes to login. navToStep2 pushes the second step
 * onto RegisterActivity26 with the trimmed number. Back goes to LoginActivity26 with whatever is
 * typed and finishes this activity.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.zenbeno.contract.RegisterContract;
import com.zenbeno.model.bean.BannerBean;

public class FmRegister26_1 extends FmBasePresent<RegisterContract.Step1Present, RegisterContract.Step1View>
		implements RegisterContract.Step1View {
	private EditText edtPhoneNum;
	private Button btnNext;
	private View ivBack, vCustomServer;
	private String phoneNum;

	public static FmRegister26_1 newInstance(String phoneNum) {
		FmRegister26_1 f = new FmRegister26_1();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", phoneNum);
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fm_register26_1;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		ivBack = F(R.id.ivBack);
		edtPhoneNum = F(R.id.edtPhoneNum);
		btnNext = F(R.id.btnNext);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the untrimmed text, unlike the Next button, which trims before asking the
				// presenter.
				LoginActivity26.navTothis(getActivity(), edtPhoneNum.getText()
						.toString());
				getActivity().finish();

			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPresent.isRegister(edtPhoneNum.getText().toString().trim());

			}
		});
		vCustomServer = F(R.id.ivCustomServer);
		vCustomServer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CallDialog.class);
				startActivity(intent);


			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		// Falls back to an empty string when the argument is absent, so the field is cleared
		// rather than given null.
		phoneNum = getArguments().getString("phoneNum", "");
		edtPhoneNum.setText(phoneNum);

	}

	@Override
	protected RegisterContract.Step1Present createPresent() {
		return new RegisterContract.Step1Present();
	}

	@Override
	protected RegisterContract.Step1View getPresentView() {
		return this;
	}

	@Override
	public void showRegister() {
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		builder.setContent("你已经是洋葱先生的一员啦,直接去登录吧");
		builder.setOkButton("去登录").setCancelButton("取消");
		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		fm.setClickOk(new OnClickDlgListener() {

			@Override
			public void onClick(View v, DialogFragment fm) {
				// Uses the number from the arguments, not the edit field, so edits made since this
				// step opened are not carried to login.
				LoginActivity26.navTothis(getActivity(), phoneNum);
				getActivity().finish();
			}
		});
		fm.show(getFragmentManager(), fm.getClass().getName());
	}

	@Override
	public void showBanner(BannerBean banner) {
		// This step has no banner and never asks the present for one.
	}

	@Override
	public void navToStep2() {
		Activity activity = getActivity();
		// Only a RegisterActivity26 host gets the next step. With any other host, or after detach
		// when getActivity is null, nothing happens.
		if (activity != null && activity instanceof RegisterActivity26) {
			RegisterActivity26 registerActivity = (RegisterActivity26) activity;
			// The number is read from the field again here, so step 2 gets what is typed now,
			// trimmed.
			String phoneNum = edtPhoneNum.getText().toString().trim();
			registerActivity.addFragment(FmRegister26_2.newInstance(phoneNum));

		}

	}

}
