/*
 * Recharge checkout screen: the caller's amount travels as the "money" extra into the shared web
 * flow, and on success a RECHARGE event is posted before the screen closes.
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

public class SinaWebRechargeActivity extends SinaWebAbsActivity {
    /**
     * money is passed to the presenter as the same string; any value put here replaces the "0"
     * default, because the base only checks hasExtra.
     */
    public static void navTothis(Context c, String money) {
        Intent i = new Intent(c, SinaWebRechargeActivity.class);
        i.putExtra("money", money);
        c.startActivity(i);
    }

    @Override
    protected String getReturnUrl() {
        return RETURN_URL_RECHARGE;
    }

    @Override
    protected String getAppTitle() {
        return "收银台";
    }

    @Override
    public void notifySucceed(SinaOptBean opt, SinaNotifyBean bean) {
        // The cached owner data is cleared so the new balance is fetched again.
        EventBus.getDefault().post(new Event.SinaOpt(Event.SinaOpt.RECHARGE, opt));
        OwnerModel.getInstance().clearOwnerDataCache();;
        finish();
    }

    @Override
    protected SinaCheckStandContract.SinaWebAbsPresent createPresent() {
        return new SinaCheckStandContract.SinaWebRechargePresent();
    }

}
