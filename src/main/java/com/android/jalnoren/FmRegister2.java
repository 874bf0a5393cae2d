/*
 * A registration step fragment where the user enters the code sent to a phone number, sets a
 * password and may add an invite code. The phone number comes in through the arguments that
 * newInstance sets. initViews wires the views and listeners, and initData reads the number,
 * requests the first code and loads the banner. The presenter reports back through the Step2View
 * methods, such as starting the resend counter, showing a failed send, showing a fresher banner or
 * moving on to name authentication once registration succeeds. The register button is enabled only
 * while both the code and the password are non-empty.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.dialog.FmDlgCall;
import com.android.jalnoren.dialog.FmDlgNewVersion;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.GraphicalUtil;
import com.android.jalnoren.utils.IntentUtil;
import com.android.jalnoren.utils.RegularUtil;
import com.android.jalnoren.view.VAuthCode;
import com.zenbeno.contract.RegisterContract;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.bean.BannerBean;

/*
填写验证码
 */
public class FmRegister2 extends FmBasePresent<RegisterContract.Step2Present, RegisterContract.Step2View>
        implements RegisterContract.Step2View, TextWatcher, View.OnClickListener {

    /**
     * Argument key: newInstance stores the phone number under it and initData reads it back.
     */
    public static final String PARAM_PHONE_NUM = "PARAM_PHONE_NUM";
    private View ivBack;
    private View registerBtn;
    private EditText edtInvite;
    private View vCustomServer;
    /**
     * True while the password is masked; showPasswordMask flips it, so the first tap reveals the
     * text.
     */
    private boolean passWordEncrypt = true;
    private ImageView ivPassword;
    private EditText edtPassword;
    private ImageView bannerIv;
    private VAuthCode vAuth;
    /**
     * Key listener reused on every mask toggle so that input stays limited to mDigits.
     */
    private DigitsListener mDigitListener;
    /**
     * Characters a password may be typed with, loaded from resources in initViews.
     */
    private String mDigits;
    private String phoneNum;

    /**
     * Passes the phone number through fragment arguments rather than a field, so it is kept if the
     * fragment is recreated.
     */
    public static FmRegister2 newInstance(String phoneNum) {
        FmRegister2 fm = new FmRegister2();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_PHONE_NUM, phoneNum);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_register26_2;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        ivBack = F(R.id.ivBack);
        edtInvite = F(R.id.edtInvite);
        edtPassword = F(R.id.edtPassword);
        registerBtn = F(R.id.btn_register);
        ivPassword = F(R.id.ivPassword);
        bannerIv = F(R.id.iv_banner);
        vAuth = F(R.id.vAuth);
        // The send button starts disabled here because initData requests the first code itself.
        vAuth.disableSendMsgBtn();
        vCustomServer = F(R.id.ivCustomServer);

        GraphicalUtil.calcTop(bannerIv, 1.71428571);
        ivBack.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        vCustomServer.setOnClickListener(this);
        ivPassword.setOnClickListener(this);
        // Both the password field and the auth code input are watched, so a change to either
        // rechecks the register button.
        edtPassword.addTextChangedListener(this);
        // Both the password field and the code input report to afterTextChanged.
        vAuth.addAuthChangeListener(this);

        mDigits = getResources().getString(R.string.passwrod_char);
        mDigitListener = new DigitsListener();
        // Both callbacks read phoneNum when tapped, so they use the number that initData stored.
        vAuth.setmAuthListener(new VAuthCode.AuthListener() {
            @Override
            public void onSendMsg() {
                mPresent.sendAuth(phoneNum);
            }

            @Override
            public void onSendVoice() {
                mPresent.getVoiceAuth(phoneNum);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        phoneNum = getArguments().getString(PARAM_PHONE_NUM);
        // The first code is requested as soon as the step opens, without waiting for a tap.
        mPresent.sendAuth(phoneNum);

        // Shows the banner image cached by the last showBanner, with the bundled drawable as
        // placeholder and error image, before asking the presenter for a fresh one.
        ImageLoad.getInstance().load(AlaApplication.getInstance().getRegisterBanner(),
                bannerIv, R.drawable.register_banner2, R.drawable.register_banner2);
        mPresent.getBanner("regist");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed on any change to either input. The password is trimmed, so "   " counts as
        // length 0 and keeps the button disabled.
        int length1 = vAuth.getAuth().length();
        int length2 = edtPassword.getText().toString().trim().length();
        if (length1 > 0 && length2 > 0) {
            registerBtn.setEnabled(true);
        } else {
            registerBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Routes every click registered in initViews by view id.
        int id = view.getId();
        if (id == R.id.iv_banner) {
            gotoH5();
        } else if (id == R.id.ivBack) {
            goBack();
        } else if (id == R.id.ivCustomServer) {
            showCallDialog();
        } else if (id == R.id.btn_register) {
            register();
        } else if (id == R.id.ivPassword) {
            showPasswordMask();
        }
    }

    @Override
    public void showBanner(BannerBean bannerBean) {
        ImageLoad.getInstance().load(bannerBean.getImage(), bannerIv, R.drawable.register_banner2,
                R.drawable.register_banner2);
        // The tag holds the banner's link, which gotoH5 reads when the banner is tapped.
        bannerIv.setTag(bannerBean.getUrl());
        // Cached so the next initData can show this image before the network answers.
        AlaApplication.getInstance().setRegisterBanner(bannerBean.getImage());
    }

    /**
     * Validates before calling the presenter: the trimmed password must be 6 to 20 characters
     * inclusive (5 gives the length toast, 21 too) and must pass RegularUtil.isPswFormat. The
     * invite code is sent trimmed and may be empty.
     */
    private void register() {
        String password = edtPassword.getText().toString().trim();
        String auchCode = vAuth.getAuth();
        if (password.length() < 6 || password.length() > 20) {
            showToast("密码需设置6~20位");
        } else if (!RegularUtil.isPswFormat(password)) {
            showToast("只可设置数字和字母");
        } else {
            mPresent.register(phoneNum, password, auchCode, edtInvite.getText().toString().trim());
        }
    }

    private void gotoH5() {
        String url = (String) bannerIv.getTag();
        // A null tag (no banner received yet) or a non-http link does nothing.
        if (url != null && url.startsWith("http")) {
            WebActivity.navToThis(getActivity(), url, "洋葱先生");
        }
    }

    private void goBack() {
        Activity a = getActivity();
        // Only a RegisterActivity host can step back, by removing this fragment.
        if (a != null && a instanceof RegisterActivity) {
            RegisterActivity ra = (RegisterActivity) a;
            ra.removeFragment();
        }
    }

    private void showPasswordMask() {
        // Plain text is the unmasked type; the password variation is added only when switching
        // back to masked.
        int type = InputType.TYPE_CLASS_TEXT;
        if (passWordEncrypt) {
            passWordEncrypt = false;
            ivPassword.setImageResource(R.drawable.login_inputbox_eye);
        } else {
            passWordEncrypt = true;
            ivPassword.setImageResource(R.drawable.login_inputbox_eyeclose);
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        edtPassword.setInputType(type);
        // keyListener也要返回新的inputType
        edtPassword.setKeyListener(mDigitListener.setType(type));
        // Puts the cursor back at the end of the text after the input type changes.
        edtPassword.setSelection(edtPassword.getText().toString().length());
    }

    @Override
    protected RegisterContract.Step2Present createPresent() {
        return new RegisterContract.Step2Present();
    }

    @Override
    protected RegisterContract.Step2View getPresentView() {
        return this;
    }

    @Override
    public void navToNameAuth() {
        // Closes the registration screen and opens name authentication, marking that the user came
        // from registration.
        getActivity().finish();
        SinaOptActivity.navToFmNameAuth(getActivity(), "extra_from_reg");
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
    public void showSoundPhone(String phone) {
        vAuth.setVoicePhone(phone);
    }

    @Override
    public void showNewVersion(String desc, final String url, boolean force) {
        FmDlgNewVersion fm = FmDlgNewVersion.newInstance(desc, force);
        fm.setOkListener(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                if (IntentUtil.isIntentEnable(getActivity(), it)) {
                    startActivity(it);
                } else {
                    showToast("您没有安装下载软件,无法更新洋葱先生");
                }
                getActivity().finish();
            }
        });
        FmDlgUtil.showFmDlg(getFragmentManager(), fm);
    }

    /**
     * Shows a dialog whose OK button opens the dialer with the service number filled in.
     * ACTION_DIAL does not place the call itself.
     */
    private void showCallDialog() {
        View callingContent = LayoutInflater.from(getActivity()).inflate(R.layout.calling_dialog, null);
        FmDlgCall.Builder builder = new FmDlgCall.Builder();
        builder.setOkButton("呼叫").setCancelButton("取消");
        FmDlgCall fm = FmDlgCall.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(intent);
                fm.dismiss();
            }
        });
        fm.setClickCancel(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
            }
        });
        fm.setContent(callingContent);
        FmDlgUtil.showFmDlg(getActivity().getSupportFragmentManager(), fm);
    }

    /**
     * Limits typed keys to mDigits while reporting the input type set by setType. TextView takes
     * its input type from the key listener, and DigitsKeyListener would otherwise report a number
     * type and undo the text or password type.
     */
    private class DigitsListener extends DigitsKeyListener {
        private int type;

        /**
         * Returns this so the call can be passed straight into setKeyListener.
         */
        public DigitsListener setType(int type) {
            this.type = type;
            return this;
        }

        @Override
        public int getInputType() {
            return type;
        }

        @Override
        protected char[] getAcceptedChars() {
            return mDigits.toCharArray();
        }

    }
}
