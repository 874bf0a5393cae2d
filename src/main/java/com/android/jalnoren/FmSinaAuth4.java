/*
 * Shows the final success screen after the agreement is signed. Both buttons lead to the same
 * outcome. If MainActivity.activityInstance is set, a GoToDingQiTab event is posted on the default
 * EventBus; otherwise AccountProtectActivity opens with PARAM_IS_FROM_REGISTER. In both cases the
 * host activity then finishes. The fromPassword argument only changes the success text.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.FmBase;
import com.zenbeno.event.Event;

import org.greenrobot.eventbus.EventBus;

/**
 * 新浪签约成功界面
 *
 */
public class FmSinaAuth4 extends FmBase {
	private ImageView ivAuth;
	private TextView tvSucceed, tvDesc;
	private Button btnOk, btnCancel;
	private Appbar appbar;
	
	public static FmSinaAuth4 newInstance(boolean fromPassword)
	{
		FmSinaAuth4 fm = new FmSinaAuth4();
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromPassword", fromPassword);
		fm.setArguments(bundle);
		return fm;
	}
	
	@Override
	protected int getLayoutId() {
		// Same layout as FmSinaAuth3, so the image and all texts are set in initViews.
		return R.layout.fm_sina_auth2;
	}
	
	@Override
	protected void initViews(View v) {
		super.initViews(v);
		
		ivAuth = F(R.id.ivAuth);
		tvSucceed = F(R.id.tvSuccess);
		tvDesc = F(R.id.tvDesc);
		btnOk = F(R.id.btnOk);
		btnCancel = F(R.id.btnCancel);
		appbar = F(R.id.appbar);
		
		appbar.setTitle("签署授权协议");
		ivAuth.setImageResource(R.drawable.certification_3agreement_success);
		// Defaults to false when the argument is absent, which gives the single-line message.
		boolean fromPassword = getArguments().getBoolean("fromPassword", false);
		String strSucceed = "《新浪支付委托扣款用户服务协议》签署成功！";
		if(fromPassword)
		{
			strSucceed = "设置新浪收银台支付密码成功！\n 《新浪支付委托扣款用户服务协议》签署成功！";
		}
		tvSucceed.setText(strSucceed);
		tvDesc.setGravity(Gravity.CENTER);
		tvDesc.setText(R.string.tv_sina_auth4);
		btnOk.setText("去投资");
		btnCancel.setText("暂不投资");
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Branches on the static MainActivity.activityInstance. When it is set, the tab
				// switch is requested by event instead of starting an activity.
				if(MainActivity.activityInstance != null)
				{
					//通知激活定期tab
					EventBus.getDefault().post(new Event.GoToDingQiTab());
				}
				else
				{
					Bundle bundle = new Bundle();
					bundle.putBoolean("PARAM_IS_FROM_REGISTER", true);
					openActivity(AccountProtectActivity.class, bundle);
				}
				// Runs in both branches, after the event is posted or the activity is started.
				getActivity().finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MainActivity.activityInstance != null)
				{
					//通知激活定期tab
					EventBus.getDefault().post(new Event.GoToDingQiTab());
				}
				else
				{
					Bundle bundle = new Bundle();
					bundle.putBoolean("PARAM_IS_FROM_REGISTER", true);
					openActivity(AccountProtectActivity.class, bundle);
				}
				getActivity().finish();
			}
		});
	}
}
