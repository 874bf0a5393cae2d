/*
 * First step of changing the account's phone number: it shows the logged-in user name masked, lets
 * the user request a verification code, and sends that code plus an ID number to the step-one
 * presenter. The base class builds the presenter through createPresent and binds this fragment as
 * its view through getPresentView. The presenter calls back onTimeRun and onTimeStop for the
 * resend countdown, and navi2Next with a token once verification passes. navi2Next then pushes the
 * second step into the hosting ChangePhoneActivity, with that token in the new fragment's
 * arguments.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.zenbeno.contract.ChangePhoneContract;
import com.zenbeno.util.KeyBoardUtil;

public class ChangePhone1Fm extends FmBasePresent<ChangePhoneContract.Step1Present,ChangePhoneContract.Step1View> implements ChangePhoneContract.Step1View, View.OnClickListener, TextWatcher{
    /**
     * 手机号
     */
    private TextView phoneTv;

    /**
     * 验证码
     */
    private EditText verifyEdit;
    /**
     * 发送验证码
     */
    private Button verifyBtn;

    /**
     * 获取手机号
     */
    private String phoneNum;

    private EditText editID;

    /**
     * 下一步
     */
    private Button nextBtn;

    /**
     * Stores the number under the "phoneNum" key that initData reads back; keeping it in the
     * arguments Bundle lets it survive the system recreating the fragment.
     */
    public static ChangePhone1Fm newInstance(String phoneNum) {
        ChangePhone1Fm fm = new ChangePhone1Fm();
        Bundle arg = new Bundle();
        arg.putString("phoneNum",phoneNum);
        fm.setArguments(arg);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_phone_1;
    }

    @Override
    protected void initViews(View v) {
        phoneTv = (TextView) v.findViewById(R.id.tv_phone_num);
        verifyEdit = (EditText) v.findViewById(R.id.verify);
        verifyBtn = (Button) v.findViewById(R.id.id_verify_send_btn);
        editID = (EditText) v.findViewById(R.id.edit_ID);
        nextBtn = (Button) v.findViewById(R.id.btn_next);
        // Next starts disabled and is enabled only once afterTextChanged sees both the code field
        // and the ID field non-empty.
        nextBtn.setEnabled(false);
        verifyBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // Both edit fields share this fragment as their watcher, so a change in either one
        // rechecks both fields.
        verifyEdit.addTextChangedListener(this);
        editID.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // A null number, which ChangePhoneActivity passes when it got none, also reads back as the
        // empty string, because getString with a default returns the default for null values too.
        phoneNum = getArguments().getString("phoneNum","");
        // The label is the verify_phone string followed by the application's user name masked by
        // getAsteriskMobile, which gives an empty string unless that name is exactly 11
        // characters.
        phoneTv.setText(getResources().getString(R.string.verify_phone) + getAsteriskMobile(AlaApplication.getInstance().getUserName()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads both fields from the views rather than from s, since s is only whichever field
        // fired the callback.
        int verifyCaptada = verifyEdit.getText().toString().trim().length();
        int socielCaptada = editID.getText().toString().trim().length();
        if (verifyCaptada > 0 && socielCaptada > 0) {
            nextBtn.setEnabled(true);
        }

    }


    /**
     * 星星号手机
     *
     */
    private String getAsteriskMobile(String mobile) {
        // Example: "12345678901" becomes "123****8901", with indexes 3 to 6 replaced; any other
        // length returns the empty string.
        String state = "";
        if (mobile.length() == 11) {
            StringBuilder builder = new StringBuilder(mobile);
            builder.setCharAt(3, '*');
            builder.setCharAt(4, '*');
            builder.setCharAt(5, '*');
            builder.setCharAt(6, '*');
            state = builder.toString();
        }
        return state;
    }

    @Override
    public void onTimeRun(long l) {
        // The remaining count is shown as given with the seconds suffix, e.g. 42 becomes "42秒".
        verifyBtn.setText(l + "秒");
    }

    @Override
    public void onTimeStop() {
        // Puts back the send-code label and makes the button clickable again so a new code can be
        // requested.
        verifyBtn.setText( R.string.register_send_verify);
        verifyBtn.setClickable(true);

    }

    @Override
    public void viewClickable(boolean clickable) {
        verifyBtn.setClickable(clickable);
    }

    @Override
    public void nextBtnClickable(boolean clickable) {
        // Changes only clickability; the enabled state set in afterTextChanged is separate.
        nextBtn.setClickable(clickable);
    }

    @Override
    public void requestFocus(int errID) {

    }

    /**
     * 跳转到下一步
     */
    @Override
    public void navi2Next(String token) {
        Activity activity = getActivity();
        // Returns quietly when the fragment is detached or hosted elsewhere, because addFragment
        // exists only on ChangePhoneActivity.
        if(activity == null || !(activity instanceof ChangePhoneActivity)){
            return;
        }
        ChangePhoneActivity changePhoneActivity = (ChangePhoneActivity) activity;

        // Closes the soft keyboard before the next step is pushed on top.
        KeyBoardUtil.closeKeybord(verifyEdit,changePhoneActivity);
        
        ChangePhone2Fm fm = ChangePhone2Fm.newInstance(token);
        changePhoneActivity.addFragment(fm);


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_verify_send_btn) {
            // The code is requested for the application's stored user name, not for the phoneNum
            // argument.
            mPresent.sendVerifyCode(AlaApplication.getInstance().getUserName());
        }else if (v.getId() == R.id.btn_next){
            String verify = verifyEdit.getText().toString().trim();
            String socielNo = editID.getText().toString().trim();
            // Argument order is the ID number first, then the verification code.
            mPresent.next(socielNo,verify);
        }


    }

    @Override
    protected ChangePhoneContract.Step1Present createPresent() {
        return new ChangePhoneContract.Step1Present();
    }

    @Override
    protected ChangePhoneContract.Step1View getPresentView() {
        return this;
    }
}
