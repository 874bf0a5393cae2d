/*
 * Walks the user through a two-step account upgrade: setting a payment password and then signing
 * an agreement. The step to show comes from the "step" extra. Step 2 marks step 1 as done and
 * enables only the second button. Each step button closes this screen and opens the matching
 * SinaOptActivity flow, tagged as coming from here.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;

public class AccountUpdateActivity extends BaseActivity {

    public static final int STEP_SINA_PASSWORD = 1;
    public static final int STEP_SINA_SIGN_DEAL = 2;

    private ImageView ivStep1;
    private ImageView ivStep2;
    private TextView btnStep1;
    private TextView btnStep2;

    private View btnCancel;
    private View back;

    /**
     * step must be STEP_SINA_PASSWORD or STEP_SINA_SIGN_DEAL; any other value leaves the layout as
     * it is inflated.
     */
    public static void navTothis(Context c, int step) {
        Intent i = new Intent(c, AccountUpdateActivity.class);
        i.putExtra("step", step);
        c.startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_update;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        ivStep1 = ((ImageView) F(R.id.ivStep1));
        ivStep2 = ((ImageView) F(R.id.ivStep2));
        btnStep1 = ((TextView) F(R.id.btnStep1));
        btnStep2 = ((TextView) F(R.id.btnStep2));
        btnCancel = F(R.id.btnCancel);
        back = F(R.id.back);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnStep1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so this context is still valid for starting
                // the next activity on the following line.
                finish();
                SinaOptActivity.navToPayPassword(AccountUpdateActivity.this, "extra_from_account_update");
            }
        });

        btnStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SinaOptActivity.navToSignDeal(AccountUpdateActivity.this, "extra_from_account_update");
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // A missing extra defaults to step 1. Step 1 keeps the inflated layout, so that layout is
        // assumed to show the first step as active.
        int step = getIntent().getIntExtra("step", STEP_SINA_PASSWORD);
        switch (step) {
            case STEP_SINA_PASSWORD:
                break;
            case STEP_SINA_SIGN_DEAL:
                ivStep1.setImageResource(R.drawable.account_update1_gray);
                ivStep2.setImageResource(R.drawable.account_update2_normal);
                btnStep1.setBackgroundResource(R.drawable.btn_account_update_disable);
                btnStep1.setText("已完成");
                btnStep2.setBackgroundResource(R.drawable.btn_account_update_enable);
                btnStep2.setEnabled(true);
                // After this only btnStep2 responds, so step 1 cannot be repeated from this
                // screen.
                btnStep1.setEnabled(false);
                break;
        }
    }
}
