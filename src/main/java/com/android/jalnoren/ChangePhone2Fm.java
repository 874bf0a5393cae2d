/*
 * Second step of the phone change: the user enters a new number and the code sent to it, ticks a
 * promise box, and submits both with the token from step one. The step-two presenter is created
 * through createPresent and bound through getPresentView. It drives the send-code countdown
 * through onTimeRun and onTimeStop, moves focus on input errors through requestFocus, and ends in
 * showSuccessDialog or showFailDialog. The success dialog's button opens login, closes this screen
 * and the main screen, and posts a GoToHomeTab event. The failure dialog offers to open the phone
 * dialer.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.dialog.FmDlgCall;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.zenbeno.contract.ChangePhoneContract;
import com.zenbeno.event.Event;

import org.greenrobot.eventbus.EventBus;

public class ChangePhone2Fm extends FmBasePresent<ChangePhoneContract.Step2Present,ChangePhoneContract.Step2View> implements ChangePhoneContract.Step2View, TextWatcher {
    /**
     * 验证码
     */
    private EditText edtCaptcha;
    /**
     * 新手机号
     */
    private EditText edtNewPhone;
    /**
     * 倒计时
     */
    private TextView tvCountDown;
    /**
     * 下一步
     */
    private View btnOk;
    /**
     * 确认新手机号已阅读
     */
    private CheckBox cbPromise;
    /**
     * Token handed over by step one, read in initData and passed along with the changePhone
     * request.
     */
    private String mToken;


    public static ChangePhone2Fm newInstance(String token) {
        ChangePhone2Fm fm = new ChangePhone2Fm();
        Bundle arg = new Bundle();
        arg.putString("token",token);
        fm.setArguments(arg);
        return fm;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_phone_2;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        // F looks up views in the inflated layout and returns them already typed to each field.
        edtCaptcha = F(R.id.verify);
        edtNewPhone = F(R.id.edit_new_phone);
        tvCountDown = F(R.id.tvCountDown);
        btnOk = F(R.id.btn_ok);
        cbPromise = F(R.id.cb_promise);
        btnOk.setEnabled(false);
        // Only recolours the promise text; whether it is ticked is checked at submit time and does
        // not gate the OK button.
        cbPromise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(cbPromise.isChecked()){
                    cbPromise.setTextColor(getResources().getColor(R.color.theme_red));
                }
                else{
                    cbPromise.setTextColor(getResources().getColor(R.color.text));
                }
            }
        });
        tvCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code goes to whatever is typed in the new-number field, so that field has to
                // be filled before the countdown label is tapped.
                mPresent.sendVerifyCode(edtNewPhone.getText().toString().trim());

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isChecked = cbPromise.isChecked();
                // An unticked promise stops submission with a toast, even when the OK button is
                // already enabled.
                if(!isChecked){
                    showToast(R.string.checked_promise);
                }
                else {
                    String newPhoneString = edtNewPhone.getText().toString().trim();
                    String captchaString = edtCaptcha.getText().toString().trim();
                    // Argument order is the new number, then the code, then the step-one token.
                    mPresent.changePhone(newPhoneString,captchaString,mToken);
                }
            }
        });
        edtCaptcha.addTextChangedListener(this);
        edtNewPhone.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle arg = getArguments();
        // A missing or null token becomes the empty string here.
        mToken = arg.getString("token", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read from the views, so a change in either one re-evaluates the pair; OK
        // enables only once both are non-empty after trimming.
        int verifyCaptada = edtCaptcha.getText().toString().trim().length();
        int newPhone = edtNewPhone.getText().toString().trim().length();
        if (verifyCaptada > 0 && newPhone > 0) {
            btnOk.setEnabled(true);
        }

    }

    @Override
    protected ChangePhoneContract.Step2Present createPresent() {
        return new ChangePhoneContract.Step2Present();
    }

    @Override
    protected ChangePhoneContract.Step2View getPresentView() {
        return this;
    }
    @Override
    public void onTimeRun( long l) {
        // Each tick also blocks taps, so no resend can start mid-countdown; e.g. 30 shows as
        // "30S".
        tvCountDown.setClickable(false);
        tvCountDown.setText(l + "S");
    }

    @Override
    public void onTimeStop() {
        tvCountDown.setClickable(true);
        // Restores the send-code text and clickability once the countdown ends.
        tvCountDown.setText("发送验证码");

    }

    @Override
    public void requestFocus(int errID) {
        // Maps the presenter's error string id to the field it concerns; any other id leaves focus
        // unchanged.
        switch (errID){
            case R.string.captcha_empty:
                edtCaptcha.requestFocus();
                break;
            case R.string.new_phone_empty:
                edtNewPhone.requestFocus();
                break;
        }
    }

    @Override
    public void viewClickable(boolean clickable) {
        tvCountDown.setClickable(clickable);
    }

    @Override
    public void showSuccessDialog() {
        //        获取弹出框的布局
        View callingContent = LayoutInflater.from(getActivity()).inflate(R.layout.change_phone_success_dialog, null);
        FmDlgCall.Builder builder = new FmDlgCall.Builder();
        builder.setOkButton("立即登录");
        final FmDlgCall fm = FmDlgCall.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener(){

            @Override
            public void onClick(View v, DialogFragment fmDlg) {


                // Order on confirm: open login, finish this activity, finish the main activity if
                // its static instance is set, post GoToHomeTab to EventBus subscribers, then
                // dismiss the dialog.
                LoginActivity26.navTothisExit(getActivity(), null);
                getActivity().finish();
                if(MainActivity.activityInstance != null) MainActivity.activityInstance.finish();

                EventBus.getDefault().post(new Event.GoToHomeTab());
                fmDlg.dismiss();


            }
        });
        fm.setContent(callingContent);
        FmDlgUtil.showFmDlg(getActivity().getSupportFragmentManager(),fm);
    }

    @Override
    public void showFailDialog() {
//        获取弹出框的布局
        View callingContent = LayoutInflater.from(getActivity()).inflate(R.layout.commit_fail_dialog, null);
        FmDlgCall.Builder builder = new FmDlgCall.Builder();
        builder.setOkButton("呼叫").setCancelButton("取消");
        final FmDlgCall fm = FmDlgCall.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener(){

            @Override
            public void onClick(View v, DialogFragment fmDlg) {

                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(intent);
                fmDlg.dismiss();

            }
        });
        fm.setClickCancel(new OnClickDlgListener(){

            @Override
            public void onClick(View v, DialogFragment fmDlg) {

                // Cancel just closes the dialog and leaves the user on this step.
                fmDlg.dismiss();
            }
        });
        fm.setContent(callingContent);
        FmDlgUtil.showFmDlg(getActivity().getSupportFragmentManager(),fm);
    }
}
