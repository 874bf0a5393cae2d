/*
 * Binds one CouponBean to an item view. The constructor looks up the child views and calls setData
 * once. setData first fills the description and award label, which are the same for every coupon.
 * It then switches on the status code to pick the tag image and text, the stripe image, the award
 * color, the status label and the bottom line. A status outside 0 to 4 leaves those views as the
 * layout or an earlier bind left them.
 */
package com.android.jalnoren.view;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.model.bean.CouponBean;
import com.zenbeno.util.F;

import java.util.Calendar;

public class VCouponItem {

    private TextView tvDesc, tvBottomDesc, tvTag, tvStatus, tvOnion;
    private ImageView ivHead, ivTag;

    /**
     * Taken from the item view, and used for format strings and colors.
     */
    private Resources res;

    public VCouponItem(View v, CouponBean bean) {
        res = v.getResources();
        tvDesc = F.Find(v, R.id.tvDesc);
        tvBottomDesc = F.Find(v, R.id.tvBottomDesc);
        ivHead = F.Find(v, R.id.ivHead);

        ivTag = F.Find(v, R.id.ivTag);
        tvTag = F.Find(v, R.id.tvTag);
        tvStatus = F.Find(v, R.id.tvStatus);

        tvOnion = F.Find(v, R.id.tvOnion);

        setData(bean);
    }

    private void setData(CouponBean data) {
        int status = data.getStatus();

        Calendar c = Calendar.getInstance();
        // Subtracting one second makes an expiry that falls exactly at midnight show the previous
        // day. For example, an expiry at 00:00:00 on the 10th formats as the 9th.
        c.setTimeInMillis(data.getExpireTime() - 1000);
        String expire = FormatUtil.FORMAT_DAY_ACROSS.format(c.getTime());

        String invest = FormatUtil.FORMAT_MONEY_COMMON
                .format(data.getTargetInvest());
        // The description shows the award divided by 100, while the award label below formats the
        // raw value. An award of 500 gives 5 in the description and 500 in the award label.
        String award = FormatUtil.FORMAT_NUM_COMMON.format(data
                .getTargetAward() / 100.0);
        tvDesc.setText(res.getString(R.string.tv_coupon_desc, invest, award,
                data.getAwardDays()));

        tvOnion.setText("+"
                + FormatUtil.FORMAT_NUM_COMMON.format(data
                .getTargetAward()) + "洋葱");

        // Filled only by cases 1 and 4, which build the same date range for the bottom line.
        String start, end;
        // Tag texts map codes 0 to 4 to unused, in use, expired, stopped and ended. The active
        // codes 0 and 1 use the theme color and hide the status label, and the other three grey
        // out.
        switch (status) {
            case 0:
                ivTag.setImageResource(R.drawable.union_money_orange);
                tvTag.setText("未使用");
                ivHead.setImageResource(R.drawable.account_invest_strip_orange);
                tvOnion.setTextColor(res.getColor(R.color.theme_red));
                tvStatus.setVisibility(View.GONE);
                tvBottomDesc.setText(res.getString(
                        R.string.tv_coupon_unused, expire));
                break;
            case 1:
                ivTag.setImageResource(R.drawable.union_money_using);
                tvTag.setText("使用中");
                ivHead.setImageResource(R.drawable.account_invest_strip_blue);
                tvOnion.setTextColor(res.getColor(R.color.theme_red));
                tvStatus.setVisibility(View.GONE);

                // The start time is used as is and the end time is moved back one second, so a
                // period ending at midnight shows its last day. The two dates use different
                // formats.
                c.setTimeInMillis(data.getStartTime());
                start = FormatUtil.FORMAT_DAY_ACROSS.format(c.getTime());
                c.setTimeInMillis(data.getEndTime() - 1000);
                end = FormatUtil.FORMAT_MONTH_ACROSS.format(c.getTime());

                tvBottomDesc
                        .setText(res.getString(R.string.tv_coupon_using,
                                start, end, data.getDayAward()));
                break;
            case 2:
                ivTag.setImageResource(R.drawable.union_money_used);
                tvTag.setText("已失效");
                ivHead.setImageResource(R.drawable.account_invest_strip_gray);
                tvOnion.setTextColor(res.getColor(R.color.gray_text_light));
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("已失效");
                // An expired coupon reuses the unused-coupon text, still showing the expiry date.
                tvBottomDesc.setText(res.getString(
                        R.string.tv_coupon_unused, expire));
                break;
            case 3:
                ivTag.setImageResource(R.drawable.union_money_used);
                tvTag.setText("已停用");
                ivHead.setImageResource(R.drawable.account_invest_strip_gray);
                tvOnion.setTextColor(res.getColor(R.color.gray_text_light));
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("已停用");
                // The stop time is moved back one second for the same midnight rule as the expiry
                // date.
                c.setTimeInMillis(data.getStopTime() - 1000);
                String stop = FormatUtil.FORMAT_MONTH_ACROSS.format(c.getTime());
                tvBottomDesc.setText(res.getString(
                        R.string.tv_coupon_stop,
                        stop));
                break;
            case 4:
                ivTag.setImageResource(R.drawable.union_money_used);
                tvTag.setText("已结束");
                ivHead.setImageResource(R.drawable.account_invest_strip_gray);
                tvOnion.setTextColor(res.getColor(R.color.gray_text_light));
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("已完成");

                c.setTimeInMillis(data.getStartTime());
                start = FormatUtil.FORMAT_DAY_ACROSS.format(c.getTime());
                c.setTimeInMillis(data.getEndTime() - 1000);
                end = FormatUtil.FORMAT_MONTH_ACROSS.format(c.getTime());

                // An ended coupon shows the same range text as an in-use one, so only the tag,
                // colors and status label tell them apart.
                tvBottomDesc
                        .setText(res.getString(R.string.tv_coupon_using,
                                start, end, data.getDayAward()));
                break;
        }
    }

}
