/*
 * Change-bank-card screen that gives the shared web base the changeCard marker, the cashier title
 * and its own presenter.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;

import com.zenbeno.contract.SinaCheckStandContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.SinaNotifyBean;
import com.zenbeno.model.bean.SinaOptBean;
import com.zenbeno.util.L;

import org.greenrobot.eventbus.EventBus;

/**
 * Change-bank-card checkout; success is posted as SinaOpt CHANGECARD.
 */
public class SinaWebChangeBankCardActivity extends SinaWebAbsActivity {
    /**
     * No "money" extra is set, so the base sends the default amount "0" to the presenter.
     */
    public static void navTothis(Context c) {
        Intent i = new Intent(c, SinaWebChangeBankCardActivity.class);
        c.startActivity(i);
    }

    @Override
    protected String getReturnUrl() {
        return RETURN_URL_CHANGECARD;
    }

    @Override
    protected String getAppTitle() {
        return "收银台";
    }

    @Override
    protected SinaCheckStandContract.SinaWebAbsPresent createPresent() {
        return new SinaCheckStandContract.SinaWebChangeCardPresent();
    }

    @Override
    public void notifySucceed(SinaOptBean opt, SinaNotifyBean bean) {
        L.d("shy===================shy");
        // Subscribers tell the outcome apart by this type code; CHANGECARD is posted only here.
        EventBus.getDefault().post(new Event.SinaOpt(Event.SinaOpt.CHANGECARD, opt));
        finish();
    }

}
