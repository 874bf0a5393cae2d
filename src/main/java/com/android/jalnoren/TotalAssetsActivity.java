/*
 * Displays the user's asset breakdown as a ring chart plus text amounts: account balance, lending,
 * onion balance, locked amount and total. The data comes either as a serialized bean in the
 * launching intent or from an OwnerDataContract presenter. Both paths end in refreshUi, which
 * formats the texts and builds the chart through generatePieData. The presenter is created in
 * onCreate and released in onDestroy.
 */
package com.android.jalnoren;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.zenbeno.contract.OwnerDataContract;
import com.zenbeno.model.bean.OwnerDataBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class TotalAssetsActivity extends BaseActivity implements OwnerDataContract.View {
    public static final String PARAM_OWNER_DATA = "PARAM_OWNER_DATA";
    private PieChartView mChart;
    public static final int COLOR_CYAN = Color.parseColor("#2bcbb5");       // 账户余额
    public static final int COLOR_BLUE = Color.parseColor("#f98962");       // 我的出借
    public static final int COLOR_PURPLE = Color.parseColor("#7485ce");     // 洋葱余额
    public static final int COLOR_LOCKED = Color.parseColor("#68bcf0");     // 锁定中金额

    /**
     * Slice colors in the order generatePieData adds slices: balance, lending, onion, locked.
     */
    private int[] colors = {COLOR_CYAN, COLOR_BLUE, COLOR_PURPLE, COLOR_LOCKED};
    private TextView totalAssetsTv;                                         // 总资产
    private RelativeLayout accountBalanceLayout;                            // 账户余额布局
    private TextView accountBalanceTv;                                      // 账户余额
    private RelativeLayout investAmountLayout;                              // 我的出借
    private TextView myInvestAmountTv;                                      // 我的出借金额
    private RelativeLayout onionAmountLayout;                               // 洋葱余额布局
    private TextView onionAmountTv;                                         // 洋葱余额
    private TextView lockedMoneyTv;                                         // 锁定中金额
    private LinearLayout assetsLayout;

    private OwnerDataBean mOwnerData;                                       // 我的资产概览

    private OwnerDataContract.Present mPresent;
    /**
     * Groups thousands and keeps two decimals, e.g. 1234567.5 formats as "1,234,567.50".
     */
    DecimalFormat decimalFormatFinal = new DecimalFormat(",###,##0.00");
    /**
     * Groups thousands with no fraction digits; the onion amount is truncated to a long before
     * formatting, e.g. 12345.9 becomes "12,345".
     */
    DecimalFormat decimalFormatOnionFinal = new DecimalFormat(",###,###");

    @Override
    protected void onCreate(Bundle savedInstanceSta) {
        // The presenter is created and attached to this view before the base class setup runs, so
        // it exists from then until onDestroy.
        mPresent = new OwnerDataContract.Present();
        mPresent.onCreate(this);
        super.onCreate(savedInstanceSta);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_property_total;
    }

    @Override
    protected void initViews(View view) {
        Appbar jzz_appbar = (Appbar) F(R.id.appbar);

        totalAssetsTv = (TextView) findViewById(R.id.tv_total_assets); //总资产
        myInvestAmountTv = (TextView) findViewById(R.id.tv_invest_amount);
        accountBalanceTv = (TextView) findViewById(R.id.tv_account_balance);
        onionAmountTv = (TextView) findViewById(R.id.tv_onion_amount);
        lockedMoneyTv = (TextView) F(R.id.tv_locked_money);
        assetsLayout = (LinearLayout) findViewById(R.id.layout_assets);
        accountBalanceLayout = (RelativeLayout) findViewById(R.id.layout_account_balance);
        investAmountLayout = (RelativeLayout) findViewById(R.id.layout_invest_amount);
        onionAmountLayout = (RelativeLayout) findViewById(R.id.layout_onion_amount);
        mChart = (PieChartView) findViewById(R.id.pieChart);

        jzz_appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            OwnerDataBean ownerData = (OwnerDataBean) bundle.getSerializable(PARAM_OWNER_DATA);
            if(ownerData != null){
                // The passed bean is used only once. It is removed from the intent so that later
                // resumes, such as returning from another screen, ask the presenter for fresh data
                // instead of showing the stale copy.
                bundle.putSerializable(PARAM_OWNER_DATA, null);
                getIntent().putExtras(bundle);
                refreshUi(ownerData);
                return;
            }
        }
        // No bean was passed or it was already used, so the presenter is asked for the owner data.
        mPresent.getOwnerData();
    }

    @Override
    public void refreshUi(OwnerDataBean data) {
        // A null bean leaves the screen unchanged.
        if (data != null) {
            mOwnerData = data;
            // The amounts arrive as strings and are parsed here. Only the total decides between
            // the detailed branch and the placeholder branch.
            Double dataAmountAll = Double.parseDouble(mOwnerData.getAmountAll());
            Float dataAmountBalance = Float.parseFloat(mOwnerData.getAmountBalance());  //账户余额
            Float dataAmountOnion = Float.parseFloat(mOwnerData.getAmountOnion());  //洋葱余额 100:1
            Float dataAmountWithdrawLock = Float.parseFloat(mOwnerData.getAmountWithdrawLock()); //锁定中

            mChart.setVisibility(View.VISIBLE);
            assetsLayout.setVisibility(View.VISIBLE);

            mChart.setChartRotationEnabled(false);
            mChart.setValueTouchEnabled(false);

            if (dataAmountAll > 0) {
                accountBalanceTv.setText(decimalFormatFinal.format(dataAmountBalance));
                myInvestAmountTv.setText(decimalFormatFinal.format(mOwnerData.getMyInvestMoney()));
                onionAmountTv.setText(decimalFormatOnionFinal.format(dataAmountOnion.longValue()));
                lockedMoneyTv.setText(decimalFormatFinal.format(dataAmountWithdrawLock));
                totalAssetsTv.setText(decimalFormatFinal.format(dataAmountAll));
                // The onion amount is divided by 100 for the chart only, following the 100:1 note
                // above, so 5000 onion gives a slice of 50 while the text still shows 5,000.
                mChart.setPieChartData(generatePieData(dataAmountBalance, (float) mOwnerData.getMyInvestMoney(), dataAmountOnion / 100, dataAmountWithdrawLock));
            } else {
                // With a zero or negative total, only the total text is reset. The other amount
                // texts keep whatever they showed before, and the chart shows four equal slices as
                // a placeholder.
                totalAssetsTv.setText("0.00");
                mChart.setPieChartData(generatePieData(1, 1, 1, 1));	//默认图
            }

        }
    }

    /**
     * 资产图表
     */
    private PieChartData generatePieData(float dataAmountBalance, float dataAmountDeposit, float dataAmountOnion, float dataAmountWithdrawLock) {
        //非零金额至少显示为前三项总和的1%
        float max = (dataAmountBalance + dataAmountDeposit + dataAmountOnion) * (float) 0.01;
        // Example: balance 1000, lending 9000, onion 0 and locked 5 give max 100. Locked rises to
        // 100, while onion stays 0 because zero amounts are never raised. The locked amount is not
        // part of the sum that sets max.
        if (dataAmountBalance > 0 && dataAmountBalance < max) {
            dataAmountBalance = max;
        }

        if (dataAmountDeposit > 0 && dataAmountDeposit < max) {
            dataAmountDeposit = max;
        }

        if (dataAmountOnion > 0 && dataAmountOnion < max) {
            dataAmountOnion = max;
        }

        if (dataAmountWithdrawLock > 0 && dataAmountWithdrawLock < max) {
            dataAmountWithdrawLock = max;
        }

        List<SliceValue> values = new ArrayList<SliceValue>();

        // Slices are added in the same order as the colors array, so each index picks its matching
        // color.
        SliceValue sliceValue = new SliceValue(dataAmountBalance, colors[0]);
        values.add(sliceValue);

        sliceValue = new SliceValue(dataAmountDeposit, colors[1]);
        values.add(sliceValue);

        sliceValue = new SliceValue(dataAmountOnion, colors[2]);
        values.add(sliceValue);

        sliceValue = new SliceValue(dataAmountWithdrawLock, colors[3]);
        values.add(sliceValue);


        // All labels are turned off; the chart is drawn as a ring with a center circle at 0.8
        // scale and a spacing of 1 between slices.
        PieChartData data = new PieChartData(values);
        data.setHasLabels(false);
        data.setHasLabelsOnlyForSelected(false);
        data.setHasLabelsOutside(false);
        data.setHasCenterCircle(true);//中心圆
        data.setCenterCircleScale(0.8f);//大小
        data.setSlicesSpacing(1);//间距
        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter and drops the reference, so mPresent must not be used after this
        // point.
        mPresent.onDestroy();
        mPresent = null;
    }

}
