/*
 * Lets the user turn the gesture lock on or off and change it, using a switch whose state follows
 * the app-wide gesture flag each time the screen resumes. Turning the lock off and changing it
 * both require the login password: a dialog collects it, the presenter checks it, and
 * showAuthPassword or authPasswordFail finish the action. isCloseProtect records which of the two
 * actions the pending check belongs to. When reached from registration, the back arrow and the
 * back key are disabled and a skip button leads to the main screen instead.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgCall;
import com.android.jalnoren.dialog.FmDlgInput;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.zenbeno.contract.AuthPasswordContract;
import com.zenbeno.model.bean.AuthPasswordBean;

public class AccountProtectActivity extends BasePresentActivity<AuthPasswordContract.Present,AuthPasswordContract.View> implements View.OnClickListener,AuthPasswordContract.View {

    public static final String PARAM_IS_FROM_REGISTER = "PARAM_IS_FROM_REGISTER";//是否从注册进入

    private boolean isFromeRegister = false;//是否从注册进入此页面
    /**
     * Set before each password dialog: true means the check is for turning the lock off, false
     * means it is for changing the gesture. The result callbacks read it to decide what to do.
     */
    private boolean isCloseProtect = false;//是否为关闭手势密码

    private Appbar appbar;
    private Switch mSwitch;
    private View deviderView;
    private View layoutModify;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_protect;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = ((Appbar) F(R.id.appbar));
        mSwitch = (Switch) F(R.id.sw_gesture);
        deviderView = F(R.id.view_devider);
        layoutModify = F(R.id.layout_modify);

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // onResume and the failure paths also call setChecked, which runs this listener.
                // Setting the switch to true while the lock is already open matches neither
                // branch, and setting it to false while the lock is closed reaches showPswDialog,
                // which then shows nothing.
                if (!isChecked) {
                    isCloseProtect = true;
                    showPswDialog();
                } else if (!AlaApplication.getInstance().isGestureOpen()) {
                    Intent intent = new Intent(AccountProtectActivity.this, GestureEditActivity.class);
                    // Request code 100. A RESULT_OK from the gesture setup is handled in
                    // onActivityResult.
                    startActivityForResult(intent, 100);
                }
            }
        });
        layoutModify.setOnClickListener(this);

    }

    @Override
    protected void initDatas() {
        super.initDatas();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromeRegister = bundle.getBoolean(PARAM_IS_FROM_REGISTER, false);
        }

        //从注册进入此页面
        if (isFromeRegister) {
            appbar.setLeftVisiable(View.GONE);
            appbar.setRightText("跳过");
            appbar.setRightVisialbe(View.VISIBLE);
            appbar.setClickRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSkipDialog();
                }
            });
        }
    }


    @Override
    protected AuthPasswordContract.Present createPresent() {
        // The presenter is keyed by this activity's class name.
        return new AuthPasswordContract.Present(AccountProtectActivity.class.getName());
    }

    @Override
    protected AuthPasswordContract.View getPresentView() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncing on every resume undoes a switch change whose gesture setup was abandoned. The
        // modify row is shown only while the lock is open.
        mSwitch.setChecked(AlaApplication.getInstance().isGestureOpen());

        if (AlaApplication.getInstance().isGestureOpen()) {
            deviderView.setVisibility(View.VISIBLE);
            layoutModify.setVisibility(View.VISIBLE);
        } else {
            deviderView.setVisibility(View.GONE);
            layoutModify.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. A successful gesture setup sends the user to MainActivity
        // and closes this screen.
        if (resultCode == RESULT_OK) {
            //设置手势密码步骤通过后进入首页
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_modify://修改手势密码
                isCloseProtect = false;
                showPswDialog();
                break;
        }
    }

    /**
     * 显示密码输入框
     */
    private void showPswDialog() {
        String userName = AlaApplication.getInstance().getUserName();
        // Nothing is shown unless a user name exists and the lock is currently open.
        if (!TextUtils.isEmpty(userName) && AlaApplication.getInstance().isGestureOpen()) {
            FmDlgInput fm = new FmDlgInput();
            fm.setCancelable(false);
            fm.setClickCancel(new OnClickDlgListener() {
                @Override
                public void onClick(View v, DialogFragment fm) {
                    // Cancelling an off request puts the switch back to on. Cancelling a change
                    // request leaves the switch alone.
                    if (isCloseProtect) {
                        mSwitch.setChecked(true);
                    }
                }
            });
            fm.setPasswordListener(new FmDlgInput.PasswordListener() {
                @Override
                public void onGetPassword(String password) {
                    // The entered password goes to the presenter, which answers through
                    // showAuthPassword or authPasswordFail.
                    mPresent.authPassword(password);
                }
            });
            FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
        }
    }

    private void showSkipDialog() {
        View callingContent = LayoutInflater.from(AccountProtectActivity.this).inflate(R.layout.skip_set_gesture_dialog, null);
        FmDlgCall.Builder builder = new FmDlgCall.Builder();
        builder.setMiddleButton("好的");

        FmDlgCall fm = FmDlgCall.newInstance(builder);
        fm.setClickMiddle(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                // Skipping leaves the gesture lock unset and goes straight to the main screen.
                startActivity(new Intent(AccountProtectActivity.this, MainActivity.class));
                finish();
                fm.dismiss();
            }
        });
        fm.setContent(callingContent);
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so a user coming from registration can leave only
        // through the skip dialog or by finishing gesture setup.
        if (KeyEvent.KEYCODE_BACK == keyCode && isFromeRegister) {//从注册进来，屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showAuthPassword(AuthPasswordBean bean) {
        // A type of 0 is the accepted branch. Any other type shows the bean's message and, for an
        // off request, turns the switch back on.
        if(bean.getType()==0){
            if (isCloseProtect) {
                deviderView.setVisibility(View.GONE);
                layoutModify.setVisibility(View.GONE);
                // Clears the app-wide flag, so the next onResume keeps the switch off.
                AlaApplication.getInstance().setGestureOpen(false);
            } else {
                // This launch is not for a result, so finishing the gesture editor does not
                // trigger the MainActivity hop in onActivityResult.
                startActivity(new Intent(this, GestureEditActivity.class));
            }
        }else {
            showToast(bean.getMessage());
            if(isCloseProtect){
                mSwitch.setChecked(true);
            }
        }

    }

    @Override
    public void authPasswordFail() {
        if(isCloseProtect){
            mSwitch.setChecked(true);
        }
    }
}
