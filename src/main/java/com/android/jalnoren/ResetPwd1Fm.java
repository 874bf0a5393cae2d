/*
 * First step of a password reset. It shows the signed-in user's phone number with its middle
 * digits masked and lets the user ask the presenter for a verification code by voice call or text
 * message. The next button is enabled only while a code is typed in. The presenter answers through
 * the Step1View methods: it restarts the resend counter, reports a failed send, shows the
 * voice-call notice or moves on. Moving on passes the typed code to a second-step fragment stacked
 * over this one.
 */
package com.android.jalnoren;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.view.VAuthCode;
import com.zenbeno.contract.ResetPwdContract;
import com.zenbeno.util.KeyBoardUtil;

public class ResetPwd1Fm extends FmBasePresent<ResetPwdContract.Step1Present, ResetPwdContract.Step1View> implements ResetPwdContract.Step1View, View.OnClickListener {

    private TextView phoneTv;
    private Button nextBtn;
    private VAuthCode vAuth;

    public ResetPwd1Fm() {
    }

    public static ResetPwd1Fm newInstance() {
        ResetPwd1Fm resetPwdFm = new ResetPwd1Fm();
        return resetPwdFm;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reset_pwd_1;
    }


    @Override
    protected void initViews(View v) {
        phoneTv = (TextView) v.findViewById(R.id.tv_phone_num);
        nextBtn = (Button) v.findViewById(R.id.btn_next);
        vAuth = F(R.id.vAuth);
        // The masked number is appended to the verify_phone string; a user name that is not 11
        // characters long appends nothing.
        phoneTv.setText(getResources().getString(R.string.verify_phone) + getAsteriskMobile(AlaApplication.getInstance().getUserName()));
        nextBtn.setOnClickListener(this);
        vAuth.addAuthChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button's enabled state follows the code field: any non-empty code enables
                // it, and clearing the field disables it again.
                int authLenth = vAuth.getAuth().length();
                if (authLenth > 0) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }
        });
        vAuth.setmAuthListener(new VAuthCode.AuthListener() {

            // Both send callbacks pass the stored user name as the phone number to send the code
            // to.
            @Override
            public void onSendVoice() {
                mPresent.sendVoiceAuth(AlaApplication.getInstance().getUserName());
            }

            @Override
            public void onSendMsg() {
                mPresent.sendTxtAuth(AlaApplication.getInstance().getUserName());
            }
        });
    }

    /**
     * Replaces characters 3 to 6 of an 11-character number with asterisks, so "13812345678"
     * becomes "138****5678"; any other length gives an empty string.
     */
    private String getAsteriskMobile(String mobile) {
        String returnStr = "";
        if (mobile.length() == 11) {
            StringBuilder sb = new StringBuilder(mobile);
            sb.setCharAt(3, '*');
            sb.setCharAt(4, '*');
            sb.setCharAt(5, '*');
            sb.setCharAt(6, '*');
            returnStr = sb.toString();
        }
        return returnStr;
    }

    @Override
    public void nextBtnClickable(boolean clickable) {
        // Changes clickability only, separate from the enabled state that the code field controls.
        nextBtn.setClickable(clickable);
    }

    @Override
    public void navi2Next() {
        // The code is read again here rather than taken from onClick, so it is whatever the field
        // holds when the presenter navigates.
        String verifyCode = vAuth.getAuth();
        KeyBoardUtil.closeKeybord(vAuth, getActivity());
        ResetPwd2Fm resetPwd2Fm = ResetPwd2Fm.newInstance(verifyCode);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Step two is added over this fragment, not in place of it, and goes onto the back stack
        // so back returns to this step; the state-loss commit lets the transaction go through even
        // after the activity has saved its state.
        ft.add(R.id.layout_content, resetPwd2Fm);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void startCounter(boolean isVoiceSend) {
        vAuth.startCounter(isVoiceSend);
    }

    @Override
    public void showSoundPhone(String phoneNumber) {
        // The notice text is built from a fixed message around the phone number the presenter
        // supplies.
        vAuth.setVoicePhone("请注意接听 " + phoneNumber + "的电话");
    }

    @Override
    public void onClick(View v) {
        // Only the next button is registered with this listener; the code goes to the presenter,
        // and navigation waits until navi2Next is called.
        if (v.getId() == R.id.btn_next) {
            String verifyCode = vAuth.getAuth();
            mPresent.next(verifyCode);
        }
    }

    @Override
    protected ResetPwdContract.Step1Present createPresent() {
        return new ResetPwdContract.Step1Present();
    }

    @Override
    protected ResetPwdContract.Step1View getPresentView() {
        return this;
    }

    @Override
    public void sendAuthFail(boolean isVoiceSend) {
            vAuth.setSendAuthFail(isVoiceSend);
    }


}
