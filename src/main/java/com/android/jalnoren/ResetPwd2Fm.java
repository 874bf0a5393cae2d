/*
 * Second step of a password reset. It collects the old, new and confirm passwords, checks the new
 * one locally, and sends it to the presenter with the verification code from step one. The three
 * fields share one text watcher that keeps the OK button disabled until all of them hold text.
 * When the presenter calls finish, the whole host activity closes, not just this fragment.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.utils.RegularUtil;
import com.zenbeno.contract.ResetPwdContract;

public class ResetPwd2Fm extends FmBasePresent<ResetPwdContract.Step2Present, ResetPwdContract.Step2View> implements ResetPwdContract.Step2View, View.OnClickListener, TextWatcher {

    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;

    private Button okBtn;

    private String verifyCode;

    public ResetPwd2Fm() {
    }

    /**
     * The code is stored under the "verifyCode" key, and initData reads it back under that same
     * key.
     */
    public static ResetPwd2Fm newInstance(String verifyCode) {
        ResetPwd2Fm resetPwdFm = new ResetPwd2Fm();
        Bundle bundle = new Bundle();
        bundle.putString("verifyCode", verifyCode);
        resetPwdFm.setArguments(bundle);
        return resetPwdFm;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reset_pwd_2;
    }


    @Override
    protected void initData() {
        super.initData();
        // Restores the step-one code from the arguments that newInstance set.
        verifyCode = getArguments().getString("verifyCode");


    }

    @Override
    protected void initViews(View v) {
        oldPwdEdit = (EditText) v.findViewById(R.id.edit_old_pwd);
        newPwdEdit = (EditText) v.findViewById(R.id.edit_new_pwd);
        confirmPwdEdit = (EditText) v.findViewById(R.id.edit_confirm_pwd);
        okBtn = (Button) v.findViewById(R.id.btn_ok);
        oldPwdEdit.addTextChangedListener(this);
        newPwdEdit.addTextChangedListener(this);
        confirmPwdEdit.addTextChangedListener(this);
        okBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // All three values are trimmed, so " abc123 " is checked and sent as "abc123".
        String oldPwdStr = oldPwdEdit.getText().toString().trim();
        String newPwdStr = newPwdEdit.getText().toString().trim();
        String confirmPwdStr = confirmPwdEdit.getText().toString().trim();
        // The checks run in order, and the first failure shows a toast and stops. Length is
        // checked first: 6 to 20 characters pass, so "abc12" with 5 fails here.
        if (newPwdStr.length() < 6 || newPwdStr.length() > 20) {
            showToast("密码需设置6~20位");
            return;
        }
        if (!RegularUtil.isPswFormat(newPwdStr)) {
            showToast("只可设置数字和字母");
            return;
        }
        if (!newPwdStr.equals(confirmPwdStr)) {
            showToast(R.string.reset_pwd_pwd_not_match);
            return;
        }
        // The old and confirm passwords are sent alongside the new one even though only the new
        // one was checked here.
        mPresent.resetPwd(verifyCode, oldPwdStr, newPwdStr, confirmPwdStr);


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty.
        int oldStrlen = oldPwdEdit.getText().toString().trim().length();
        int newStrlen = newPwdEdit.getText().toString().trim().length();
        int confirmStrlen = confirmPwdEdit.getText().toString().trim().length();
        if (oldStrlen > 0 && newStrlen > 0 && confirmStrlen > 0) {
            okBtn.setEnabled(true);
        } else {
            okBtn.setEnabled(false);
        }
    }

    @Override
    protected ResetPwdContract.Step2Present createPresent() {
        return new ResetPwdContract.Step2Present();
    }

    @Override
    protected ResetPwdContract.Step2View getPresentView() {
        return this;
    }


    @Override
    public void finish() {
        getActivity().finish();
    }

}
