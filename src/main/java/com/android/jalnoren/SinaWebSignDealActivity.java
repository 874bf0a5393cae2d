/*
 * Screen for signing the withholding agreement. It supplies the sign-deal marker and its own
 * presenter to the shared web base, and on success it posts SIGN_DEAL and closes. It sets no
 * "money" extra, so the presenter receives "0".
 */
package com.android.jalnoren;

import com.zenbeno.contract.SinaCheckStandContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.SinaNotifyBean;
import com.zenbeno.model.bean.SinaOptBean;

import org.greenrobot.eventbus.EventBus;

public class SinaWebSignDealActivity extends SinaWebAbsActivity {
    @Override
    protected String getReturnUrl() {
        return RETURN_URL_SIGN_DEAL;
    }

    @Override
    protected String getAppTitle() {
        return "签署代扣款协议";
    }

    @Override
    public void notifySucceed(SinaOptBean opt, SinaNotifyBean bean) {
        // Uses SIGN_DEAL, the same type the password screen posts when authorize status is "Y".
        EventBus.getDefault().post(new Event.SinaOpt(Event.SinaOpt.SIGN_DEAL, opt));
        finish();
    }

    @Override
    protected SinaCheckStandContract.SinaWebAbsPresent createPresent() {
        return new SinaCheckStandContract.SinaWebSignDealPresent();
    }

}
