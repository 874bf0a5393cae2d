/*
 * Hosts the password-reset flow in layout_content, starting with ForgetPwd1Fm. The back control
 * steps back through the fragment back stack, and closes the activity only when the stack is
 * empty.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalnoren.base.BaseActivity;

/**
 * 重置密码的Activity
 */
public class ForgetPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // On recreation the fragment manager restores the existing fragments, so adding
        // ForgetPwd1Fm again would stack a second copy.
        if (savedInstanceState != null) return;
        ForgetPwd1Fm forgetPwd1Fm=ForgetPwd1Fm.newInstance();
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_content,forgetPwd1Fm);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 后退：有回退栈时弹出上一步，否则关闭页面
     */
    @Override
    public void back(View view){
        // Step one is added without addToBackStack. With only step one shown the count is 0 and
        // the activity finishes; with step two shown it is 1, and popping returns to step one.
        if(getSupportFragmentManager().getBackStackEntryCount()!=0)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }

}
