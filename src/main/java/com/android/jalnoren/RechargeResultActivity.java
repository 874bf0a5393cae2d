/*
 * Shows the outcome of a recharge from a SinaInvestStatusBean passed in the extras under "status".
 * Status "1" shows a success icon with the amount credited, "0" shows a pending icon with a
 * waiting message, and any other status leaves the layout's defaults. The owner data cache is
 * cleared before the presenter is asked for owner data, whose reply arrives in refreshUi and shows
 * the balance with the amount coloured. The invest button posts GoToDingQiTab and closes the
 * screen.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.utils.GraphicalUtil;
import com.zenbeno.contract.OwnerDataContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.SinaInvestStatusBean;

import org.greenrobot.eventbus.EventBus;

public class RechargeResultActivity extends BasePresentActivity<OwnerDataContract.Present, OwnerDataContract.View> implements View.OnClickListener, OwnerDataContract.View{
    private TextView tvBalance;
    private TextView tvRechargeMoney;
    private ImageView imgStatus;
    private TextView tvRechargeStatus;
    private ImageView imgProcess;
    private Appbar appbar;

    public static final String PARAM_INVEST_STATUS="PARAM_INVEST_STATUS";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_result;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        appbar=F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgProcess=F(R.id.iv_process);
        imgStatus=F(R.id.img_status);
        tvRechargeMoney=F(R.id.tv_recharge_money);
        tvBalance=F(R.id.tv_account_balance);
        tvRechargeStatus=F(R.id.tvRechargeStatus);
        Button gotoInvestBtn=F(R.id.btn_goto_invest);
        gotoInvestBtn.setOnClickListener(this);
        GraphicalUtil.calcTop(imgProcess, 2.68);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Without extras nothing is loaded, so neither the status nor the balance is shown.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            OwnerModel.getInstance().clearOwnerDataCache();//清理缓存后重新获取余额
            mPresent.getOwnerData();
            SinaInvestStatusBean bean = (SinaInvestStatusBean) bundle.get("status");
            if(bean.getStatus().equals("1")){
                imgStatus.setImageResource(R.drawable.recharg_ok_icon);
                tvRechargeStatus.setText("充值成功");
                appbar.setTitle("充值成功");
                // The money text is parsed as a double before formatting, e.g. "100" goes through
                // FORMAT_MONEY_COMMON; non-numeric text would throw here.
                String money= FormatUtil.FORMAT_MONEY_COMMON.format(Double.parseDouble(bean.getMoney()));
                String label=String.format( "成功转入%s元至您的可用余额，",money );
                tvRechargeMoney.setText(label);
            }else if(bean.getStatus().equals("0")){
                imgStatus.setImageResource(R.drawable.recharging_icon);
                tvRechargeStatus.setText("充值中");
                appbar.setTitle("充值中");
                tvRechargeMoney.setText("预计1-3分钟到账\n请稍候查看可用余额以确认充值成功");
            }
        }
    }

    @Override
    protected OwnerDataContract.Present createPresent() {
        return new OwnerDataContract.Present();
    }

    @Override
    protected OwnerDataContract.View getPresentView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_goto_invest){
            EventBus.getDefault().post(new Event.GoToDingQiTab());
            finish();
        }
    }

    @Override
    public void refreshUi(OwnerDataBean ownerData) {
        // The balance string is shown as received, without going through FormatUtil.
        tvBalance.setText(generateBalance(ownerData.getAmountBalance()));
    }

    /**
     * Colours only the amount: with "123.45" the seven-character prefix gives start 7 and end 13,
     * so the span covers the digits but not "元". SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
     * either edge uncoloured.
     */
    private SpannableString generateBalance(String moneyStr) {
        StringBuilder balance = new StringBuilder("当前可用余额：");
        int start = balance.length();
        int end = start+moneyStr.length();
        balance.append(moneyStr);
        balance.append("元");
        SpannableString text = new SpannableString(balance.toString());
        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.primary));
        text.setSpan(foreColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }
}
