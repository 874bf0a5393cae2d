/*
 * Displays the progress of one redemption from a RedeemProcessBean passed as the Serializable
 * "process" extra by navToThis. initDatas fills in the amount, the destination account and the
 * submit time. It highlights the second bar when the status is 1 and shows up to two progress
 * steps, coloring each by its effective flag.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.model.bean.RedeemProcessBean;

import java.util.List;

public class RedeemProcessActivity extends BaseActivity{

    private Appbar appbar;
    private ImageView ivBar1;
    private TextView tvBar1;
    private ImageView ivBar2;
    private TextView tvBar2;
    private View vLine1;
    private TextView tvRedeemTo;
    private TextView tvMoney;
    private TextView tvTime;

    private TextView tvStep1;
    private TextView tvStep2;

    private RedeemProcessBean mProcess;

    public static void navToThis(Context c,RedeemProcessBean dataBean){
        Intent i = new Intent(c,RedeemProcessActivity.class);
        i.putExtra("process",dataBean);
        c.startActivity(i);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_redeem_process;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = F(R.id.appbar);
        ivBar1 = F(R.id.iv1);
        tvBar1 = F(R.id.tvBar1);
        ivBar2 = F(R.id.iv2);
        tvBar2 = F(R.id.tvBar2);
        vLine1 = F(R.id.vLine1);
        tvRedeemTo = F(R.id.tvRedeemTo);
        tvMoney = F(R.id.tvMoney);
        tvTime = F(R.id.tvTime);
        tvStep1 = F(R.id.tvStep1);
        tvStep2 = F(R.id.tvStep2);

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mProcess = (RedeemProcessBean) getIntent().getSerializableExtra("process");

        // The money string is parsed as a double before formatting, so a non-numeric value throws
        // NumberFormatException here.
        double money = Double.parseDouble(mProcess.getMoney());
        tvMoney.setText("赎回金额:    "+ FormatUtil.FORMAT_MONEY_COMMON.format(money));
        tvRedeemTo.setText("赎回入账:    "+mProcess.getInAccount());
        tvTime.setText("提交时间:    "+mProcess.getCreateTime());

        // Status 1 switches the second bar to its alternate image and red text; any other status
        // leaves the defaults.
        if(mProcess.getStatus()==1){
            ivBar2.setImageResource(R.drawable.item_bar_04);
            tvBar2.setTextColor(getResources().getColor(R.color.theme_red));
        }

        List<RedeemProcessBean.ProcessItem> items = mProcess.getProgress();
        // With a null or empty progress list, the step views keep their layout state.
        if(items == null || items.size()==0){
            return;
        }

        // Step text is the time and the tip on two lines. Effective 1 gives the blue theme color;
        // any other value gives the divider color.
        if(items.size()>=1){
            RedeemProcessBean.ProcessItem item1 = items.get(0);
            String text = item1.getStepTime()+"\r\n"+item1.getStepTip();
            tvStep1.setText(text);
            int color = item1.getEffective() == 1? R.color.theme_blue:R.color.divid;
            tvStep1.setTextColor(getResources().getColor(color));
        }

        // The second step view is filled and shown only when the list holds exactly two items;
        // longer lists show just the first step.
        if(items.size()==2){
            tvStep2.setVisibility(View.VISIBLE);
            RedeemProcessBean.ProcessItem item2 = items.get(1);
            String text2 = item2.getStepTime()+"\r\n"+item2.getStepTip();
            tvStep2.setText(text2);
            int stepColor2 = item2.getEffective() == 1 ? R.color.theme_blue:R.color.divid;
            tvStep2.setTextColor(getResources().getColor(stepColor2));
        }
    }
}
