/*
 * Runs a login screen that keeps the login button enabled only while both the phone and password
 * fields hold text, and hands the trimmed credentials to the login present. The present calls back
 * through the LoginContract.View methods here to show a not-registered dialog or a new-version
 * dialog, or to move on to the main screen or one of the account setup screens; each of those
 * navigations finishes this activity. The phone field is prefilled from an intent extra or from
 * the stored user name, and a guest path skips login entirely.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgNewVersion;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.zenbeno.contract.LoginContract;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.BannerBean;

public class LoginActivity26 extends BasePresentActivity<LoginContract.LoginPresent,LoginContract.View> implements LoginContract.View,View.OnClickListener{

    EditText edtPhoneNum;//手机号
    EditText edtPassword;//用户密码

    Button btnLogin;

    private View vExit;
    private View vForget;
    private View vRegister;

    private View ivCustomServer;

    /**
     * Both flags start true and are updated only from the text watchers, so the button state
     * depends on the layout until the first text change.
     */
    private boolean isPhoneNumEmpty=true;
    private boolean isPasswordEmpty=true;


    public static void navTothis(Context c){
        navTothis(c,null);
    }

    public static void navTothis(Context c,String phoneNum){
        Intent intent = new Intent(c, LoginActivity26.class);
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TASK removes the
        // activities already in the task so login becomes its only screen.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A null or empty number adds no extra, so initDatas falls back to the stored user name.
        if(!TextUtils.isEmpty(phoneNum))
        {
            intent.putExtra("phoneNum",phoneNum);
        }
        c.startActivity(intent);
    }

    /**
     * Behaves exactly like navTothis with a number; nothing here is specific to exiting.
     */
    public static void navTothisExit(Context c,String phoneNum){
        navTothis(c,phoneNum);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login26;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        edtPhoneNum=(EditText)F(R.id.edtPhoneNum);
        edtPassword=(EditText)F(R.id.edtPassword);
        btnLogin=(Button)F(R.id.btnLogin);
        vExit=F(R.id.ivExit);
        vForget=F(R.id.tvForget);
        vRegister=F(R.id.tvRegister);
        ivCustomServer=F(R.id.ivCustomServer);

        btnLogin.setOnClickListener(this);
        vExit.setOnClickListener(this);
        vForget.setOnClickListener(this);
        vRegister.setOnClickListener(this);
        ivCustomServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity26.this, CallDialog.class);
                startActivity(intent);
            }
        });


        edtPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, so its length shows whether the field is empty
                // after this edit.
                isPhoneNumEmpty=s.length()>0?false:true;
                setLoginBtn();
                // Eleven or more characters counts as a complete number, and focus jumps to the
                // password field; this also fires when initDatas sets the text.
                if (s.length() >= 11) {
                    edtPhoneNum.clearFocus();
                    edtPassword.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPasswordEmpty=s.length()>0?false:true;
                setLoginBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        // setText fires the phone watcher, so a prefilled number updates isPhoneNumEmpty and may
        // move focus to the password field.
        if(getIntent().hasExtra("phoneNum")){
            String phoneNum=getIntent().getStringExtra("phoneNum");
            edtPhoneNum.setText(phoneNum);
        }else {
            String userName=AlaApplication.getInstance().getUserName();
            if(!TextUtils.isEmpty(userName))
            {
                edtPhoneNum.setText(userName);
            }
        }


    }

    @Override
    protected LoginContract.LoginPresent createPresent() {
        return new LoginContract.LoginPresent();
    }

    @Override
    protected LoginContract.View getPresentView() {
        return this;
    }

    /**
     * The button is enabled only when both flags are false; for example, a typed phone number with
     * an empty password keeps it disabled.
     */
    private void setLoginBtn(){
        if(isPasswordEmpty||isPhoneNumEmpty){
            btnLogin.setEnabled(false);
        }else {
            btnLogin.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ivExit:
                //游客模式,跳转主页面
                AlaApplication.getInstance().setUserStatus(OwnerModel.STATE_NOT_REGISTER);
                openActivity(MainActivity.class);
                finish();
                break;
            case R.id.btnLogin:
                // Both values are trimmed before they reach the present, which decides which view
                // callback follows.
                mPresent.clickLoginBtn(edtPhoneNum.getText().toString().trim(),edtPassword.getText().toString().trim());
                break;
            case R.id.tvRegister:
                navToRegister();
                break;
            case R.id.tvForget:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
        }
    }

    @Override
    public void showUnRegister() {
        FmDlgCommon.Builder builder=new FmDlgCommon.Builder();
        builder.setContent("你还没有注册喔,注册洋葱先生,放心趣理财吧");
        builder.setOkButton("去注册").setCancelButton("取消");
        FmDlgCommon fm=FmDlgCommon.newInstance(builder);
        // Only the OK button gets a listener; no cancel listener is set here.
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                navToRegister();
            }
        });
        fm.show(getSupportFragmentManager(),fm.getClass().getName());
    }

    private void navToRegister(){
        // The phone text is passed untrimmed, unlike on login, and this screen finishes so that
        // going back does not return to it.
        RegisterActivity26.navTothis(this,edtPhoneNum.getText().toString().toString());
        finish();
    }

    @Override
    public void showNewVersion(String desc,final String url, boolean force) {
        // force is handed to the dialog. The OK path below opens the url with ACTION_VIEW and
        // closes this screen.
        FmDlgNewVersion fm= FmDlgNewVersion.newInstance(desc,force);
        fm.setOkListener(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                finish();
            }
        });
        fm.show(getSupportFragmentManager(),fm.getClass().getName());
    }

    @Override
    public void navToMain() {
        // Clears the seen-mission flag before the main screen starts, so every successful login
        // leaves it false.
        AlaApplication.getInstance().setIsSeenMission(false);
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showBanner(BannerBean bean) {
        // This screen shows no banner and never asks the present for one.
    }

    @Override
    public void navToNameAuth() {
        // Each setup step passes EXTRA_FROM_LOGIN to the opened screen and then finishes this one.
        SinaOptActivity.navToFmNameAuth(this, SinaOptActivity.EXTRA_FROM_LOGIN);
        finish();
    }

    @Override
    public void navToSinaPassword() {
        SinaOptActivity.navToPayPassword(this, SinaOptActivity.EXTRA_FROM_LOGIN);
        finish();
    }

    @Override
    public void navToSinaSignDeal() {
        SinaOptActivity.navToSignDeal(this, SinaOptActivity.EXTRA_FROM_LOGIN);
        finish();
    }
}
