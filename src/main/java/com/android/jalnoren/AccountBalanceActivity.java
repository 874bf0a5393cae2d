/*
 * Shows the user's account balance and queued amount, and links to the plan explanation, the queue
 * details, withdrawal and recharge. Data comes from an OwnerDataBean passed in the extras, or, if
 * none is passed, from the presenter, which answers through refreshUi. The last bean shown is kept
 * so it can be handed on to the withdrawal screen. An EventBus event that returns to the account
 * tab closes this screen.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.contract.OwnerDataContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.OwnerDataBean;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener, OwnerDataContract.View {

    /**
     * Bundle key used both to receive the owner data and to forward it to WithdrawCashActivity.
     */
    public static final String PARAM_OWNER_DATA = "PARAM_OWNER_DATA";

    private TextView accountBalanceTv;
    private TextView queueMoneyTv;

    /**
     * Last bean passed to refreshUi. It is null until the first data arrives, and the withdraw
     * button forwards whatever it holds at click time.
     */
    private OwnerDataBean mOwnerData;

    private OwnerDataContract.Present mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built and attached before super.onCreate, so it is already set if the base class's
        // creation path reaches initDatas, which calls mPresent.getOwnerData().
        mPresent = new OwnerDataContract.Present();
        mPresent.onCreate(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_balance;
    }

    @Override
    protected void initViews(View v) {

        accountBalanceTv = (TextView) findViewById(R.id.tv_account_balance);
        queueMoneyTv = (TextView) findViewById(R.id.tv_queue_money);
        TextView increasePlanTv = (TextView) findViewById(R.id.tv_income_increase_plan);
        RelativeLayout queueMoneyLayout = (RelativeLayout) findViewById(R.id.layout_queue);
        Button withDrawBtn = (Button) findViewById(R.id.btn_withdraw);
        Button rechargeBtn = (Button) findViewById(R.id.btn_recharge);

        increasePlanTv.setOnClickListener(this);
        queueMoneyLayout.setOnClickListener(this);
        withDrawBtn.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);

    }

    @Override
    protected void initDatas() {
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();

        // Data passed in by the caller is shown directly and the network request is skipped. Only
        // a missing bundle or a missing bean falls back to the presenter.
        if (bundle != null) {
            OwnerDataBean ownerDataBean = (OwnerDataBean) bundle.getSerializable(PARAM_OWNER_DATA);
            if (ownerDataBean != null) {
                refreshUi(ownerDataBean);
                return;
            }
        }
        mPresent.getOwnerData();
    }

    @Override
    public void refreshUi(OwnerDataBean ownerDataBean) {
        if (ownerDataBean != null) {
            mOwnerData = ownerDataBean;
            // Both amounts arrive as strings and must parse as decimals, or the BigDecimal
            // constructor throws.
            BigDecimal balanceMoney = new BigDecimal(ownerDataBean.getAmountBalance());
            BigDecimal queueMoney = new BigDecimal(ownerDataBean.getAmountQueue());
            // The headline figure is balance plus queue. For example, "100.50" + "20" gives
            // 120.50, which FORMAT_MONEY_COMMON then formats; the queue line shows its raw string
            // unchanged.
            BigDecimal accountBalance = balanceMoney.add(queueMoney);

            String queueMoneyStr = ownerDataBean.getAmountQueue();

            accountBalanceTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(accountBalance));
            queueMoneyTv.setText(queueMoneyStr);

        }
    }

    @Override
    public void onClick(View v) {

        // One bundle serves every branch. Recharge receives it empty, and the queue layout does
        // not use it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_income_increase_plan:
                bundle.putString("title", "收益增值计划说明");
                bundle.putString("url", AlaApplication.PROFIT_INCREASE_PLAIN);
                MobclickAgent.onEvent(this,"click_26");
                openActivity(WebActivity.class, bundle);
                break;
            case R.id.layout_queue:
                startActivity(new Intent(this, QueueMoneyDetaiActivity.class));
                break;
            case R.id.btn_withdraw:
                MobclickAgent.onEvent(this,"click_27");
                bundle.putSerializable(PARAM_OWNER_DATA, mOwnerData);
                openActivity(WithdrawCashActivity.class, bundle);
                break;
            case R.id.btn_recharge:
                openActivity(RechargeActivity.class, bundle);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToAccountHome(Event.GoToAccountTab opt) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The presenter is detached and cleared after the EventBus unregister, so later presenter
        // callbacks have no view to reach.
        mPresent.onDestroy();
        mPresent = null;
    }


}
