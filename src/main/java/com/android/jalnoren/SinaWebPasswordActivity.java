package com.android.jalnoren;

import com.zenbeno.contract.SinaCheckStandContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.SinaNotifyBean;
import com.zenbeno.model.bean.SinaOptBean;

import org.greenrobot.eventbus.EventBus;

public class SinaWebPasswordActivity extends SinaWebAbsActivity {

    @Override
    protected String getReturnUrl() {
        return RETURN_URL_PAY_PASSWORD;
    }

    @Override
    protected String getAppTitle() {
        return "设置支付密码";
    }

    @Override
    public void notifySucceed(SinaOptBean opt, SinaNotifyBean bean) {
        // Authorize status is checked first, so when both are "Y" only SIGN_DEAL is posted; when
        // neither is, nothing is posted but the screen still closes.
        if (bean.getAuthorizeStatus().equalsIgnoreCase("Y")) {
            EventBus.getDefault().post(new Event.SinaOpt(Event.SinaOpt.SIGN_DEAL, opt));

        } else if (bean.getPayPassStatus().equalsIgnoreCase("Y")) {
            EventBus.getDefault().post(new Event.SinaOpt(Event.SinaOpt.PASSWORD, opt));
        }
        finish();
    }

    @Override
    protected SinaCheckStandContract.SinaWebAbsPresent createPresent() {
        return new SinaCheckStandContract.SinaWebPasswordPresent();
    }

}
