/*
 * Shows the details of one coupon passed in through the intent and lets the user act on it. After
 * the views are bound, initDatas fills the rule texts from the coupon's fields. It then calls
 * initCoupon, which picks a layout by the coupon's status and, for statuses 1 and 3, positions a
 * time tag over a progress bar. The button either opens InvestActivity or sends the coupon id to
 * the presenter's checkCoupon. The view callbacks popCouponConfirmDialog and useSuccessDialog show
 * dialogs: confirming one calls the presenter's useCoupon, and dismissing the success dialog
 * closes this screen and the coupon list screens through an EventBus event.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.VCouponItem;
import com.zenbeno.contract.CouponContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.CouponBean;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class CouponActivity extends BasePresentActivity<CouponContract.CouponPresent, CouponContract.CouponView>
        implements CouponContract.CouponView {

    private Appbar appbar;
    private RoundCornerProgressBar pbBar;
    private TextView tvRule1, tvRule2, tvRule3;
    private TextView tvNote;
    private View vgBar, vgTag;
    private ImageView ivLocate;
    private TextView tvTagLeftTime, tvTagRightTime;
    private Button btnOk;
    private TextView tvBarStartTime, tvBarEndTime, tvBarDesc;
    private TextView tvNewDesc;

    /**
     * Read from the intent in initViews; initDatas, initCoupon, both click handlers and both
     * dialogs dereference it, so the screen depends on the "CouponBean" extra being present.
     */
    private CouponBean mCouponBean;

    /**
     * Stores the bean under the key "CouponBean", the same key initViews reads back with
     * getSerializableExtra, so the two strings must stay in step.
     */
    public static void navToThis(Context context, CouponBean couponBean) {
        Intent intent = new Intent(context, CouponActivity.class);
        intent.putExtra("CouponBean", couponBean);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        mCouponBean = (CouponBean) getIntent().getSerializableExtra("CouponBean");

        tvRule1 = F(R.id.tvCouponRule1);
        tvRule2 = F(R.id.tvCouponRule2);
        tvRule3 = F(R.id.tvCouponRule3);
        tvNote = F(R.id.tvNote);

        vgBar = F(R.id.llBar);
        vgTag = F(R.id.llBarTag);
        ivLocate = F(R.id.ivLocate);
        tvTagLeftTime = F(R.id.tvBarTagLeftTime);
        tvTagRightTime = F(R.id.tvBarTagRightTime);

        pbBar = F(R.id.pbCoupon);
        tvBarStartTime = F(R.id.tvBarStartTime);
        tvBarEndTime = F(R.id.tvBarEndTime);
        tvBarDesc = F(R.id.tvBarDesc);
        tvNewDesc = F(R.id.tvNewDesc);

        btnOk = F(R.id.btnOk);
        appbar = F(R.id.appbar);

        // A click anywhere on the app bar, not only on a back icon, closes the screen.
        appbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive remaining investment amount means the coupon cannot be used yet. This
                // matches the status-0 branch of initCoupon, which relabels this button in that
                // case, so the click goes to the invest screen instead of checking the coupon.
                if (mCouponBean.getMoreInvest() > 0) {
                    openActivity(InvestActivity.class);
                    finish();
                } else {
                    // The numeric id is turned into a string by concatenating it with an empty
                    // string, because the presenter takes a String id.
                    mPresent.checkCoupon(mCouponBean.getId() + "");
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        View vgConpon = F(R.id.vgCouponItem);
        // Binds the coupon summary at the top with the same row binder that CouponListActivity
        // uses for its list items.
        new VCouponItem(vgConpon, mCouponBean);

        // The expiry time is taken as epoch milliseconds and goes into rule 1 alongside the
        // formatted target award.
        String finalTime = FormatUtil.FORMAT_DAY_TEXT.format(new Date(mCouponBean.getExpireTime()));
        String rateIncrease = FormatUtil.FORMAT_NUM_COMMON.format(mCouponBean.getTargetAward());

        tvRule1.setText(String.format(getResources().getString(R.string.coupon_rule_1), rateIncrease, finalTime));

        String investLimit = FormatUtil.FORMAT_MONEY_COMMON.format(mCouponBean.getTargetInvest());
        String days = String.valueOf(mCouponBean.getAwardDays());

        tvRule2.setText(String.format(getResources().getString(R.string.coupon_rule_2), investLimit, days));
        // Rules 2 and 3 share the same formatted investment threshold; only rule 2 also gets the
        // award day count.
        tvRule3.setText(String.format(getResources().getString(R.string.coupon_rule_3), investLimit));

        String cmts = mCouponBean.getCmts();
        // The note view is changed only for non-empty comments; otherwise it keeps whatever
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(cmts)) {
            tvNote.setVisibility(View.VISIBLE);
            tvNote.setText(cmts);
        }

        initCoupon();
    }

    @Override
    protected CouponContract.CouponPresent createPresent() {
        return new CouponContract.CouponPresent();
    }

    @Override
    protected CouponContract.CouponView getPresentView() {
        return this;
    }

    @Override
    public void useSuccessDialog() {
        // Builds the success text from the award days and the formatted target award. The single
        // OK button dismisses the dialog, clears the cached owner data so account figures are
        // reloaded, posts GoToAccountTab and finishes. Both coupon list activities subscribe to
        // that event and finish as well.
        int days = mCouponBean.getAwardDays();
        String moneyPlus = FormatUtil.FORMAT_NUM_COMMON.format(mCouponBean.getTargetAward());

        String posiText = "收益提升券已成功使用，在未来" + days + "天内，你将会收到" + moneyPlus + "个洋葱奖励，按天发放。";
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent(posiText)
                .setOkButton("返回账户");

        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                OwnerModel.getInstance().clearOwnerDataCache();
                EventBus.getDefault().post(new Event.GoToAccountTab());
                finish();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    public void popCouponConfirmDialog() {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        String content = getResources().getString(R.string.coupon_dialog_formal_desc);
        builder.setContent(content)
                .setOkButton("确定使用")
                .setCancelButton("考虑一下");

        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                mPresent.useCoupon(mCouponBean.getId() + "");
            }
        });

        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    /**
     * Chooses the layout by status. Statuses 0 (button shown, bar hidden), 1 (progress bar), 2 and
     * 4 (bar, description and button all hidden) and 3 (bar with a stop marker) are handled. Any
     * other value leaves every view as the layout defines it.
     */
    private void initCoupon() {
        int status = mCouponBean.getStatus();
        // The server's current time is the text of the marker tag and is also measured in
        // initCouponBar when placing a left-side tag.
        String strCurrentTime = FormatUtil.FORMAT_MONTH_ACROSS.format(mCouponBean.getServerTime());
        switch (status) {
            case 0:
                vgBar.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
                if (mCouponBean.getMoreInvest() > 0) {
                    tvNewDesc.setVisibility(View.VISIBLE);
                    btnOk.setText("立即投资");
                    tvNewDesc.setText(String
                            .format(getResources().getString(R.string.coupon_new_desc),
                                    mCouponBean.getAreadyInvest(),
                                    mCouponBean.getMoreInvest()));
                } else {
                    tvNewDesc.setVisibility(View.GONE);
                    btnOk.setText("点击使用");
                }
                break;
            case 1:
                String actualOnion = mCouponBean.getActualOnion();
                String startTime = FormatUtil.FORMAT_MONTH_ACROSS.format(new Date(mCouponBean.getStartTime()));
                // The end is shown one second before the stored end time, so an end that falls
                // exactly on a period boundary is displayed in the last period the coupon covers.
                String endTime = FormatUtil.FORMAT_MONTH_ACROSS.format(new Date(mCouponBean.getEndTime() - 1000));

                tvBarDesc.setText(String
                        .format(getResources().getString(R.string.coupon_bar_desc),
                                actualOnion));
                tvBarStartTime.setText(startTime);
                tvBarEndTime.setText(endTime);

                // The current time goes into the tag texts only when the displayed end is after
                // the start; otherwise both tags are blanked.
                if (mCouponBean.getEndTime() - 1000 > mCouponBean.getStartTime()) {
                    tvTagLeftTime.setText(strCurrentTime);
                    tvTagRightTime.setText(strCurrentTime);
                } else {
                    tvTagLeftTime.setText("");
                    tvTagRightTime.setText("");
                }

                // The multiplication is done in long so that large day counts cannot overflow int,
                // and integer division truncates. For example, 2 of 3 days gives 200 / 3 = 66.
                int percent = (int) (100L * mCouponBean.getActualDays() / mCouponBean.getAwardDays());

                initCouponBar(percent, strCurrentTime);
                break;
            case 2:
                vgBar.setVisibility(View.GONE);
                tvNewDesc.setVisibility(View.GONE);
                btnOk.setVisibility(View.GONE);
                break;
            case 3:
                String actualOnion3 = mCouponBean.getActualOnion();
                String startTime3 = FormatUtil.FORMAT_MONTH_ACROSS.format(new Date(mCouponBean.getStartTime()));
                String endTime3 = FormatUtil.FORMAT_MONTH_ACROSS.format(new Date(mCouponBean.getEndTime() - 1000));
                // The stop time also gets one second taken off, the same way the end time is
                // treated.
                String stopTime3 = FormatUtil.FORMAT_MONTH_ACROSS.format(new Date(mCouponBean.getStopTime() - 1000));

                tvBarDesc.setText(String
                        .format(getResources().getString(R.string.coupon_bar_desc),
                                actualOnion3));
                tvBarStartTime.setText(startTime3);
                tvBarEndTime.setText(endTime3);
                ivLocate.setImageResource(R.drawable.coupon_locate_end);
                int p = (int) (100L * mCouponBean.getActualDays() / mCouponBean.getAwardDays());
                // The stop label goes into the left tag when progress is above 50 and into the
                // right tag otherwise, and it is coloured red.
                if (p > 50) {
                    tvTagLeftTime.setText(stopTime3 + "(已停用)");
                    tvTagLeftTime.setTextColor(getResources().getColor(R.color.theme_red));
                } else {
                    tvTagRightTime.setText(stopTime3 + "(已停用)");
                    tvTagRightTime.setTextColor(getResources().getColor(R.color.theme_red));
                }

                initCouponBar(p, strCurrentTime);
                break;
            case 4:
                vgBar.setVisibility(View.GONE);
                tvNewDesc.setVisibility(View.GONE);
                btnOk.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Below 50 percent the right-hand tag is shown, so its text runs rightward from the marker;
     * from 50 percent up the left-hand tag is shown, so its text runs leftward. Either way the
     * text stays over the bar. The measuring runs inside pbBar.post, after layout, so that
     * getWidth and getLeft return real sizes rather than zero.
     */
    private void initCouponBar(final int mProgress, final String strCurrentTime) {
        if (mProgress < 50) {
            tvTagLeftTime.setVisibility(View.GONE);
            tvTagRightTime.setVisibility(View.VISIBLE);
            pbBar.post(new Runnable() {
                @Override
                public void run() {
                    int pbW = pbBar.getWidth();
                    int mPro = mProgress;
                    System.out.println("mProgress is:" + mPro);
                    pbBar.setProgress(mPro);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    int localeWidth = ivLocate.getWidth();

                    // centre the locate marker on the progress position
                    int paddingWidth = pbW * mPro / 100;
                    System.out.println("paddingWidth is : " + paddingWidth);
                    // This converts the offset into a left margin within the parent. For example,
                    // a bar 400 px wide at 30 percent gives an offset of 120; with the bar's left
                    // at 20 and a 24 px marker, the margin is 20 + 120 - 12 = 128.
                    paddingWidth = pbBar.getLeft() + paddingWidth - localeWidth / 2;

                    lp.setMargins(paddingWidth, 0, 0, 0);
                    vgTag.setLayoutParams(lp);
                }
            });
        } else {
            tvTagLeftTime.setVisibility(View.VISIBLE);
            tvTagRightTime.setVisibility(View.GONE);
            pbBar.post(new Runnable() {
                @Override
                public void run() {
                    int pbW = pbBar.getWidth();
                    int mPro = mProgress;
                    System.out.println("mProgress is:" + mPro);
                    pbBar.setProgress(mPro);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    int localeWidth = ivLocate.getWidth();

                    // shift left by the width of the left tag text so it ends at the progress position
                    int paddingLeft = pbW * mPro / 100;
                    System.out.println("paddingLeft is : " + paddingLeft);
                    paddingLeft = pbBar.getLeft() + paddingLeft;

                    // The tag is pulled left by the measured width of the time text plus the tag's
                    // left padding. For example, at 75 percent of 400 px with the bar's left at
                    // 20, the position is 320; with 90 px of text and 10 px of padding, the margin
                    // becomes 220.
                    TextPaint textPaint = tvTagLeftTime.getPaint();
                    float textW = textPaint.measureText(strCurrentTime);
                    textW += tvTagLeftTime.getPaddingLeft();
                    // Compound assignment casts the float result back to int, which truncates any
                    // fractional pixels.
                    paddingLeft -= textW;

                    lp.setMargins(paddingLeft, 0, 0, 0);
                    vgTag.setLayoutParams(lp);
                }
            });
        }
    }


}
