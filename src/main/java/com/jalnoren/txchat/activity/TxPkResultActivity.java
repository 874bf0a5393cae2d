/*
 * Shows the outcome of a PK passed in as a serialized GoPkBean together with its conversation
 * type. It fills a header for the PK's creator, a result line, a status label and a list of the
 * individual matches. initDatas reads the bean and decides whether the current user created the
 * PK, then branches to the one-to-one or group rendering. Both renderings read the shared goPkBean
 * and isPkOwner fields, so those must be set first. The screen slides in from the bottom and
 * slides out on both the back arrow and system back.
 */
package com.jalnoren.txchat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.VHead;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.model.bean.GoPkBean;
import com.tencent.TIMConversationType;

import java.util.Date;
import java.util.List;

public class TxPkResultActivity extends BaseActivity {

    private View ivBack;
    private VHead ivOwner;
    private TextView tvPkOwner;
    private TextView tvPkResult;
    private TextView tvPkStatus;
    private ListView lv;
    private GoPkBean goPkBean;
    private TIMConversationType type;
    /**
     * True when the result's creator id equals the logged-in user's getUserId_2 value; set in
     * initDatas before either rendering method runs.
     */
    private boolean isPkOwner;
    private CommonAdapter<GoPkBean.GoPkItem> mAdapter;

    /**
     * Both extras are needed: initDatas dereferences the bean and its result without null checks.
     */
    public static void navTothis(Context context, GoPkBean bean, TIMConversationType type) {
        Intent intent = new Intent(context, TxPkResultActivity.class);
        intent.putExtra("goPkBean", bean);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pk_result;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        // Entrance slide applied while the views are set up; exits use push_bottom_out.
        overridePendingTransition(R.anim.push_bottom_in, 0); // 弹出动画
        ivBack = F(R.id.ivBack);
        ivOwner = F(R.id.ivHead);
        tvPkOwner = F(R.id.tvPkOwner);
        tvPkResult = F(R.id.tvPkResult);
        tvPkStatus = F(R.id.tvPkStatus);
        lv = F(R.id.lv);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the slide-out replaces the default exit transition.
                overridePendingTransition(0, R.anim.push_bottom_out); // 退出动画
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        goPkBean = (GoPkBean) getIntent().getSerializableExtra("goPkBean");
        final GoPkBean.GoPkItem pkItem = goPkBean.getResult();

        // The creator id is the receiver of equals, so the result must carry a creator.
        isPkOwner = pkItem.getCreator().equals((AlaApplication.getInstance().getUserId_2()));

        // 发起者信息
        tvPkOwner.setText(pkItem.getCreatorNn() + "的pk");
        ivOwner.setHead(pkItem.getCreatorSa(), pkItem.getCreatorNn(), -1);
        // 显示pk结果
        TIMConversationType type = (TIMConversationType) getIntent().getSerializableExtra("type");
        // Only C2C uses the one-to-one rendering; any other type, including a missing extra
        // (null), goes to the group rendering.
        if (type == TIMConversationType.C2C) {
            initSinglePk();
        } else {
            initGroupPk();
        }

        // 显示列表
        final List<GoPkBean.GoPkItem> pkItems = goPkBean.getList();
        // With a null or empty list, no adapter is set and the list stays blank.
        if (pkItems != null && pkItems.size() > 0) {
            createAdapter(pkItems);
        }

    }

    /**
     * A participant wins when amount beats camount: for example, amount 50 and camount 0 show
     * "我赢得了50个洋葱". A tie counts as a loss showing camount. For the creator, the summed fields are
     * compared instead, and the line is hidden when there is no win and sumAmount is 0 or below.
     */
    private void initSinglePk() {
        final GoPkBean.GoPkItem pkItem = goPkBean.getResult();
        // pk结果
        if (!isPkOwner) {
            if (pkItem.getAmount() > pkItem.getCamount()) {
                tvPkResult.setText("我赢得了" + pkItem.getAmount() + "个洋葱");
            } else {
                tvPkResult.setText("我错失了" + pkItem.getCamount() + "个洋葱");
                tvPkResult.setTextColor(getResources().getColor(R.color.adorn));
            }
        } else  {
            if (pkItem.getcSumAmount() > pkItem.getSumAmount()) {
                tvPkResult.setText("我赢得了" + pkItem.getcSumAmount() + "个洋葱");
            } else  if (pkItem.getSumAmount() > 0L) {
                tvPkResult.setText("我错失了" + pkItem.getSumAmount() + "个洋葱");
                tvPkResult.setTextColor(getResources().getColor(R.color.adorn));
            } else {
                tvPkResult.setVisibility(View.GONE);
            }
        }

        // Status 0 is in progress, 1 ended and 2 expired; any other value leaves the label as the
        // layout set it.
        int status = goPkBean.getStatus();
        switch (status) {
            case 1:
                tvPkStatus.setText("已结束");
                tvPkStatus.setTextColor(getResources().getColor(R.color.gray_line));
                break;
            case 0:
                tvPkStatus.setText("进行中");
                tvPkStatus.setTextColor(getResources().getColor(R.color.adorn));
                break;
            case 2:
                tvPkStatus.setText("已过期");
                tvPkStatus.setTextColor(getResources().getColor(R.color.gray_line));
                break;
        }
    }

    /**
     * Status text goes into tvPkResult first, and the ownership block below may overwrite it. For
     * example, status 1 with a participant's amount 30 against camount 10 shows "我赢得了30个洋葱"
     * instead of the sold-out message. Equal amounts keep the status text.
     */
    private void initGroupPk() {
        final GoPkBean.GoPkItem pkItem = goPkBean.getResult();
        int status = goPkBean.getStatus();
        switch (status) {
            case 1:
                tvPkStatus.setText("已结束");
                tvPkStatus.setTextColor(getResources().getColor(R.color.gray_line));
                tvPkResult.setText("PK已被抢完，我与洋葱擦肩而过");
                break;
            case 0:
                tvPkStatus.setText("进行中");
                tvPkStatus.setTextColor(getResources().getColor(R.color.adorn));
                tvPkResult.setText("Pk进行中");
                break;
            case 2:
                tvPkStatus.setText("已过期");
                tvPkStatus.setTextColor(getResources().getColor(R.color.gray_line));
                tvPkResult.setText("来晚了～PK已过期");
                break;
        }

        // pk结果
        if (!isPkOwner) {
            if (pkItem.getAmount() > pkItem.getCamount()) {
                tvPkResult.setText("我赢得了" + pkItem.getAmount() + "个洋葱");
            } else if (pkItem.getAmount() < pkItem.getCamount()) {
                // Reached only when camount exceeds amount; if camount is 0 or below, the line is
                // hidden.
                if (pkItem.getCamount() > 0L) {
                    tvPkResult.setText("我错失了" + pkItem.getCamount() + "个洋葱");
                    tvPkResult.setTextColor(getResources().getColor(R.color.adorn));
                } else {
                    tvPkResult.setVisibility(View.GONE);
                }
            }
        } else {
            if (pkItem.getcSumAmount() > pkItem.getSumAmount()) {
                tvPkResult.setText("我赢得了" + pkItem.getcSumAmount() + "个洋葱");
            } else if (pkItem.getcSumAmount() < pkItem.getSumAmount()) {
                tvPkResult.setText("我错失了" + pkItem.getSumAmount() + "个洋葱");
                tvPkResult.setTextColor(getResources().getColor(R.color.adorn));
            }
        }
    }

    /**
     * Each row truncates amount and camount to int. When camount is less than amount, the partner
     * is named winner and their head shown; otherwise the creator is, ties included. The onion
     * count shows camount when positive, else the absolute amount: amount -20 with camount 0 shows
     * the creator winning and "20个洋葱".
     */
    private void createAdapter(List<GoPkBean.GoPkItem> pkItems) {
        mAdapter = new CommonAdapter<GoPkBean.GoPkItem>(this, R.layout.item_pk_result, new Convert<GoPkBean.GoPkItem>() {
            @Override
            public void convert(ViewHolder holder, GoPkBean.GoPkItem data, int position) {
                String creatorNn = data.getCreatorNn();
                String partnerNn = data.getPartnerNn();
                int amount = (int) data.getAmount();
                int camount = (int) data.getCamount();
                String pkResult = creatorNn + "战胜了" + partnerNn;

                String headSA = data.getCreatorSa();
                String headNA = data.getCreatorNn();
                if (camount < amount) {
                    headSA = data.getPartnerSa();
                    headNA = data.getPartnerNn();
                    pkResult = partnerNn + "战胜了" + creatorNn;
                }
                amount = Math.abs(amount);
                holder.setText(R.id.tvPkResult, pkResult);
                // otime is passed to Date, which takes it as epoch milliseconds.
                holder.setText(R.id.tvPkTime, FormatUtil.FORMAT_PK_TIME.format(new Date(data.getOtime())));
                holder.setText(R.id.tvPkOnion, (camount > 0 ? camount : amount) + "个洋葱");

                VHead head = holder.getView(R.id.ivHead);
                head.setHead(headSA, headNA, -1);
            }
        }, pkItems);
        lv.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // System back uses the same slide-out as the back arrow.
        overridePendingTransition(0, R.anim.push_bottom_out); // 退出动画
    }
}
