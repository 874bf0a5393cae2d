/*
 * Presenter-holding base for BaseFmActivity subclasses. initDatas creates the presenter through
 * createPresent and hands it the view from getPresentView, and the start, stop and destroy
 * callbacks are forwarded to it after the activity's own.
 */
package com.jalnoren.base;

import com.zenbeno.contract.Contracts;

/**
 * 基类，需要初始化Present
 */
public abstract class BaseFmPresentActivity <P extends Contracts.AgeraPresent<V>,V  extends Contracts.IView> extends BaseFmActivity{
	
	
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
