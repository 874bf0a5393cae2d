/*
 * Shows the details of one coupon passed in through the launching Intent's "map" extra, and lets
 * the user either start using it or go invest. onCreate binds the views and date formatters once,
 * and onResume calls initCoupon each time the screen returns, so the whole display is rebuilt from
 * the extra. initCoupon picks one of five status branches (0 to 4) to set colours, tags, the
 * bottom description and the progress bar, and initCouponBar places the date marker after layout.
 * confirm then leads either to checkUsingCoupon and useNewCoupon, which call the server on a
 * background thread and handle the reply on the UI thread through the shared map field, or to
 * gotoInvestActivity.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.login.AuthenActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.zenbeno.model.OwnerModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouponInfoActivity extends BaseActivity {

  public RelativeLayout layout_coupon;

  public ImageView iv_tag;
  public TextView tv_tag;
  private int mScreenWidth;
  private int mScreenHeight;
  private TextView tv_rule_1, tv_rule_2, tv_rule_3;

  private TextView tv_bar_desc;
  private TextView tv_bar_start_time;
  private TextView tv_bar_end_time;
  private TextView tv_note;
  private TextView tv_bar_current_time;
  private TextView tv_bar_current_time_left;

  private LinearLayout layout_tag;

  private TextView tv_new_desc1;
  private TextView tv_new_desc2;

  public TextView tv_onion_num;
  public TextView tv_target_invest;
  public TextView tv_target_onion;
  public TextView tv_period;
  private ImageView ivOnionHead;

  public LinearLayout layout_bottom_desc_ing;
  public TextView tv_bottom_ing_start_time;
  public TextView tv_bottom_ing_end_time;
  public TextView tv_bottom_ing_onion_num;

  public LinearLayout layout_bottom_desc_unused;
  public TextView tv_bottom_unused_end_time;

  public LinearLayout layout_bottom_desc_interrupt;
  public TextView tv_bottom_interrupt_end_time;

  public TextView tv_bottom_status;

  private LinearLayout layout_note;
  private LinearLayout layout_bar;
  private ProgressBar pb_coupon;
  private LinearLayout layout_new_desc;
  private Button btn_confirm;
  private ImageView iv_locale;

  private OnionProgressDialog pd;

  private String resultCode, resultMessage;

  /**
   * Set to true only in the status 0 branch of initCoupon, and only when moreInvest is zero or
   * less; confirm reads it to choose between activating the coupon and going to invest.
   */
  private boolean canBeUsed = false;
  /**
   * Coupon id read from the extra in initCoupon; checkUsingCoupon and the confirmation dialog
   * later pass it to useNewCoupon.
   */
  private long id;
  /**
   * Whole-number award and day count kept as strings so useSuccessDialog can put them into its
   * message after initCoupon has run.
   */
  private String targetAward;
  private String awardDays;
  /**
   * Receives the server replies from ServerProxy on a worker thread; the UI-thread callback reads
   * it only after runOnUiThread posts back. This is separate from the local map in initCoupon that
   * holds the Intent extra.
   */
  private Map<String, Object> map = new HashMap<String, Object>();

  private SimpleDateFormat format;
  private SimpleDateFormat format_year, format_month, format_day, format_month_day;
  /**
   * Server time as "MM-dd", shown beside the progress bar and measured in initCouponBar to
   * right-align the date label.
   */
  private String currentTime;
  private int progress;

  private int status;

  /**
   * Money format with grouping and two decimals, for example 1234567 becomes "1,234,567.00".
   */
  DecimalFormat decimalFormatFinal = new DecimalFormat(",###,##0.00");
  /**
   * Onion-count format with grouping and no decimals, for example 12345 becomes "12,345".
   */
  DecimalFormat decimalFormatOnionFinal = new DecimalFormat(",###,###");

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_coupon_info);

    // Screen size is read only for the log line below; nothing else in this class uses it.
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    mScreenWidth = dm.widthPixels;
    mScreenHeight = dm.heightPixels;
    System.out.println("mScreenWidth:" + mScreenWidth + "  mScreenHeight:" + mScreenHeight);
    // The formatters are built once here and reused by initCoupon on every resume, so onCreate
    // must run before onResume uses them.
    format = new SimpleDateFormat("yyyy-MM-dd");
    format_year = new SimpleDateFormat("yyyy");
    format_month = new SimpleDateFormat("MM");
    format_day = new SimpleDateFormat("dd");
    format_month_day = new SimpleDateFormat("MM-dd");

    layout_coupon = (RelativeLayout) findViewById(R.id.layout_coupon);
    iv_tag = (ImageView) findViewById(R.id.iv_tag);
    tv_tag = (TextView) findViewById(R.id.tv_tag);

    tv_onion_num = (TextView) findViewById(R.id.tv_onion_num);
    tv_target_invest = (TextView) findViewById(R.id.tv_target_invest);
    tv_target_onion = (TextView) findViewById(R.id.tv_target_onion);
    tv_period = (TextView) findViewById(R.id.tv_period);

    layout_bottom_desc_ing = (LinearLayout) findViewById(R.id.layout_bottom_desc_ing);
    tv_bottom_ing_start_time = (TextView) findViewById(R.id.tv_bottom_ing_start_time);
    tv_bottom_ing_end_time = (TextView) findViewById(R.id.tv_bottom_ing_end_time);
    tv_bottom_ing_onion_num = (TextView) findViewById(R.id.tv_bottom_ing_onion_num);

    layout_bottom_desc_interrupt = (LinearLayout) findViewById(R.id.layout_bottom_desc_interrupt);
    tv_bottom_interrupt_end_time = (TextView) findViewById(R.id.tv_bottom_interrupt_end_time);

    layout_bottom_desc_unused = (LinearLayout) findViewById(R.id.layout_bottom_desc_unused);
    tv_bottom_unused_end_time = (TextView) findViewById(R.id.tv_bottom_unused_end_time);

    tv_bottom_status = (TextView) findViewById(R.id.tv_bottom_status);

    tv_rule_1 = (TextView) findViewById(R.id.tv_rule_1);
    tv_rule_2 = (TextView) findViewById(R.id.tv_rule_2);
    tv_rule_3 = (TextView) findViewById(R.id.tv_rule_3);
    ivOnionHead = F(R.id.ivHead);

    layout_note = (LinearLayout) findViewById(R.id.layout_note);
    tv_note = (TextView) findViewById(R.id.tv_note);

    layout_bar = (LinearLayout) findViewById(R.id.layout_bar);
    pb_coupon = (ProgressBar) findViewById(R.id.pb_coupon);
    tv_bar_desc = (TextView) findViewById(R.id.tv_bar_desc);
    tv_bar_start_time = (TextView) findViewById(R.id.tv_bar_start_time);
    tv_bar_end_time = (TextView) findViewById(R.id.tv_bar_end_time);

    layout_tag = (LinearLayout) findViewById(R.id.layout_tag);
    iv_locale = (ImageView) findViewById(R.id.iv_locate);
    tv_bar_current_time = (TextView) findViewById(R.id.tv_bar_current_time);
    tv_bar_current_time_left = (TextView) findViewById(R.id.tv_bar_current_time_left);

    layout_new_desc = (LinearLayout) findViewById(R.id.layout_new_desc);
    tv_new_desc1 = (TextView) findViewById(R.id.tv_new_desc1);
    tv_new_desc2 = (TextView) findViewById(R.id.tv_new_desc2);

    btn_confirm = (Button) findViewById(R.id.confirm_btn);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebuilding in onResume refreshes every label from the same Intent extra each time the
    // activity returns to the foreground.
    initCoupon();
  }

  /**
   * Button click handler. A usable coupon goes through the server check first; otherwise the user
   * is sent on to invest and this screen closes.
   */
  public void confirm(View view) {
    if (canBeUsed) {
      checkUsingCoupon();
    } else {
      gotoInvestActivity();
      finish();
    }
  }

  @SuppressWarnings({ "deprecation" })
  private void initCoupon() {
    // The local map shadows the field of the same name. It holds the coupon data from the Intent,
    // and every key read below must be present, or toString throws on null.
    Map<String, Object> map = (Map<String, Object>) getIntent().getSerializableExtra("map");
    System.out.println(map.toString());
    id = Long.parseLong(map.get("id").toString());
    map.get("limitDays").toString();
    // Subtracting one second makes an expiry stamp that falls exactly at the start of a day
    // display as the day before, which is the last day the coupon is valid. The same adjustment is
    // applied to endTime and stopTime below.
    long expireTimeTmp = Long.parseLong(map.get("expireTime").toString()) - 1000l;
    String expireTime = format.format(new Date(expireTimeTmp));
    String expireYear = format_year.format(new Date(expireTimeTmp));
    String expireMonth = format_month.format(new Date(expireTimeTmp));
    String expireDay = format_day.format(new Date(expireTimeTmp));
    // The double is truncated to int, so "1234.56" becomes "1234". Later checks such as length() >
    // 4 count the digits of this whole number.
    targetAward = String.valueOf((int) Double.parseDouble(map.get("targetAward").toString()));
    String targetInvest = String.valueOf((int) Double.parseDouble(map.get("targetInvest").toString()));
    awardDays = map.get("awardDays").toString();
    String dayAward = map.get("dayAward").toString();
    currentTime = format_month_day.format(new Date(Long.parseLong(map.get("serverTime").toString())));
    String cmts = "";
    if (map.get("cmts") != null) {
      cmts = map.get("cmts").toString();
    }
    // The cast needs status to arrive as an Integer object in the extra; a value of any other type
    // fails here.
    status = (Integer) map.get("status");
    // Status 0: unused. The card gets active colours and the expiry date in the unused footer, and
    // no status text is shown.
    if (status == 0) {// 未使用
      layout_coupon.setBackgroundResource(R.drawable.coupon_ing);
      iv_tag.setImageResource(R.drawable.union_money_orange);
      tv_tag.setText("未使用");
      layout_bottom_desc_ing.setVisibility(View.GONE);
      layout_bottom_desc_unused.setVisibility(View.VISIBLE);
      tv_bottom_unused_end_time.setText(expireTime);
      tv_onion_num.setTextColor(getResources().getColor(R.color.theme_red));
      tv_bottom_status.setVisibility(View.GONE);
      ivOnionHead.setImageResource(R.drawable.account_invest_strip_orange);
    } else if (status == 1) {// 使用中
      layout_coupon.setBackgroundResource(R.drawable.coupon_ing);
      iv_tag.setImageResource(R.drawable.union_money_using);
      tv_tag.setText("使用中");
      tv_onion_num.setTextColor(getResources().getColor(R.color.theme_blue));
      layout_bottom_desc_ing.setVisibility(View.VISIBLE);
      layout_bottom_desc_unused.setVisibility(View.GONE);
      tv_bottom_ing_start_time.setText(format.format(new Date(Long.parseLong(map.get("startTime").toString()))));
      long endTimeTmp = Long.parseLong(map.get("endTime").toString()) - 1000l;
      String endTime = format_month_day.format(new Date(endTimeTmp));
      tv_bottom_ing_end_time.setText(endTime);
      tv_bottom_ing_onion_num.setText(dayAward);

      tv_bottom_status.setVisibility(View.GONE);
      ivOnionHead.setImageResource(R.drawable.account_invest_strip_blue);
    } else if (status == 4) {// 已完成
      layout_coupon.setBackgroundResource(R.drawable.coupon_past);
      iv_tag.setImageResource(R.drawable.union_money_used);
      tv_tag.setText("已结束");
      tv_onion_num.setTextColor(getResources().getColor(R.color.gray_text_light));
      layout_bottom_desc_ing.setVisibility(View.VISIBLE);
      layout_bottom_desc_unused.setVisibility(View.GONE);
      tv_bottom_ing_start_time.setText(format.format(new Date(Long.parseLong(map.get("startTime").toString()))));
      tv_bottom_ing_end_time.setText(format_month_day.format(new Date(Long.parseLong(map.get("endTime").toString())
          - 1000l)));
      tv_bottom_ing_onion_num.setText(decimalFormatOnionFinal.format(Double.parseDouble(dayAward)));

      tv_bottom_status.setVisibility(View.VISIBLE);
      tv_bottom_status.setText("已完成");
      ivOnionHead.setImageResource(R.drawable.account_invest_strip_gray);
    } else if (status == 3) {// 已停用
      layout_coupon.setBackgroundResource(R.drawable.coupon_past);
      iv_tag.setImageResource(R.drawable.union_money_used);
      tv_tag.setText("已停用");
      tv_onion_num.setTextColor(getResources().getColor(R.color.gray_text_light));
      layout_bottom_desc_interrupt.setVisibility(View.VISIBLE);
      layout_bottom_desc_ing.setVisibility(View.GONE);
      layout_bottom_desc_unused.setVisibility(View.GONE);
      long endTimeTmp = Long.parseLong(map.get("stopTime").toString()) - 1000l;
      String stopTime = format.format(new Date(endTimeTmp));
      tv_bottom_interrupt_end_time.setText(stopTime);
      tv_bottom_status.setVisibility(View.VISIBLE);
      tv_bottom_status.setText("已停用");
      ivOnionHead.setImageResource(R.drawable.account_invest_strip_gray);
    } else if (status == 2) {// 已失效
      layout_coupon.setBackgroundResource(R.drawable.coupon_past);
      iv_tag.setImageResource(R.drawable.union_money_used);
      tv_tag.setText("已失效");
      tv_onion_num.setTextColor(getResources().getColor(R.color.gray_text_light));
      layout_bottom_desc_ing.setVisibility(View.GONE);
      layout_bottom_desc_unused.setVisibility(View.VISIBLE);
      tv_bottom_unused_end_time.setText(expireTime);
      tv_bottom_status.setVisibility(View.VISIBLE);
      tv_bottom_status.setText("已失效");
      ivOnionHead.setImageResource(R.drawable.account_invest_strip_gray);
    }
    tv_onion_num.setText("+" + decimalFormatOnionFinal.format(Double.parseDouble(targetAward)) + "洋葱");
    // Five or more digits, for example "12345", get a smaller text size so the "+12,345" label
    // fits.
    if (targetAward.length() > 4) {
      tv_onion_num.setTextSize(15);
    }

    tv_target_invest.setText(decimalFormatFinal.format(Double.parseDouble(targetInvest)));

    // The target is divided by 100 before formatting, so 12345 shows as "123". The fraction .45 is
    // dropped by the no-decimal format.
    tv_target_onion.setText(decimalFormatOnionFinal.format(Double.parseDouble(targetAward) / 100));

    tv_period.setText(awardDays);

    // The rule templates in the string resources take the award, the expiry year, month and day,
    // the investment target and the day count as format arguments, in that order.
    tv_rule_1.setText(String.format(getResources().getString(R.string.coupon_rule_1), targetAward, expireYear,
        expireMonth, expireDay));
    tv_rule_2.setText(String.format(getResources().getString(R.string.coupon_rule_2), targetInvest, awardDays));
    tv_rule_3.setText(String.format(getResources().getString(R.string.coupon_rule_3), targetInvest));

    // cmts stays "" when the extra has no "cmts" key, so the note area is hidden in that case.
    if (cmts == null || "".equals(cmts)) {
      layout_note.setVisibility(View.GONE);
    } else {
      layout_note.setVisibility(View.VISIBLE);
      tv_note.setText(cmts);
    }

    // This second status switch configures the progress bar and the button. It runs after the card
    // styling above, so the two switches must keep the same status values.
    if (status == 1) {// 使用中
      layout_bar.setVisibility(View.VISIBLE);
      layout_new_desc.setVisibility(View.GONE);
      btn_confirm.setVisibility(View.GONE);
      String actualOnion = map.get("actualOnion").toString();
      String actualDays = map.get("actualDays").toString();
      // The cast needs startTime and serverTime to be Long objects in the extra, unlike the other
      // timestamps, which are parsed from strings.
      long startTimeTmp = (Long) map.get("startTime");// 启动时间
      String startTime = format_month_day.format(new Date(startTimeTmp));
      long endTimeTmp = Long.parseLong(map.get("endTime").toString()) - 1000l;
      String endTime = format_month_day.format(new Date(endTimeTmp));
      long curTimeTmp = (Long) map.get("serverTime");// 当前时间
      tv_bar_desc.setText(String.format(getResources().getString(R.string.coupon_bar_desc), actualOnion));
      tv_bar_start_time.setText(startTime);
      tv_bar_end_time.setText(endTime);

      // Before the coupon's start time, the current-date labels are blanked so no date appears on
      // the bar.
      if (curTimeTmp > startTimeTmp) {
        tv_bar_current_time.setText(currentTime);
        tv_bar_current_time_left.setText(currentTime);
      } else {
        tv_bar_current_time.setText("");
        tv_bar_current_time_left.setText("");
      }
      // Multiplying before dividing keeps integer precision: 3 of 10 days gives 300 / 10 = 30,
      // whereas 3 / 10 * 100 would give 0. awardDays must be non-zero.
      int percent = Integer.parseInt(actualDays) * 100 / Integer.parseInt(awardDays);
      initCouponBar(percent);
    } else if (status == 0) {// 未使用
      layout_bar.setVisibility(View.GONE);
      btn_confirm.setVisibility(View.VISIBLE);
      String areadyInvest = map.get("areadyInvest").toString();
      String moreInvest = map.get("moreInvest").toString();
      // The float is truncated toward zero, so a remaining amount of "0.5" becomes 0 and the
      // coupon counts as usable.
      int moreInvestTmp = (int) Float.parseFloat(moreInvest);
      // Nothing left to invest: the button activates the coupon. Otherwise the button says invest
      // now, and the two descriptions show the amount already invested and the amount still
      // needed.
      if (moreInvestTmp <= 0) {
        canBeUsed = true;
        layout_new_desc.setVisibility(View.GONE);
        btn_confirm.setText("点击使用");
      } else {
        canBeUsed = false;
        layout_new_desc.setVisibility(View.VISIBLE);
        btn_confirm.setText("立即投资");
        tv_new_desc1.setText(String.format(getResources().getString(R.string.coupon_new_desc1), areadyInvest));
        tv_new_desc2.setText(String.format(getResources().getString(R.string.coupon_new_desc2), moreInvest));
      }
    } else if (status == 4) {// 已完成
      layout_bar.setVisibility(View.VISIBLE);
      layout_new_desc.setVisibility(View.GONE);
      btn_confirm.setVisibility(View.GONE);
      // A finished coupon always fills the bar to 100. The date label and marker icon are then
      // hidden, while the posted runnable still positions the tag row.
      initCouponBar(100);
      String actualOnion = map.get("actualOnion").toString();
      String startTime = format_month_day.format(new Date(Long.parseLong(map.get("startTime").toString())));
      long endTimeTmp = Long.parseLong(map.get("endTime").toString()) - 1000l;
      String endTime = format_month_day.format(new Date(endTimeTmp));
      tv_bar_desc.setText(String.format(getResources().getString(R.string.coupon_bar_desc), actualOnion));
      tv_bar_start_time.setText(startTime);
      tv_bar_end_time.setText(endTime);
      tv_bar_current_time.setVisibility(View.GONE);
      iv_locale.setVisibility(View.GONE);
    } else if (status == 3) {// 已停用

      layout_bar.setVisibility(View.VISIBLE);
      layout_new_desc.setVisibility(View.GONE);
      btn_confirm.setVisibility(View.GONE);
      String actualOnion = map.get("actualOnion").toString();
      String actualDays = map.get("actualDays").toString();
      String startTime = format_month_day.format(new Date(Long.parseLong(map.get("startTime").toString())));
      // For a stopped coupon the bar's end date is the planned endTime without the one-second
      // adjustment, and the stop date is shown on the marker label instead.
      String endTime = format_month_day.format(new Date(Long.parseLong(map.get("endTime").toString())));
      long endTimeTmp = Long.parseLong(map.get("stopTime").toString()) - 1000l;
      String stopTime = format_month_day.format(new Date(endTimeTmp));
      tv_bar_desc.setText(String.format(getResources().getString(R.string.coupon_bar_desc), actualOnion));
      tv_bar_start_time.setText(startTime);
      tv_bar_end_time.setText(endTime);
      iv_locale.setImageResource(R.drawable.coupon_locate_end);
      int percent = Integer.parseInt(actualDays) * 100 / Integer.parseInt(awardDays);
      // Past the halfway point the stop date goes on the left-side label so it ends at the marker.
      // initCouponBar runs after this and sets the two labels' visibility again by its own
      // threshold of 50.
      if (percent > 50) {
        tv_bar_current_time.setVisibility(View.GONE);
        tv_bar_current_time_left.setVisibility(View.VISIBLE);
        tv_bar_current_time_left.setText(stopTime + "(已停用)");
        tv_bar_current_time_left.setTextColor(getResources().getColor(R.color.theme_red));
      } else {
        tv_bar_current_time.setVisibility(View.VISIBLE);
        tv_bar_current_time_left.setVisibility(View.GONE);
        tv_bar_current_time.setText(stopTime + "(已停用)");
        tv_bar_current_time.setTextColor(getResources().getColor(R.color.theme_red));
      }
      // The bar is filled to the share of days actually run before the stop, for example 6 of 10
      // days gives 60.
      initCouponBar(percent);
    } else if (status == 2) {// 失效
      layout_bar.setVisibility(View.GONE);
      layout_new_desc.setVisibility(View.GONE);
      btn_confirm.setVisibility(View.GONE);
    }
  }

  /**
   * Fills the bar and moves layout_tag, the marker row, over the fill point. Below 50 the row is
   * centred on the point; from 50 up it is shifted left so the date label ends at the point.
   */
  private void initCouponBar(final int mProgress) {
    // 可用view 宽度
    if (mProgress < 50) {
      tv_bar_current_time_left.setVisibility(View.GONE);
      tv_bar_current_time.setVisibility(View.VISIBLE);

      // post defers the work until the bar has been laid out; before layout, getWidth and getLeft
      // return 0 and the marker would sit at the left edge.
      pb_coupon.post(new Runnable() {
        @Override
        public void run() {
          int pbW = pb_coupon.getWidth();
          int progress = mProgress;
          System.out.println("mProgress is:" + progress);
          pb_coupon.setProgress(progress);

          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
          int localeWidth = iv_locale.getWidth();
          int paddingWidth = pbW * progress / 100;
          System.out.println("paddingWidth is : " + paddingWidth);
          // Centring example: a bar 600 px wide at 30% gives 180, plus a left offset of 20 and
          // minus half of a 30 px icon gives a left margin of 185.
          paddingWidth = paddingWidth + pb_coupon.getLeft() - localeWidth / 2;
          lp.setMargins(paddingWidth, 0, 0, 0);
          layout_tag.setLayoutParams(lp);
        }
      });

    } else {
      tv_bar_current_time_left.setVisibility(View.VISIBLE);
      tv_bar_current_time.setVisibility(View.GONE);

      pb_coupon.post(new Runnable() {
        @Override
        public void run() {
          int pbW = pb_coupon.getWidth();
          int progress = mProgress;
          System.out.println("mProgress is:" + progress);
          pb_coupon.setProgress(progress);

          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
          iv_locale.getWidth();
          // Right-alignment example: 600 px at 70% gives 420; adding a left offset of 20 makes
          // 440.
          int paddingLeft = pbW * progress / 100;
          System.out.println("paddingLeft is : " + paddingLeft);
          paddingLeft = paddingLeft + pb_coupon.getLeft();

          TextPaint textPaint = tv_bar_current_time.getPaint();
          // Subtracting the measured width of currentTime and the label's left padding, say 60 +
          // 4, gives a margin of 376, so the label text ends at the fill point.
          float textW = textPaint.measureText(currentTime);
          textW += tv_bar_current_time.getPaddingLeft();
          paddingLeft = (int) (paddingLeft - textW);
          lp.setMargins(paddingLeft, 0, 0, 0);
          layout_tag.setLayoutParams(lp);
        }
      });

    }
  }

  /**
   * Shown after a successful activation. Its single button dismisses the dialog, opens
   * MainActivity and finishes this screen.
   */
  private void useSuccessDialog() {
    String posiText = "收益提升券已成功使用，在未来" + awardDays + "天内，你将会收到" + targetAward + "个洋葱奖励，按天发放。";
    FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
    builder.setContent(posiText).setOkButton("返回首页");
    FmDlgCommon fm = FmDlgCommon.newInstance(builder);
    fm.setClickOk(new OnClickDlgListener() {
      @Override
      public void onClick(View v, DialogFragment fm) {
        fm.dismiss();
        Intent intent = new Intent(CouponInfoActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
      }
    });
    fm.show(getSupportFragmentManager(), fm.getClass().getName());
  }

  /**
   * Asks the user to confirm when the server reports another coupon. Only the OK button gets a
   * listener here, and it activates this coupon by id.
   */
  private void popCouponConfirmDialog(String content) {
    FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
    builder.setContent(content).setOkButton("继续使用").setCancelButton("取消");
    FmDlgCommon fm = FmDlgCommon.newInstance(builder);
    fm.setClickOk(new OnClickDlgListener() {
      @Override
      public void onClick(View v, DialogFragment fm) {
        useNewCoupon(id);
      }
    });
    fm.show(getSupportFragmentManager(), fm.getClass().getName());
  }

  /**
   * 检查当前是否有其他正在使用的收益优惠券
   */
  private void checkUsingCoupon() {
    // A new progress dialog replaces pd on each call. It cannot be dismissed by an outside touch
    // while the request runs.
    pd = OnionProgressDialog.createDialog(this);
    pd.setMessage(getString(R.string.check_ischangable_ing));
    pd.setCanceledOnTouchOutside(false);
    pd.show();
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The network call runs off the main thread. Its result is stored in the map field and
        // read only inside the runOnUiThread block below.
        map = ServerProxy.checkUsingCoupon();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            pd.dismiss();
            // An empty reply is treated as a timeout; otherwise code "0" is success, the
            // invalid-session code prompts a new login, and any other code shows the server's
            // message.
            if (!map.isEmpty()) {
              resultCode = map.get("code").toString();
              if ("0".equals(resultCode)) {
                // A non-null, non-empty "data" value is taken to mean another coupon is already
                // running, so the user must confirm first; with no data the coupon is started at
                // once.
                if (map.get("data") != null && !"".equals(map.get("data").toString())) {
                  JSONObject object = (JSONObject) map.get("data");
                  String content = getResources().getString(R.string.coupon_dialog_formal_desc);
                  popCouponConfirmDialog(content);
                } else {
                  useNewCoupon(id);
                }
              } else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
                showRelogin();
              } else {
                resultMessage = map.get("message").toString();
                Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
              }
            } else
              Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
          }
        });
      }
    }).start();
  }

  /**
   * Sends the activation request for the given id and follows the same reply handling as
   * checkUsingCoupon, opening the success dialog when the code is "0".
   */
  private void useNewCoupon(final long id) {
    pd = OnionProgressDialog.createDialog(this);
    pd.setMessage(getString(R.string.confirm_invest_investing));
    pd.setCanceledOnTouchOutside(false);
    pd.show();
    new Thread(new Runnable() {
      @Override
      public void run() {
        map = ServerProxy.startCoupon(id);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            pd.dismiss();
            if (!map.isEmpty()) {
              resultCode = map.get("code").toString();
              if ("0".equals(resultCode)) {
                useSuccessDialog();
              } else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
                showRelogin();
              } else {
                resultMessage = map.get("message").toString();
                Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
              }
            } else
              Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
          }
        });
      }
    }).start();
  }

  /**
   * Sends the user to the next step their account state needs: registered-only users go to
   * authentication and authenticated users go to card binding, both tagged as coming from
   * "account"; everyone else goes straight to investing. getUserStatus must not return null.
   */
  private void gotoInvestActivity() {
    String userState = AlaApplication.getInstance().getUserStatus();
    Bundle bundle = new Bundle();
    bundle.putString("isFrom", "account");
    if (userState.equals(OwnerModel.STATE_REGISTER)) {
      openActivity(AuthenActivity.class, bundle);
    } else if (userState.equals(OwnerModel.STATE_AUTHEN)) {
      openActivity(BoundCardActivity.class, bundle);
    } else {
      openActivity(InvestActivity25.class);
    }
  }
}
