/*
 * Same presenter wiring on BaseActivity. The presenter is created in initDatas, after initViews,
 * so the views exist; if getLayoutId returns -1, initDatas never runs, mPresent stays null and the
 * null checks skip lifecycle forwarding.
 */
package com.jalnoren.base;

import com.zenbeno.contract.Contracts;

public abstract class BasePresentActivity <P extends Contracts.AgeraPresent<V>,V  extends Contracts.IView> extends BaseActivity{
	
	
	protected P mPresent;


	protected abstract P createPresent();

	protected abstract V getPresentView();
	
	
	@Override
	protected void initDatas() {
		super.initDatas();
		mPresent=createPresent();
		mPresent.onCreate(getPresentView());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (mPresent != null) {
			mPresent.onStart();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		if (mPresent != null) {			
			mPresent.onStop();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPresent != null) {
			mPresent.onDestroy();
		}
	}


}
