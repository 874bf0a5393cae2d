/*
 * A two-tab screen that shows either a today fragment or an added fragment in a single container,
 * both built with the owner data read from the launching intent. The starting tab comes from the
 * "tab" int extra, which defaults to 1, and the two tab buttons switch tabs afterwards. Fragments
 * are looked up by their class name used as a tag, created only the first time, and then hidden or
 * shown rather than replaced.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.jalnoren.base.BaseActivity;
import com.zenbeno.model.bean.OwnerDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyProperty extends BaseActivity implements View.OnClickListener{
    public static final String PARAM_OWNER_DATA = "PARAM_OWNER_DATA";

	private Button btn_01;
	private Button btn_02;

	/**
	 * Starts at 0, so the first setSelectFragment call always goes ahead; 1 and 2 stand for the
	 * left and right tabs.
	 */
	private int tab_num;
    private OwnerDataBean mOwnerData;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_myproperty;
	}

	@Override
	protected void initViews(View v) {
		btn_01=(Button) findViewById(R.id.tab_left);
		btn_02=(Button) findViewById(R.id.tab_right);
		btn_01.setOnClickListener(this);
		btn_02.setOnClickListener(this);
	}

	@Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The owner data must be read before setSelectFragment, because generateFragment
            // passes it to the new fragments.
            mOwnerData = (OwnerDataBean) bundle.getSerializable(PARAM_OWNER_DATA);
        }
        
		int tab=getIntent().getIntExtra("tab", 1);
		setSelectFragment(tab);

	}
	
	
	/**
	 * 切换fragment
	 */
	private void setSelectFragment(int index) {
		// Selecting the tab that is already shown does nothing, which also avoids an extra
		// transaction.
		if (index==tab_num)
			return;
		tab_num=index;
		switch (index) {
		case 1:
			setSelectFm(R.id.id_content,MyPropertyTodayFragment.class.getName());
			btn_01.setSelected(true);
			btn_02.setSelected(false);
			break;
		case 2:
			setSelectFm(R.id.id_content,MyPropertyAddFragment.class.getName());
			// This analytics event is sent only when the second tab is selected.
			MobclickAgent.onEvent(this, "click_23");
			btn_01.setSelected(false);
			btn_02.setSelected(true);
			break;
		}
	}
	
	
	
	/**
	 * 切换fragment
	 * @param containId 容器布局id
	 * @param fmName fragment 的tag,用来标识
	 */
	public void setSelectFm(int containId,String fmName){
	    Fragment fm = getSupportFragmentManager().findFragmentByTag(fmName);
	    FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
	    // A missing fragment is created and added under its tag, so later lookups find it again.
	    if (fm==null) {
	        fm = generateFragment(fmName);
	        tran.add(containId, fm, fmName);
        }
	    // The newly added fragment is not yet in this list until the transaction commits, so only
	    // the existing fragments get hidden before the chosen one is shown.
	    List<Fragment> fmList = getSupportFragmentManager().getFragments();
	    
	    if (fmList!=null) {
            for (Fragment fragment : fmList) {
                if (fragment!=null) {
                    tran.hide(fragment);
                }
            }
        }
	    
	    tran.show(fm);
	    // Committing while allowing state loss means a switch made after state has been saved does
	    // not throw an exception.
	    tran.commitAllowingStateLoss();
	}
	
	
	/**
	 * 根据fragment的tag 生成对应的实例
	 */
	private Fragment generateFragment(String fmName){
		Fragment fragment ;
		// Any tag other than the today fragment's class name produces the added fragment.
		if ( MyPropertyTodayFragment.class.getName().equals(fmName)) {
		    fragment = MyPropertyTodayFragment.newInstance(mOwnerData);
        }else {
       
            fragment = MyPropertyAddFragment.newInstance(mOwnerData);
        }
        return fragment;
	}


	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.tab_left:
            setSelectFragment(1);
            break;
        case R.id.tab_right:
            setSelectFragment(2);
            break;
        }
	}
}
