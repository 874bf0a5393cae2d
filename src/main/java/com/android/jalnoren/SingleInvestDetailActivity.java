/*
 * Shows the details of one investment, using two layouts chosen by the fixed flag and the status
 * string passed in the launch extras. initViews finds the views and shows a loading state.
 * initDatas reads buyId, date, title, status and the fixed flag, sets visibility and the status
 * badge, then creates the presenter and requests the detail for buyId. The presenter calls back
 * refreshUi, which fills amounts and rates, builds the timeline rows for fixed investments, and
 * swaps the loading view for content. Tapping the investment row opens InvestingDetailActivity
 * only while the status is "投资中"; the question icon opens a dialog.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.contract.SingleInvestDetailContract;
import com.zenbeno.model.bean.SingleInvestDetailBean;

import java.util.List;

/**
 * 资金详情页中单笔融资的投资详情
 */

public class SingleInvestDetailActivity extends BaseActivity implements
        SingleInvestDetailContract.View,View.OnClickListener{
    /**
     * Extra keys a launcher fills; date and title are shown as given, and the status string drives
     * most of the visibility choices below.
     */
    public final static String PARAM_TITLE="PARAM_TITLE";
    public final static String PARAM_BUY_ID="PARAM_BUY_ID";
    public final static String PARAM_DATE="PARAM_DATE";
    public final static String PARAM_INVEST_STATUS="PARAM_INVEST_STATUS";
    public final static String PARAM_IS_FIXED="PARAM_IS_FIXED";
    private Appbar mAppbar;
    private TextView investAmounTv,statusTv,queueingMoneyTv,
            roiTv;
    private TextView roiFormTv,earnedMoneyTv,startDateTv,
            holdDaysTv,fixedHoldDaysTv;
    private View queueingMoneyLayout,earnedProfitLayout,
            dateLayout;
    private LinearLayout timeNodeLayout;
    private ImageView earnedProfitQuestionImg;
    /**
     * Created in initDatas and released in onDestroy; stays null when the screen is started
     * without extras.
     */
    SingleInvestDetailContract.Present mPresent;
    private String buyId,title;
    private boolean isFixed;
    private String mStatus;
    private String mDate;
    private LoadingView loadingView;
    @Override protected int getLayoutId() {
        return R.layout.activity_single_invest_detail;
    }
    @Override protected void initViews(View v) {
        super.initViews(v);
        mAppbar = (Appbar) F(R.id.appbar);
        loadingView = (LoadingView) F(R.id.view_loading);
        View investLayout = F(R.id.layout_invest);
        investAmounTv = (TextView) F(R.id.tv_invest_amount);
        statusTv = (TextView) F(R.id.tv_status);
        queueingMoneyTv = (TextView) F(R.id.tv_queueing_money);
        roiTv = (TextView) F(R.id.tv_roi);
        roiFormTv = (TextView) F(R.id.tv_roi_form);
        earnedMoneyTv = (TextView) F(R.id.tv_earned_money);
        earnedProfitQuestionImg=(ImageView)F(R.id.iv_question);
        startDateTv = (TextView) F(R.id.tv_start_date);
        holdDaysTv = (TextView) F(R.id.tv_hold_time);
        fixedHoldDaysTv = (TextView) F(R.id.tv_fixed_hold_days);
        queueingMoneyLayout = F(R.id.layout_queueing_money);
        earnedProfitLayout = F(R.id.layout_profit);
        dateLayout = F(R.id.layout_date);
        timeNodeLayout=(LinearLayout)F(R.id.layout_time_node);
        mAppbar.setClickLeftListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        investLayout.setOnClickListener(this);
        earnedProfitQuestionImg.setOnClickListener(this);
        loadingView.showLoading("加载中...");
    }
    @Override
    protected void initDatas() {
        Bundle bundle=getIntent().getExtras();
        // Without extras the method returns before setting visibility or creating the presenter,
        // so the loading view stays up and no request is made.
        if(bundle!=null){
            buyId=bundle.getString(PARAM_BUY_ID);
            mDate=bundle.getString(PARAM_DATE);
            title=bundle.getString(PARAM_TITLE);
            mStatus=bundle.getString(PARAM_INVEST_STATUS);
            isFixed=bundle.getBoolean(PARAM_IS_FIXED,false);
            // Only an empty string is replaced; a missing key leaves null, and a null status takes
            // every branch that is not "投资中".
            if("".equals(title)){ title="零钱投资";}
            if("".equals(mStatus)){mStatus="投资中";}
        }else{return;}
        // Fixed investments show profit, the timeline and the question icon but hide the date row
        // and the rate note; flexible ones do the reverse and show the date row only while
        // investing.
        if(isFixed){
            dateLayout.setVisibility(View.GONE);
            earnedProfitLayout.setVisibility(View.VISIBLE);
            timeNodeLayout.setVisibility(View.VISIBLE);
            roiFormTv.setVisibility(View.GONE);
            earnedProfitQuestionImg.setVisibility(View.VISIBLE);
        }else{
            earnedProfitLayout.setVisibility(View.GONE);
            timeNodeLayout.setVisibility(View.GONE);
            roiFormTv.setVisibility(View.VISIBLE);
            earnedProfitQuestionImg.setVisibility(View.GONE);
            if("投资中".equals(mStatus)){
                dateLayout.setVisibility(View.VISIBLE);
            }else {
                dateLayout.setVisibility(View.GONE);
            }
        }
        mAppbar.setTitle(title);
        statusTv.setText(mStatus);
        if("投资中".equals(mStatus)){
            statusTv.setBackgroundResource(R.drawable.redeem_prompt_bg);
            statusTv.setTextColor(getResources().getColor(R.color.theme_red));
        }else {
            statusTv.setBackgroundResource(R.drawable.light_blue_btn_bg);
            statusTv.setTextColor(getResources().getColor(R.color.adorn));
        }
        // The presenter is attached to this view before the request, because its answer comes back
        // through refreshUi or showNodata.
        mPresent=new SingleInvestDetailContract.Present();
        mPresent.onCreate(this);
        mPresent.getSingeInvestDetail(buyId);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_invest) {
            gotoInvestingRecords();
        } else if (id == R.id.iv_question) {
            this.showQuestionDlg();
        }
    }

    @Override public void refreshUi(SingleInvestDetailBean detailBean) {
        // Roi arrives as a fraction and is scaled to percent, e.g. 0.065 becomes 6.5 before
        // formatting and the "%" suffix.
        roiTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(detailBean.getRoi()*100)+"%");
        // The queued-money line is hidden while the status is "排队中", when the whole amount is the
        // queue and is already the headline below, or when the queue is zero.
        if("排队中".equals(mStatus)||detailBean.getQueue()==0){
            queueingMoneyLayout.setVisibility(View.GONE);
        }else{
            queueingMoneyLayout.setVisibility(View.VISIBLE);
            queueingMoneyTv.setText("其中排队资金："+FormatUtil.FORMAT_MONEY_COMMON.format(detailBean.getQueue())+"元");
        }
        // While queueing, the headline is the queued amount; in every other status it is the
        // principal.
        if("排队中".equals(mStatus)){
            investAmounTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(detailBean.getQueue()));
        }else {
            investAmounTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(detailBean.getPrincipal()));
        }
        if(isFixed){
            earnedMoneyTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(detailBean.getProfit())+"元");
            fixedHoldDaysTv.setText("已持有时间"+FormatUtil.FORMAT_INT_MONEY.format(detailBean.getHoldDays())+"天");
            // Rows are added to whatever timeNodeLayout already holds, and visibility is decided
            // afterwards, so the nodes are built even when the layout ends up hidden.
            showTimeNodes(detailBean.getPeriod());
            if("投资中".equals(mStatus)){
                timeNodeLayout.setVisibility(View.VISIBLE);
            }else {
                timeNodeLayout.setVisibility(View.GONE);
            }
        }else {
            // A zero onion rate hides the note; otherwise the note uses the same percent scaling
            // as roi.
            if(detailBean.getOnionRoi()==0){
                roiFormTv.setVisibility(View.GONE);
            }else {
                roiFormTv.setVisibility(View.VISIBLE);
                roiFormTv.setText("其中"+FormatUtil.FORMAT_MONEY_COMMON.format(detailBean.getOnionRoi()*100)+"%收益以洋葱形式发放");
            }

            // Start date and hold days are filled only while investing, which matches the date row
            // visibility set in initDatas.
            if("投资中".equals(mStatus)){
                startDateTv.setText(mDate);
                holdDaysTv.setText(FormatUtil.FORMAT_INT_MONEY.format(detailBean.getHoldDays())+"天");
            }
            timeNodeLayout.setVisibility(View.GONE);
        }
        loadingView.showContent();
    }
    @Override public void showNodata() {

    }

    /**
     * Inflates one row per node. Position picks the start, between or end background, and node
     * status picks green or gray; e.g. three nodes with statuses true, true, false get start
     * green, between green and end gray. A one-node list uses the start background because i==0 is
     * checked first.
     */
    private void showTimeNodes(List<SingleInvestDetailBean.TimeNode> list) {
        if(list!=null){
            View view;
            int size=list.size();
            for (int i = 0; i < size; i++) {
                SingleInvestDetailBean.TimeNode node = list.get(i);
                view=LayoutInflater.from(this).inflate(R.layout.item_time_node,null);
                TextView infoTv=(TextView)view.findViewById(R.id.tv_info);
                if(node.isStatus()){
                    infoTv.setTextColor(getResources().getColor(R.color.account_timeline_start));
                }else{
                    infoTv.setTextColor(getResources().getColor(R.color.account_timeline_not_start));
                }
                if(i==0){
                    if(node.isStatus()){
                        infoTv.setBackgroundResource(R.drawable.account_timeline_start_green);
                    }else {
                        infoTv.setBackgroundResource(R.drawable.account_timeline_start_gray);
                    }
                }else if(i==size-1){
                    if(node.isStatus()){
                        infoTv.setBackgroundResource(R.drawable.account_timeline_end_green);
                    }else {
                        infoTv.setBackgroundResource(R.drawable.account_timeline_end_gray);
                    }
                }else {
                    if(node.isStatus()){
                        infoTv.setBackgroundResource(R.drawable.account_timeline_between_green);
                    }else {
                        infoTv.setBackgroundResource(R.drawable.account_timeline_between_gray);
                    }
                }
                // node time goes through Long.valueOf, so it must be a numeric string; anything
                // else throws NumberFormatException.
                infoTv.setText(node.getTitle()+"  "+FormatUtil.FORMAT_DAY_ACROSS.format(Long.valueOf(node.getTime())));
                timeNodeLayout.addView(view);
            }
        }
    }
    /**
     * Does nothing for any status other than "投资中"; the next screen receives only the title and
     * buyId.
     */
    private void gotoInvestingRecords(){
         if("投资中".equals(mStatus)){
             Bundle bundle=new Bundle();
             bundle.putString(PARAM_TITLE,title);
             bundle.putString(PARAM_BUY_ID,buyId);
             openActivity(InvestingDetailActivity.class,bundle);
         }
    }
    /**
     * Single-button dialog whose OK handler only dismisses it.
     */
    public void showQuestionDlg(){
        FmDlgCommon.Builder builder=new FmDlgCommon.Builder();
        builder.setContent(getResources().getString(R.string.earned_profit_question)).setOkButton("知道了");
        FmDlgCommon fm=FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(),fm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers launches without extras, where no presenter was created.
        if(mPresent!=null){
            mPresent.onDestroy();
            mPresent=null;
        }
    }
}
