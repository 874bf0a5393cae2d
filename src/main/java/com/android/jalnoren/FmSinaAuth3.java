/*
 * Shows the step that follows setting a payment password: the user can open the agreement-signing
 * page or skip it, and is then sent onward according to the entry point passed in as "from".
 * newInstance stores that entry point in the arguments, and initArgument copies it into mFrom.
 * Both the skip button and the EventBus subscriber branch on that value. The fragment is
 * registered on the default EventBus from initData until onDestroyView. A SIGN_DEAL event received
 * in that window either swaps in FmSinaAuth4 or finishes the host activity.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseFmActivity;
import com.jalnoren.base.FmBase;
import com.zenbeno.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FmSinaAuth3 extends FmBase {
	/**
	 * Entry-point tag compared against literal tags such as "extra_from_recharge". A value that
	 * matches none of them makes the skip button and the event handler do nothing.
	 */
	private String mFrom;
	
	private ImageView ivAuth;
	private TextView tvSucceed, tvDesc;
	private Button btnOk, btnCancel;
	private Appbar appbar;
	
	/**
	 * 创建新浪授权协议签署fragment实例
	 * @param from : 从哪里跳转过来的来源标志
	 */
	public static FmSinaAuth3 newInstance(String from)
	{
		FmSinaAuth3 fm = new FmSinaAuth3();
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		fm.setArguments(bundle);
		return fm;
	}
	
	@Override
	protected int getLayoutId() {
		// Reuses the fm_sina_auth2 layout. initViews overwrites the image and every text, so the
		// same layout serves this step.
		return R.layout.fm_sina_auth2;
	}
	
	@Override
	protected void initArgument(Bundle argument) {
		super.initArgument(argument);
		mFrom = argument.getString("from");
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
		
		ivAuth.setImageResource(R.drawable.certification_2psd_success);
		tvSucceed.setText("设置支付密码成功!");
		tvDesc.setText(R.string.tv_sina_auth3);
		btnOk.setText("去授权");
		btnCancel.setText("暂不授权");
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This fragment stays in place while the signing page is open, so it remains
				// registered to receive the SinaOpt event handled by onSignDealSucceed.
				openActivity(SinaWebSignDealActivity.class);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mFrom.equals("extra_from_recharge"))
				{
					getActivity().finish();
				}
				else if(mFrom.equals("extra_from_login") ||
						mFrom.equals("extra_from_account_update"))
				{
					// The hosting activity is finished before MainActivity opens.
					getActivity().finish();
					Bundle bundle = new Bundle();
					// Asks MainActivity to open on its TAB_DINGQI tab.
					bundle.putInt(MainActivity.TAB_INDEX, MainActivity.TAB_DINGQI);
					openActivity(MainActivity.class, bundle);
				}
				else if(mFrom.equals("extra_from_reg"))
				{
					Bundle _bundle = new Bundle();
					_bundle.putBoolean("PARAM_IS_FROM_REGISTER", true);
					openActivity(AccountProtectActivity.class, _bundle);
					// For registration, AccountProtectActivity is started with
					// PARAM_IS_FROM_REGISTER before the host finishes, the reverse of the order in
					// the login branch.
					getActivity().finish();
				}
				else if(mFrom.equals("extra_from_new_task"))
				{
					getActivity().finish();
				}
			}
		});
	}
	
	@Override
	protected void initData() {
		super.initData();
		
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onSignDealSucceed(Event.SinaOpt opt)
	{
		// Only SIGN_DEAL is handled here; any other SinaOpt event is ignored.
		if(opt.opt == Event.SinaOpt.SIGN_DEAL)
		{
			if(mFrom.equals("extra_from_reg") || 
					mFrom.equals("extra_from_login") || 
					mFrom.equals("extra_from_account_update"))
			{
				FragmentActivity a = getActivity();
				// replaceFragment exists only on BaseFmActivity. Under any other host the event is
				// consumed without navigating anywhere.
				if(a instanceof BaseFmActivity)
				{
					BaseFmActivity bfa = (BaseFmActivity)a;
					// Passing false makes FmSinaAuth4 show only the agreement-signed line, without
					// the password-set line.
					bfa.replaceFragment(FmSinaAuth4.newInstance(false));
				}
			}
			else if(mFrom.equals("extra_from_new_task") || mFrom.equals("extra_from_recharge"))
			{
				getActivity().finish();
			}
		}
	}
}
