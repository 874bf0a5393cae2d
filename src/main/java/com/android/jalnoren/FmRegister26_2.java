/*
 * Second registration step. During data setup it asks the presenter to send a verification code to
 * the phone number from the arguments. It then collects the code, password and invite code and
 * passes them to the presenter's register. The presenter drives the resend control: startCounter
 * runs a 60-second countdown that keeps it disabled, and sendAuthFail or the countdown's end
 * enables it again. Back asks RegisterActivity26 to remove this step. The presenter can leave the
 * step through navToStep3, navToNameAuth or the upgrade dialog of showNewVersion.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.jalnoren.base.TimeCounter;
import com.android.jalnoren.dialog.FmDlgNewVersion;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.zenbeno.contract.RegisterContract;
import com.zenbeno.model.bean.BannerBean;

public class FmRegister26_2 extends FmBasePresent<RegisterContract.Step2Present, RegisterContract.Step2View>
        implements RegisterContract.Step2View {

    private View ivBack;
    private EditText edtAuth;
    private EditText edtInvite;
    private EditText edtPassword;
    private TextView tvCountDown;
    private View btnNext, vCustomServer;
    private String phoneNum;
    private ImageView ivPassword;
    /**
     * True while the password is masked; the eye icon flips it together with the input type.
     */
    private boolean passWordEncrypt = true;
    /**
     * A new counter is made on each startCounter call, and any old one is destroyed first and
     * again in onDestroyView, so at most one countdown is held.
     */
    private TimeCounter mCounter;

    public static FmRegister26_2 newInstance(String phoneNum) {
        FmRegister26_2 f = new FmRegister26_2();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNum", phoneNum);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_register26_2;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        ivBack = F(R.id.ivBack);
        edtAuth = F(R.id.edtAuth);
        edtInvite = F(R.id.edtInvite);
        edtPassword = F(R.id.edtPassword);
        tvCountDown = F(R.id.tvCountDown);
        btnNext = F(R.id.btnNext);
        ivPassword = F(R.id.ivPassword);

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && activity instanceof RegisterActivity26) {
                    RegisterActivity26 registerActivity = (RegisterActivity26) activity;
                    // Asks the host activity to drop the current step; any other host or a
                    // detached fragment is ignored.
                    registerActivity.removeFragment();
                }

            }
        });

        // Disabled at the start because initData sends a code right away. Only onTimeStop enables
        // it, either when the countdown ends or when sending fails.
        tvCountDown.setEnabled(false);
        tvCountDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resend uses the number from the arguments, since this step has no phone field.
                mPresent.sendAuth(phoneNum);

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Arguments go in the order phone, password, code, invite. Only the phone is not
                // trimmed, because it was already trimmed by step 1.
                mPresent.register(phoneNum, edtPassword.getText().toString()
                                .trim(), edtAuth.getText().toString().trim(),
                        edtInvite.getText().toString().trim());

            }
        });

        vCustomServer = F(R.id.ivCustomServer);
        vCustomServer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),CallDialog.class);
                startActivity(intent);

            }
        });

        ivPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // TYPE_CLASS_TEXT alone shows plain text. Adding TYPE_TEXT_VARIATION_PASSWORD
                // masks it again, and the icon changes to match.
                if (passWordEncrypt) {
                    passWordEncrypt = false;
                    ivPassword.setImageResource(R.drawable.login_inputbox_eye);
                    edtPassword
                            .setInputType(InputType.TYPE_CLASS_TEXT);

                } else {
                    passWordEncrypt = true;
                    ivPassword
                            .setImageResource(R.drawable.login_inputbox_eyeclose);
                    edtPassword
                            .setInputType((InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    | InputType.TYPE_CLASS_TEXT));

                }

            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        phoneNum = getArguments().getString("phoneNum", "");
        mPresent.sendAuth(phoneNum);

    }

    @Override
    protected RegisterContract.Step2Present createPresent() {
        return new RegisterContract.Step2Present();
    }

    @Override
    protected RegisterContract.Step2View getPresentView() {
        return this;
    }

    public void navToStep3() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof RegisterActivity26) {
            RegisterActivity26 registerActivity = (RegisterActivity26) activity;
            registerActivity.addFragment(new FmRegister26_3());

        }

    }

    public void onTimeRun(long time) {
        tvCountDown.setEnabled(false);
        // For example, with 42 seconds left the label reads "|  42S" while the control stays
        // disabled.
        tvCountDown.setText("|  " + time + "S");

    }

    public void onTimeStop() {
        tvCountDown.setEnabled(true);
        tvCountDown.setText("发送验证码");
    }

    @Override
    public void showNewVersion(String desc, final String url, boolean forcedUpgrade) {
        FmDlgNewVersion fm = FmDlgNewVersion.newInstance(desc, forcedUpgrade);
        fm.setOkListener(new OnClickDlgListener() {

            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // The host activity is finished after the browser is launched, so taking the
                // upgrade leaves registration.
                getActivity().finish();

            }
        });
        fm.show(getFragmentManager(), fm.getClass().getName());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCounter != null) mCounter.destroy();
    }

    @Override
    public void showBanner(BannerBean banner) {
        // This step has no banner and never asks the present for one.
    }

    @Override
    public void startCounter(boolean isSound) {
        // Ticks go to onTimeRun and the end to onTimeStop, which enables resend again.
        if (mCounter != null) mCounter.destroy();
        // Counts down from 60, and each tick's value is passed to onTimeRun for the label.
        mCounter = new TimeCounter(60L, TimeCounter.Type.DOWN, new TimeCounter.Listener() {
            @Override
            public void onCount(long secs) {
                onTimeRun(secs);
            }

            @Override
            public void onStop() {
                onTimeStop();
            }
        });
        // Disabled at once, so resend cannot be tapped before the first tick arrives.
        tvCountDown.setEnabled(false);
        mCounter.startCounter();
    }

    @Override
    public void showSoundPhone(String phone) {
        // Only shows a toast naming the number that will call; the counter and resend control are
        // not touched here.
        showToast("语音验证码将由 " + phone + " 来电告知,请注意接听");
    }

    @Override
    public void sendAuthFail(boolean isSound) {
        // The code was not sent, so resend is offered again at once.
        onTimeStop();
    }

    @Override
    public void navToNameAuth() {
        getActivity().finish();
        SinaOptActivity.navToFmNameAuth(getActivity(), SinaOptActivity.EXTRA_FROM_REG_1);
    }
}
