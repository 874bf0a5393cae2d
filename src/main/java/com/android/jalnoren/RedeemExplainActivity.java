/*
 * Shows explanatory text, fetched by the presenter, for either withdrawals or redemptions, chosen
 * by an int "type" extra. navToThis starts the activity with that extra. initDatas reads it,
 * defaulting to TYPE_WITHDRAW, and requests the text; the loading view's reload button repeats the
 * same request. The presenter's calls to showLoading, showRedeemExplain and showNodata switch the
 * loading view between its loading, content and reload states.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.contract.RedeemExplainContract;

public class RedeemExplainActivity extends BasePresentActivity<RedeemExplainContract.Present,RedeemExplainContract.View> implements RedeemExplainContract.View{
    private Appbar appbar;
    private TextView tvExplain;
    private LoadingView loadingView;
    /**
     * Type read in initDatas and reused by the reload listener, so a retry fetches the same kind
     * of explanation.
     */
    private int mType;

    public static final int TYPE_WITHDRAW = 90;//提现说明
    public static final int TYPE_REDEEM = 85;//赎回说明

    public static void navToThis(Context c,int type){
        Intent i = new Intent(c,RedeemExplainActivity.class);
        i.putExtra("type",type);
        c.startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_redeem_explain;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvExplain = F(R.id.tvExplain);
        loadingView = F(R.id.view_loading);
        loadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresent.getRedeemExplain(mType);
            }
        });

    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mType = getIntent().getIntExtra("type",TYPE_WITHDRAW);
        // Only the withdrawal type sets a title here; the redeem type keeps the appbar's existing
        // title.
        if(mType == TYPE_WITHDRAW){
            appbar.setTitle("提现说明");
        }
        mPresent.getRedeemExplain(mType);
    }


    @Override
    public void showRedeemExplain(String rExplain) {
        loadingView.showContent();
        tvExplain.setText(rExplain);
    }

    @Override
    public void showLoading() {
        loadingView.showLoading("加载中");
    }

    @Override
    public void showNodata() {
        loadingView.showReload();
    }

    @Override
    protected RedeemExplainContract.Present createPresent() {
        return new RedeemExplainContract.Present();
    }

    @Override
    protected RedeemExplainContract.View getPresentView() {
        return this;
    }
}
