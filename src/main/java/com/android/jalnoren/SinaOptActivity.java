/*
 * Hosts one of three authorization fragments in a single container, chosen when the screen is
 * launched. Each static nav method starts this activity with a "from" string and a "toWhich" code
 * of 1, 2 or 3. initDatas reads both back and replaces the container's fragment with FmSinaAuth1,
 * FmSinaAuth2 or FmSinaAuth3, handing the "from" string to that fragment's newInstance.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;

import com.jalnoren.base.BaseFmActivity;

public class SinaOptActivity extends BaseFmActivity {
    public static final int EXTRA_TO_FM1 = 1;
    public static final int EXTRA_TO_FM2 = 2;
    public static final int EXTRA_TO_FM3 = 3;
    /**
     * Candidate values for the "from" extra; this activity never compares against them and only
     * passes the string on to the chosen fragment.
     */
    public static final String EXTRA_FROM_REG_1 = "extra_from_reg";
    public static final String EXTRA_FROM_WITHDRAW = "extra_from_withdraw";
    public static final String EXTRA_FROM_RECHARGE = "extra_from_recharge";
    public static final String EXTRA_FROM_ONION_EXCHANGE = "extra_from_onion_exchange";
    public static final String EXTRA_FROM_LOGIN = "extra_from_login";
    public static final String EXTRA_FROM_NEW_TASK_1 = "extra_from_new_task";
    public static final String EXTRA_FROM_ACCOUNT_UPDATE = "extra_from_account_update";
    public static final String EXTRA_FROM_ONLY_NAM_AUTH = "EXTRA_FROM_ONLY_NAM_AUTH";
    /**
     * The three nav methods differ only in the toWhich code they put, and callers may pass any
     * string as spareFrom.
     */
    public static void navToFmNameAuth(Context c,String spareFrom){
        Intent i = new Intent(c, SinaOptActivity.class);
        i.putExtra("from",spareFrom);
        i.putExtra("toWhich",EXTRA_TO_FM1);
        c.startActivity(i);
    }
    public static void navToPayPassword(Context c,String spareFrom){
        Intent i = new Intent(c, SinaOptActivity.class);
        i.putExtra("from",spareFrom);
        i.putExtra("toWhich",EXTRA_TO_FM2);
        c.startActivity(i);
    }

    public static void navToSignDeal(Context c,String spareFrom){
        Intent i = new Intent(c, SinaOptActivity.class);
        i.putExtra("from",spareFrom);
        i.putExtra("toWhich",EXTRA_TO_FM3);
        c.startActivity(i);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_fm_container;
    }
    @Override protected int getFmCanId() {
        return R.id.container;
    }
    @Override protected void initDatas() {
        super.initDatas();
        Intent intent = getIntent();
        // A missing "toWhich" falls back to 1, so the first fragment shows; any value other than
        // 1, 2 or 3 matches no case and no fragment is placed.
        int to = intent.getIntExtra("toWhich", EXTRA_TO_FM1);
        String from = intent.getStringExtra("from");
        switch (to){
            case EXTRA_TO_FM1:
                replaceFragment(FmSinaAuth1.newInstance(from));
                break;
            case EXTRA_TO_FM2:
                replaceFragment(FmSinaAuth2.newInstance(from));
                break;
            case EXTRA_TO_FM3:
                replaceFragment(FmSinaAuth3.newInstance(from));
                break;
        }
    }
}
