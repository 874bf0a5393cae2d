/*
 * Shows product details as a two-page pager, an intro and an asset list, under a title indicator.
 * It also has an invest button that routes the user by account status. Views are bound in
 * initViews and the pager is built in initDatas, both hooks of BaseActivity. When the launching
 * intent carries from="mission", a background thread reports a fulfilled invest mission to the
 * server while a progress dialog is shown, and the outcome appears as a toast.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.base.ViewPagerIndicator;
import com.android.jalnoren.login.AuthenActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.zenbeno.model.OwnerModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProductDetailsActivity extends BaseActivity {
	
	private Appbar mAppbar;
	private ViewPager mVp;
	private ViewPagerIndicator mIndicator;
	private Button btnInvest;
	/**
	 * The array length sets the page count; getItem maps index 0 to the intro and every other
	 * index to the asset list.
	 */
	private static final String[] FM_TITLES = {"产品简介", "债权详情"};
	private OnionProgressDialog pd;
	private String resultCode, resultMessage;
	private String from;
	
	/**
	 * Replaced by the worker thread's server response and read afterwards on the UI thread in the
	 * posted runnable.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_details;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		mAppbar = F(R.id.appbar);
		mVp = F(R.id.vp);
		mIndicator = F(R.id.vpIndicator);
		btnInvest = F(R.id.btnInvest);
		
		from = getIntent().getStringExtra("from");
		// The whole condition reduces to from being exactly "mission", and it stays false when the
		// extra is missing.
		if(from!=null&&!"".equals(from)&&"mission".equals(from)){
			updateMission();			
		}
		
		mAppbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		btnInvest.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String userStatus = AlaApplication.getInstance().getUserStatus();				
                // Statuses are checked in order: not registered goes to login, registered to
                // authentication, authenticated to card binding, and any other status to the
                // invest screen.
                if(userStatus.equals(OwnerModel.STATE_NOT_REGISTER)){                	
                	LoginActivity26.navTothis(ProductDetailsActivity.this);
                } else if(userStatus.equals(OwnerModel.STATE_REGISTER)){
                	Bundle bundle = new Bundle();
                	// The authentication screen receives "productDetails" under "isFrom" to
                	// identify this caller.
                	bundle.putString("isFrom", "productDetails");
    				openActivity(AuthenActivity.class, bundle);     					            	
                } else if(userStatus.equals(OwnerModel.STATE_AUTHEN)){                	
                	openActivity(BoundCardActivity.class);                	
                } else {                	            		
					openActivity(InvestActivity25.class);
                }				
			}
		});		
	}
	
	@Override
    protected void initDatas() {
        super.initDatas();

        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return FM_TITLES.length;
            }

            @Override
            public Fragment getItem(int pos) {
                // FragmentStatePagerAdapter calls this only when it needs a new fragment, so each
                // call builds a fresh instance.
                return pos==0?new FmProductIntro():new FmAssetList();
            }
        };
        mVp.setAdapter(adapter);

        mIndicator.setTitles(Arrays.asList(FM_TITLES));
        // Binds the indicator to the pager and selects the first page.
        mIndicator.setViewPager(mVp, 0);
    }
	
	private void updateMission(){
		pd = OnionProgressDialog.createDialog(ProductDetailsActivity.this);
	    // Keeps the dialog up while the request is pending; it is dismissed only in the result
	    // runnable.
	    pd.setCanceledOnTouchOutside(false);	    
	    pd.setMessage("数据加载中");    
	    pd.show();
        new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking server call stays off the UI thread; the UI work is posted back
				// with runOnUiThread.
				map = ServerProxy.fulfilInvestMission();
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						// Dismissed before the result is checked, so the dialog closes on timeout,
						// success and error alike.
						pd.dismiss();
						// As on the other server calls, an empty map means no response arrived.
						if(map.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时了", 2000).show();					
						}else {
							resultCode = map.get("code").toString();
							if("0".equals(resultCode)) {						    										
							    Toast.makeText(getApplicationContext(), "恭喜完成任务！", 2000).show();
							} else {
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
							}					
						}
					    
					}
				});
				
			}        	
        }).start();    
	}

}
