/*
 * Shows one experience-money entry passed in the intent and lets a logged-in user apply it through
 * the presenter. initViews binds the views and click handlers, then initDatas reads the bean and
 * showExpMoney styles the screen by status. When the presenter reports success,
 * showUserExpmoneySucceed clears the ExpMoneyModel and OwnerModel caches, shows a toast, posts
 * GoToAccountTab on EventBus and closes the screen. showExpMoneyRule puts rule text from the
 * presenter into tvRule.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.contract.ExpMoneyContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.ExpMoneyModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.ExpMoneyBean;
import com.zenbeno.util.T;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * Description:体验金详情
 */
public class ExpMoneyActivity extends BasePresentActivity<ExpMoneyContract.DetailPresent, ExpMoneyContract.DetailView> implements ExpMoneyContract.DetailView {
    private ImageView ivHead;
    private TextView tvExpStatus;
    private TextView tvExpTime;
    private TextView tvExpMoney;
    private View btnExpMoney;
    private ExpMoneyBean expMoney;
    private Appbar appbar;
    private TextView tvRule;

    /**
     * Request code passed to startActivityForResult by navForResult, so the caller can match the
     * result in onActivityResult.
     */
    public static final int REQUEST_EXP_MONEY = 0x01;


    /**
     * Stores the bean under "expMoney", the key initDatas reads.
     */
    public static void navForResult(Activity activity, ExpMoneyBean bean) {
        Intent i = new Intent(activity, ExpMoneyActivity.class);
        i.putExtra("expMoney", bean);
        activity.startActivityForResult(i, REQUEST_EXP_MONEY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exp_money;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        ivHead = F(R.id.ivHead);
        tvExpTime = F(R.id.tvExpTime);
        tvExpMoney = F(R.id.tvExpMoney);
        tvExpStatus = F(R.id.tvExpStatus);
        btnExpMoney = F(R.id.btnMoney);
        appbar = F(R.id.appbar);
        tvRule = F(R.id.tvRule);
        btnExpMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when checkLogin returns true.
                if (checkLogin()) {
                    mPresent.useExpmoney(expMoney.getExpid());
                }
            }
        });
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
        // The intent must carry "expMoney", or showExpMoney throws on the null bean.
        expMoney = (ExpMoneyBean) getIntent().getSerializableExtra("expMoney");
        showExpMoney(expMoney);
    }

    @Override
    protected ExpMoneyContract.DetailPresent createPresent() {
        return new ExpMoneyContract.DetailPresent();
    }

    @Override
    protected ExpMoneyContract.DetailView getPresentView() {
        return this;
    }

    private void showExpMoney(ExpMoneyBean bean) {
        int status = bean.getStatus();
        Resources res = getResources();
        // The amount string is parsed as a double, formatted with FORMAT_MONEY_COMMON, and shown
        // with the unit suffix scaled to 0.7 by createBigSmallSpan.
        String money = FormatUtil.FORMAT_MONEY_COMMON.format(Double.parseDouble(bean.getAmount()));
        tvExpMoney.setText(FormatUtil.createBigSmallSpan(money, "元体验金", 0.7));
        String format = "有效期: %s-%s";
        // Status 2 swaps the prefix for the one used while the money is in use; both formats take
        // the same start and end dates.
        if (status == 2) {
            format = "体验时限: %s-%s";
        }
        // Both time fields are strings of epoch milliseconds; one Calendar is reused, so start is
        // formatted before the end time is set.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(bean.getTimeinusestart()));
        String start = FormatUtil.FORMAT_DAY_DOT.format(c.getTime());
        c.setTimeInMillis(Long.parseLong(bean.getTimeinuseend()));
        String end = FormatUtil.FORMAT_DAY_DOT.format(c.getTime());
        tvExpTime.setText(String.format(format, start, end));
        // The status text is always set, but it stays visible only when status is not 1.
        tvExpStatus.setText(bean.getStatusDesc());
        // Status 1 shows the use button in red; status 2 shows the in-use status in blue; any
        // other value is drawn gray with the used background and no button.
        if (status == 1) {
            ivHead.setImageResource(R.drawable.account_invest_strip_orange);
            tvExpStatus.setVisibility(View.GONE);
            btnExpMoney.setVisibility(View.VISIBLE);
            tvExpMoney.setTextColor(res.getColor(R.color.theme_red));
        } else if (status == 2) {
            ivHead.setImageResource(R.drawable.account_invest_strip_blue);
            tvExpStatus.setBackgroundResource(R.drawable.union_money_using);
            tvExpMoney.setTextColor(res.getColor(R.color.theme_blue));
            tvExpStatus.setVisibility(View.VISIBLE);
            btnExpMoney.setVisibility(View.GONE);
        } else {
            ivHead.setImageResource(R.drawable.account_invest_strip_gray);
            tvExpStatus.setBackgroundResource(R.drawable.union_money_used);
            tvExpMoney.setTextColor(res.getColor(R.color.gray));
            tvExpStatus.setVisibility(View.VISIBLE);
            btnExpMoney.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUserExpmoneySucceed() {
        // Clears both caches before closing, so screens that read these models load fresh data.
        ExpMoneyModel.getInstance().clearExpMoneyCache();
        OwnerModel.getInstance().clearOwnerDataCache();
        T.showShort(this, "体验金使用成功");
        EventBus.getDefault().post(new Event.GoToAccountTab());
        finish();
    }

    @Override
    public void showExpMoneyRule(String rule) {
        tvRule.setText(rule);
    }
}
