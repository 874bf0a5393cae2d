/*
 * Acts as the first step of real-name authentication: it collects a name and ID number and sends
 * them to the presenter. Images, button labels and the back arrow vary with the "from" origin
 * given to newInstance. On success, authSucceed posts NAME_AUTH and then either replaces this
 * fragment with FmSinaAuth2 in the host BaseFmActivity or finishes the activity. The cancel button
 * routes by the same origin. mFrom must be non-null, since every branch calls equals on it.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseFmActivity;
import com.jalnoren.base.FmBasePresent;
import com.zenbeno.contract.SinaAuthContract;
import com.zenbeno.event.Event;

import org.greenrobot.eventbus.EventBus;

public class FmSinaAuth1 extends FmBasePresent<SinaAuthContract.nameAuthPresent, SinaAuthContract.nameAuthView> implements SinaAuthContract.nameAuthView {

    private Appbar appBar;
    private EditText edtName, edtIdcard;
    private Button btnOk, btnCancel;
    private String mFrom;
    private ImageView ivAuth;
    private View viewSpace;

    /**
     * Stores the origin under "from"; initArgument reads it back into mFrom.
     */
    public static FmSinaAuth1 newInstance(String from) {
        FmSinaAuth1 fm = new FmSinaAuth1();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_sina_auth1;
    }

    @Override
    protected void initArgument(Bundle argument) {
        mFrom = argument.getString("from");
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appBar = F(R.id.appbar);
        edtName = F(R.id.edtName);
        edtIdcard = F(R.id.edtIdcard);
        btnOk = F(R.id.btnOk);
        btnCancel = F(R.id.btnCancel);
        ivAuth = F(R.id.ivAuth);
        viewSpace = F(R.id.view_space);
        btnCancel.setText("暂不设置");
        // Withdraw and onion-exchange origins show their own step image; every other origin shows
        // the default one.
        if (mFrom.equals("extra_from_withdraw") || mFrom.equals("extra_from_onion_exchange")) {
            ivAuth.setImageResource(R.drawable.public_authentic_1name);
        } else {
            ivAuth.setImageResource(R.drawable.certification_0default_no);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text exactly as entered; a success comes back through authSucceed.
                mPresent.nameAuth(edtName.getText().toString(), edtIdcard.getText().toString());
            }
        });
        // Name-only mode hides the image and makes cancel invisible while it still takes space. It
        // shows the spacer, labels the button as done, and makes the back arrow finish the
        // activity. Every other origin hides the back arrow, so cancel is the way out.
        if (mFrom.equals("EXTRA_FROM_ONLY_NAM_AUTH")) {
            ivAuth.setVisibility(View.GONE);
            btnCancel.setVisibility(View.INVISIBLE);
            viewSpace.setVisibility(View.VISIBLE);
            btnOk.setText("完成");
            appBar.setClickLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            btnOk.setText("下一步");
            appBar.setClickLeftVisible(View.INVISIBLE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recharge, withdraw, onion-exchange and new-task origins simply finish. Login
                // opens MainActivity on the term tab, and register opens AccountProtectActivity.
                // Any other origin, including name-only, does nothing.
                if (mFrom.equals("extra_from_recharge") || mFrom.equals("extra_from_withdraw") || mFrom.equals("extra_from_onion_exchange")) {
                    getActivity().finish();
                } else if (mFrom.equals("extra_from_login")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(MainActivity.TAB_INDEX, MainActivity.TAB_DINGQI);
                    openActivity(MainActivity.class, bundle);
                    getActivity().finish();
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
    protected SinaAuthContract.nameAuthPresent createPresent() {
        return new SinaAuthContract.nameAuthPresent();
    }

    @Override
    protected SinaAuthContract.nameAuthView getPresentView() {
        return this;
    }


    @Override
    public void authSucceed() {
        // The SinaOpt NAME_AUTH event is posted before navigating, regardless of mFrom.
        EventBus.getDefault().post(new Event.SinaOpt(Event.SinaOpt.NAME_AUTH));
        // These five origins continue to the password step, but only when the host is a
        // BaseFmActivity. New-task and name-only origins finish instead, and any other origin
        // stays on this screen.
        if (mFrom.equals("extra_from_login") || mFrom.equals("extra_from_reg") ||
                mFrom.equals("extra_from_recharge") || mFrom.equals("extra_from_withdraw") || mFrom.equals("extra_from_onion_exchange")) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseFmActivity) {
                BaseFmActivity baseActivity = (BaseFmActivity) activity;
                baseActivity.replaceFragment(FmSinaAuth2.newInstance(mFrom));
            }
        } else if (mFrom.equals("extra_from_new_task") || mFrom.equals("EXTRA_FROM_ONLY_NAM_AUTH")) {
            getActivity().finish();
        }
    }
}
