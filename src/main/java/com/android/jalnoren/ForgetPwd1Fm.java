/*
 * First step of the password reset: collects a phone number and a text or voice verification code,
 * and works with a ForgetPwdContract.Step1Present. The VAuthCode listener asks the presenter to
 * send a code. The presenter updates the screen through the view methods implemented here, such as
 * startCounter, sendAuthFail, showSoundPhone and showErrorPrompt. The Next button is enabled only
 * while both fields are non-empty. Tapping it hands the trimmed phone and the code to
 * mPresent.next. navi2Next then stacks ForgetPwd2Fm with the same values. Error prompts hide
 * themselves through mHandler, whose pending callbacks are cleared in onDestroyView.
 */
package com.android.jalnoren;

import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.view.VAuthCode;
import com.zenbeno.contract.ForgetPwdContract;
import com.zenbeno.util.KeyBoardUtil;

/**
 * 重置密码步骤一：填写手机号和验证码
 */
public class ForgetPwd1Fm extends FmBasePresent<ForgetPwdContract.Step1Present,ForgetPwdContract.Step1View>
        implements ForgetPwdContract.Step1View, View.OnClickListener, TextWatcher{

    /**
     * Handler used only for the 3000 ms auto-hide of the error prompt. onDestroyView removes all
     * its callbacks, so none run after the view is gone.
     */
    private Handler mHandler = new Handler();
    private EditText phoneEdit;
    private VAuthCode vAuth;
    private RelativeLayout promptLayout;
    private TextView promptTv;
    private Button nextBtn;

    public static ForgetPwd1Fm newInstance() {
        return new ForgetPwd1Fm();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_pwd_1;
    }

    @Override
    protected void initViews(View rootView) {
        promptLayout=F(R.id.layout_error_prompt);
        promptTv=F(R.id.tv_prompt);
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_phone);
        vAuth = F(R.id.vAuth);
        nextBtn=(Button) rootView.findViewById(R.id.btn_next);

        phoneEdit.addTextChangedListener(this);
        // Watching the code field as well as the phone field makes afterTextChanged re-check both
        // lengths after an edit to either one.
        vAuth.getEdtAuth().addTextChangedListener(this);
        nextBtn.setOnClickListener(this);
        vAuth.setmAuthListener(new VAuthCode.AuthListener() {
            @Override
            public void onSendMsg() {
                // The phone number is trimmed here as well, matching what onClick and navi2Next
                // read.
                mPresent.sendTxtAuth(phoneEdit.getText().toString().trim());
            }

            @Override
            public void onSendVoice() {
                mPresent.sendVoiceAuth(phoneEdit.getText().toString().trim());
            }
        });
    }

    @Override
    public void navi2Next() {
        hideErrorPrompt();

        KeyBoardUtil.closeKeybord(vAuth, getActivity());
        String phone=phoneEdit.getText().toString().trim();
        String verifyCode=vAuth.getAuth();
        ForgetPwd2Fm forgetPwd2Fm=ForgetPwd2Fm.newInstance(phone,verifyCode);
        FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
        // add rather than replace keeps this fragment under ForgetPwd2Fm. Together with
        // addToBackStack, this lets ForgetPwdActivity.back pop back to it with the entered phone
        // still shown.
        transaction.add(R.id.layout_content,forgetPwd2Fm);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if the activity state was already saved; in that
        // case the transaction can be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showErrorPrompt(int id) {
        // Each call shows the prompt again and schedules another hide without cancelling the
        // earlier one. Example: a second error shown 2 s after the first is hidden after about 1
        // s.
        if(promptLayout.getVisibility()==View.INVISIBLE
                ||promptLayout.getVisibility()==View.GONE)
            promptLayout.setVisibility(View.VISIBLE);
        promptTv.setText(id);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideErrorPrompt();
            }
        }, 3000);

    }

    @Override
    public void showErrorPrompt(String msg) {
        if(promptLayout.getVisibility()==View.INVISIBLE
                ||promptLayout.getVisibility()==View.GONE)
            promptLayout.setVisibility(View.VISIBLE);
        promptTv.setText(msg);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideErrorPrompt();
            }
        }, 3000);

    }

    /**
     * INVISIBLE rather than GONE keeps the prompt's space in the layout, so the fields below do
     * not move.
     */
    private void hideErrorPrompt(){
        if(promptLayout.getVisibility()==View.VISIBLE)
            promptLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void requestFocus(int id) {
        View view=F(id);
        view.requestFocus();
    }

    @Override
    public void startCounter(boolean isSoundAuth) {
        vAuth.startCounter(isSoundAuth);
    }

    @Override
    public void sendAuthFail(boolean isSoundAuth) {
        vAuth.setSendAuthFail(isSoundAuth);
    }

    @Override
    public int getPhoneEditId() {
        return R.id.edit_phone;
    }

    @Override
    public int getVerifyEditId() {
        // Returns the id of the VAuthCode view itself, not of the EditText from getEdtAuth.
        return R.id.vAuth;
    }

    @Override
    public void showSoundPhone(String phone) {
        vAuth.setVoicePhone(phone);
    }

    @Override
    public void nextBtnClickable(boolean clickable) {
        // Changes only clickability. The enabled state set in afterTextChanged is separate, and
        // later text edits do not restore clickability.
        nextBtn.setClickable(clickable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_next:
                String phone=phoneEdit.getText().toString().trim();
                String verifyCode=vAuth.getAuth();
                // Checking the phone and code is left to the presenter; this fragment only ensures
                // both are non-empty by enabling the button.
                mPresent.next(phone,verifyCode);
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: phone " 138 " trims to length 3 and an empty code has length 0, so Next stays
        // disabled until a code character is typed. The code itself is not trimmed.
        int phoneLength=phoneEdit.getText().toString().trim().length();
        int verifyLength=vAuth.getAuth().length();
        if(phoneLength>0&&verifyLength>0)
            nextBtn.setEnabled(true);
        else
            nextBtn.setEnabled(false);
    }

    @Override
    protected ForgetPwdContract.Step1Present createPresent() {
        return new ForgetPwdContract.Step1Present();
    }

    @Override
    protected ForgetPwdContract.Step1View getPresentView() {
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }
}
