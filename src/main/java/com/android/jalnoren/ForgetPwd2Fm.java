/*
 * Second step of the password reset: takes the phone and verification code from the arguments,
 * collects a new password twice and submits it through a ForgetPwdContract.Step2Present. initData
 * copies the arguments into fields. The OK button is enabled only while both password fields are
 * non-empty. A tap runs local checks before calling changePwd. finish closes the whole host
 * activity, ending the flow instead of returning to step one.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.utils.RegularUtil;
import com.zenbeno.contract.ForgetPwdContract;

/**
 * 重置密码步骤二：填写新密码及确认密码，提交
 */
public class ForgetPwd2Fm extends FmBasePresent<ForgetPwdContract.Step2Present,ForgetPwdContract.Step2View>
        implements ForgetPwdContract.Step2View, View.OnClickListener,TextWatcher {

    private Handler mHandler = new Handler();
    /**
     * Both values come unchanged from ForgetPwd1Fm through newInstance. verifyCode is not checked
     * here and goes straight to changePwd.
     */
    private String phone,verifyCode;
    private EditText newPwdEdit,confirmPwdEdit;
    private Button okBtn;
    private RelativeLayout promptLayout;
    private TextView promptTv;

    public static ForgetPwd2Fm newInstance(String phone,String verifyCode) {
        ForgetPwd2Fm forgetPwd2Fm = new ForgetPwd2Fm();
        Bundle bundle= new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("verifyCode", verifyCode);
        forgetPwd2Fm.setArguments(bundle);
        return forgetPwd2Fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_pwd_2;
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing key leaves the field null. TextUtils.isEmpty treats null as empty, so onClick
        // then shows the empty-phone toast.
        phone=getArguments().getString("phone");
        verifyCode=getArguments().getString("verifyCode");
    }

    @Override
    protected void initViews(View rootView) {
        promptLayout=F(R.id.layout_error_prompt);
        promptTv=F(R.id.tv_prompt);
        newPwdEdit=(EditText)rootView.findViewById(R.id.edit_new_pwd);
        confirmPwdEdit=(EditText)rootView.findViewById(R.id.edit_confirm_pwd);
        newPwdEdit.addTextChangedListener(this);
        confirmPwdEdit.addTextChangedListener(this);
        okBtn=(Button)rootView.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        String newPwd=newPwdEdit.getText().toString().trim();
        String confirmPwd=confirmPwdEdit.getText().toString().trim();
        // Checks run in order and only the first failure is shown: empty phone, length outside 6
        // to 20, format rejected by RegularUtil.isPswFormat, then a mismatch. Example: a
        // 5-character password fails on length, and the match is never compared.
        if(TextUtils.isEmpty(phone))
            showToast(R.string.reset_pwd_phone_empty);
        else if(newPwd.length()<6||newPwd.length()>20)
            showToast("密码需设置6~20位");
        else if(!RegularUtil.isPswFormat(newPwd))
            showToast("只可设置数字和字母");
        else if(!newPwd.equals(confirmPwd))
            showToast(R.string.reset_pwd_pwd_not_match);
        else
            mPresent.changePwd(phone, verifyCode, newPwd);
    }

    @Override
    public int getNewPwdEditId() {
        return R.id.edit_new_pwd;
    }

    @Override
    public int getConfirmPwdEditId() {
        return R.id.edit_confirm_pwd;
    }

    @Override
    public void showErrorPrompt(int id) {
        if(promptLayout.getVisibility()==View.INVISIBLE
                ||promptLayout.getVisibility()==View.GONE)
            promptLayout.setVisibility(View.VISIBLE);
        promptTv.setText(id);

        // Each error schedules its own hide after 3000 ms, so an earlier pending hide can close a
        // newer prompt early.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideErrorPrompt();
            }
        }, 3000);
    }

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
    public void finish() {
        // Closes the host activity, so both steps are discarded together.
        getActivity().finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int newPwdLength=newPwdEdit.getText().toString().trim().length();
        int confirmPwdLength=confirmPwdEdit.getText().toString().trim().length();
        // Only presence is checked here; length, format and match are checked when OK is tapped.
        if(newPwdLength>0&&confirmPwdLength>0)
            okBtn.setEnabled(true);
        else
            okBtn.setEnabled(false);
    }

    @Override
    protected ForgetPwdContract.Step2Present createPresent() {
        return new ForgetPwdContract.Step2Present();
    }

    @Override
    protected ForgetPwdContract.Step2View getPresentView() {
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
