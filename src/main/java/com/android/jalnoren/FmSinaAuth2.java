/*
 * Acts as the second step after name authentication: it offers to open the payment-password page
 * and waits on EventBus for SinaOpt events to move on. It registers in initData and unregisters in
 * onDestroyView, so events reach it only while its view exists. PASSWORD leads to FmSinaAuth3 and,
 * for some origins, SIGN_DEAL leads to FmSinaAuth4. Withdraw and exchange origins finish on either
 * event. Cancel routes by origin much as the first step does, and also handles account_update.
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

public class FmSinaAuth2 extends FmBase {

    private Button btnOk, btnCancel;
    private TextView tvSucceed, tvDesc;
    private String mFrom;
    private ImageView ivAuth;
    private Appbar appbar;

    public static FmSinaAuth2 newInstance(String from) {
        FmSinaAuth2 fm = new FmSinaAuth2();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_sina_auth2;
    }

    @Override
    protected void initArgument(Bundle argument) {
        super.initArgument(argument);
        // mFrom is read the same way as in FmSinaAuth1 and must be non-null for the equals checks
        // below.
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
        appbar.setTitle("设置支付密码");
        // Withdraw and onion-exchange origins show their own second-step image; others show the
        // generic success image.
        if (mFrom.equals("extra_from_withdraw") || mFrom.equals("extra_from_onion_exchange")) {
            ivAuth.setImageResource(R.drawable.public_authentic_2name);
        } else
            ivAuth.setImageResource(R.drawable.certification_1name_success);
        tvSucceed.setText("已实名认证成功");
        tvDesc.setText(R.string.tv_sina_auth2);
        btnOk.setText("设置支付密码");
        btnCancel.setText("暂不设置");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome of the password page is not returned here; it arrives as a SinaOpt
                // event in onPasswordSucceed.
                openActivity(SinaWebPasswordActivity.class);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login and account_update finish first and then open MainActivity on the term
                // tab. Register opens AccountProtectActivity, and any unlisted origin does
                // nothing.
                if (mFrom.equals("extra_from_recharge") || mFrom.equals("extra_from_withdraw") || mFrom.equals("extra_from_onion_exchange")) {
                    getActivity().finish();
                } else if (mFrom.equals("extra_from_login") || mFrom.equals("extra_from_account_update")) {
                    getActivity().finish();
                    Bundle bundle = new Bundle();
                    bundle.putInt(MainActivity.TAB_INDEX, MainActivity.TAB_DINGQI);
                    openActivity(MainActivity.class, bundle);
                } else if (mFrom.equals("extra_from_reg")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("PARAM_IS_FROM_REGISTER", true);
                    openActivity(AccountProtectActivity.class, bundle);
                    getActivity().finish();
                } else if (mFrom.equals("extra_from_new_task")) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Pairs with the unregister in onDestroyView; without it, onPasswordSucceed would never be
        // called.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPasswordSucceed(Event.SinaOpt opt) {
        // Only PASSWORD and SIGN_DEAL act here. NAME_AUTH, posted by the first step, is ignored.
        if (opt.opt == Event.SinaOpt.PASSWORD || opt.opt == Event.SinaOpt.SIGN_DEAL) {
            // Withdraw and exchange origins finish on either event. Otherwise, PASSWORD always
            // moves to step 3, while SIGN_DEAL moves to FmSinaAuth4 for register, login or
            // account_update, or finishes for new_task or recharge. For example, SIGN_DEAL from
            // login opens FmSinaAuth4(true). Both replacements need a BaseFmActivity host.
            if (mFrom.equals("extra_from_withdraw") || mFrom.equals("extra_from_onion_exchange")) {
                getActivity().finish();
            } else if (opt.opt == Event.SinaOpt.PASSWORD) {
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseFmActivity) {
                    BaseFmActivity baseActivity = (BaseFmActivity) activity;
                    baseActivity.replaceFragment(FmSinaAuth3.newInstance(mFrom));
                }
            } else if (mFrom.equals("extra_from_reg") || mFrom.equals("extra_from_login") || mFrom.equals("extra_from_account_update")) {
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseFmActivity) {
                    BaseFmActivity baseActivity = (BaseFmActivity) activity;
                    baseActivity.replaceFragment(FmSinaAuth4.newInstance(true));
                }
            } else if (mFrom.equals("extra_from_new_task") || mFrom.equals("extra_from_recharge")) {
                getActivity().finish();
            }
        }
    }

}
