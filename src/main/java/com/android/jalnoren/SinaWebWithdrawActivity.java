/*
 * Withdraw checkout screen that carries an amount into the shared web flow and posts WITHDRAW on
 * success.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;

import com.zenbeno.contract.SinaCheckStandContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.SinaNotifyBean;
import com.zenbeno.model.bean.SinaOptBean;

import org.greenrobot.eventbus.EventBus;

public class SinaWebWithdrawActivity extends SinaWebAbsActivity {

    public static void navTothis(Context c, String money) {
        // Unlike the recharge screen, which clears the owner cache after success, this one clears
        // it before the checkout even opens.
        OwnerModel.getInstance().clearOwnerDataCache();;
        Intent i = new Intent(c, SinaWebWithdrawActivity.class);
        i.putExtra("money", money);
        c.startActivity(i);
    }

    @Override protected String getReturnUrl() {
        return RETURN_URL_WITHDRAW;
    }

    @Override protected String getAppTitle() {
        return "收银台";
    }

    @Override public void notifySucceed(SinaOptBean opt, SinaNotifyBean bean) {
        EventBus.getDefault().post(new Event.SinaOpt(Event.SinaOpt.WITHDRAW, opt));
        finish();
    }

    @Override protected SinaCheckStandContract.SinaWebAbsPresent createPresent() {
        return new SinaCheckStandContract.SinaWebWithdrawPresent();
    }

}
