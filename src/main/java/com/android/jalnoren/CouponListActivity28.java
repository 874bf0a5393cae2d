/*
 * Hosts two coupon fragments behind a left and a right tab button. The tab comes from the "tab"
 * intent extra and later from button clicks. setSelectFragment skips a tab that is already
 * current, marks the matching button selected and has setSelectFm show that fragment. setSelectFm
 * reuses a fragment found by its class-name tag or creates one, then hides every fragment before
 * showing the chosen one. A GoToAccountTab event closes the activity.
 */
package com.android.jalnoren;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.jalnoren.base.BaseActivity;
import com.zenbeno.event.Event;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponListActivity28 extends BaseActivity implements View.OnClickListener{

	private Button btn_01, btn_02;
	/**
	 * Starts at 0, which matches neither tab, so the first setSelectFragment call always switches.
	 */
	private int tab_num;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_coupon_list28;
	}

	@Override
	protected void initViews(View contentView) {
		super.initViews(contentView);
		btn_01 = (Button) findViewById(R.id.tab_left);
		btn_02 = (Button) findViewById(R.id.tab_right);
		btn_01.setOnClickListener(this);
		btn_02.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// Without the extra the left tab, 1, is opened. A value other than 1 or 2 is stored as
		// current but shows no fragment and selects no button.
		int tab = getIntent().getIntExtra("tab", 1);
		setSelectFragment(tab);
		EventBus.getDefault().register(this);
	}

	private void setSelectFragment(int tab) {
		if(tab!=tab_num){
			tab_num = tab;
			switch(tab){
				case 1:
					setSelectFm(R.id.id_content, ProfitIncreaseCouponFm.class.getName());
					btn_01.setSelected(true);
					btn_02.setSelected(false);
					break;
				case 2:
					setSelectFm(R.id.id_content, RateIncreaseCouponFm.class.getName());
					btn_01.setSelected(false);
					btn_02.setSelected(true);
					break;
			}
		}

	}

	/**
	 * Fragments are tagged with their class name, so each one is created only once and reused
	 * afterwards. A newly added fragment is not yet in getFragments, so the hide loop affects only
	 * existing ones, and the show after the loop wins for the target. commitAllowingStateLoss
	 * keeps the commit from throwing if state has already been saved.
	 */
	public void setSelectFm(int containId, String fmName) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fm = fragmentManager.findFragmentByTag(fmName);
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();

		if (fm == null) {
			fm = generateFragment(fmName);
			tran.add(containId, fm, fmName);
		}

		List<Fragment> fmList = getSupportFragmentManager().getFragments();
		if(fmList != null) {
			for (Fragment fragment : fmList) {
				if(fragment != null) {
					tran.hide(fragment);
				}
			}
		}
		tran.show(fm);
		tran.commitAllowingStateLoss();
	}

	/**
	 * Any name other than the ProfitIncreaseCouponFm class name produces a RateIncreaseCouponFm.
	 */
	private Fragment generateFragment(String fmName) {
		Fragment fragment;
		if(ProfitIncreaseCouponFm.class.getName().equals(fmName)){
			fragment = new ProfitIncreaseCouponFm();
		}else{
			fragment = new RateIncreaseCouponFm();
		}
		return fragment;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tab_left:
				setSelectFragment(1);
                break;
			case R.id.tab_right:
				setSelectFragment(2);
				break;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Finishes the activity when a coupon use is confirmed, the same way CouponListActivity does.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGoToAccountHome(Event.GoToAccountTab opt) {
		finish();
	}
}
