/*
 * Hosts the two-step phone change as a fragment container. initDatas pushes ChangePhone1Fm into
 * the container, and step one later pushes ChangePhone2Fm through addFragment. The app bar's back
 * arrow pops the top step with removeFragment.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseFmActivity;

/**
 * 更换手机号
 *
 */

public class ChangePhoneActivity extends BaseFmActivity  {

    private Appbar appbar;

    /**
     * The extra is written only for a non-empty number; otherwise initDatas finds none and step
     * one receives null.
     */
    public static void navTothis(Context c, String phoneNum){
        Intent intent = new Intent(c,ChangePhoneActivity.class);
        if(!TextUtils.isEmpty(phoneNum)){
            intent.putExtra("phoneNum",phoneNum);
        }
        c.startActivity(intent);
    }
    public static void navTothis(Context c){
        navTothis(c,null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        appbar = F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the current step instead of finishing the activity directly.
                removeFragment();
            }
        });

    }

    @Override
    protected void initDatas() {
        super.initDatas();
        String phoneNum = null;
        if(getIntent().hasExtra("phoneNum")){
            phoneNum = getIntent().getStringExtra("phoneNum");
        }
        ChangePhone1Fm fm = ChangePhone1Fm.newInstance(phoneNum);
        addFragment(fm);
    }


    @Override
    protected int getFmCanId() {
        // Id of the container view where BaseFmActivity places the fragments added here.
        return R.id.container;
    }
}
