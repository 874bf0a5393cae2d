/*
 * Success screen opened by Change2FixedActivity after a transfer. initDatas reads the amount
 * string and the product from the intent extras and writes the success message. The button posts a
 * GoToFixedAccount event with that product on the default EventBus and then closes the screen. The
 * back key is consumed, so it does not close the screen.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.ProductConfigBean;

import org.greenrobot.eventbus.EventBus;

public class Change2FixedResultActivity extends BaseActivity {
    public static final String PARAM_MONEY = "PARAM_MONEY";
    public static final String PARAM_PRODUCT = "PARAM_PRODUCT";

    private TextView tvChangeMoney;
    private Button gotoFixedAccountBtn;
    private ProductConfigBean productBean;
    /**
     * The first %s gets the formatted amount and the second %s the product name.
     */
    private String moneyFormat = "成功转入%s元至您的%s，坐等收益吧！";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_2_fixed_result;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        Appbar appbar = F(R.id.appbar);
        tvChangeMoney = F(R.id.tv_change_money);
        gotoFixedAccountBtn = F(R.id.btn_goto_fixed_account);

        gotoFixedAccountBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The event carries whatever product initDatas read from the extras.
                EventBus.getDefault().post(new Event.GoToFixedAccount(productBean));
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle){
            productBean = (ProductConfigBean) bundle.getSerializable(PARAM_PRODUCT);
            if (productBean != null) {
                String money = bundle.getString(PARAM_MONEY);
                // PARAM_MONEY must hold a numeric string whenever a product is present, because
                // Double.valueOf parses it; "1500" is formatted with FORMAT_MONEY_COMMON before it
                // is inserted.
                String info = String.format(moneyFormat, FormatUtil.FORMAT_MONEY_COMMON.format(Double.valueOf(money)), productBean.getProductName());
                tvChangeMoney.setText(info);
                gotoFixedAccountBtn.setText("查看我的投资");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; any other key goes to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
