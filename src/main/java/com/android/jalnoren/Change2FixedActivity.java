/*
 * Moves money from the holdings returned by the presenter's getHuoqiInvest into a fixed product
 * picked from a list. initViews wires the views, and initDatas reads the product type from the
 * intent and hands it to a presenter, which reports back through the contract's View callbacks
 * (showEditHint, refreshListView, setListAdapter, showContent). The selected product and the
 * maximum transferable amount are state shared by the list adapter, the text watcher and the
 * button handler, and together they drive the hints, the return-rate figures and whether the
 * invest button is enabled. Confirming runs the amount checks, then a password dialog, then an
 * optional coupon dialog, and finally the presenter's transfer; naviToChange2FixedResult then
 * opens the result screen and closes this one.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.AlaUtil;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.Change2FixedContract;
import com.zenbeno.model.bean.InvestRecordBean;
import com.zenbeno.model.bean.ProductConfigBean;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Change2FixedActivity extends BaseActivity implements Change2FixedContract.View, View.OnClickListener, TextWatcher {
    public static final String PARAM_PRODUCT_TYPE = "PARAM_PRODUCT_TYPE";

    /**
     * Created in initDatas and released in onDestroy; every callback that reaches the presenter
     * relies on initDatas having run.
     */
    private Change2FixedContract.Present present;
    /**
     * Stays null when the intent carries no extras; it is passed to getDatas as it is.
     */
    private String selectedProductType;
    private EditText moneyEdit;//转入的钱
    private TextView safeEnsureTv;//最后区域页面的排版依据
    private View investLayout;//调整底部控件高低的依据
    private View spaceView;//调整最终布局退屏效果的依据控件
    private TextView minMoneyTv;//1元起, 10的倍数递增
    private TextView huoqiMoneyTv;//5万元的年化收益率已≥5.43%
    private TextView adviseChangeMoneyTv;//2万元
    private TextView increasedProfitTv;//增长率33.33%
    private LinearLayout adviseChangeMoneyLayout;//2万元, 包含标题

    private ListView mListView;//产品列表
    private Button investBtn;//确定转入
    private LoadingView loadingView;//界面加载框

    /**
     * Set only by showEditHint. While it is null, caluteMoney and showMinMoneyHint do nothing.
     */
    private BigDecimal mMaxChangeMoney;//当前可以转入的最大金额
    /**
     * Set the first time the checked row is bound, or when the user taps a row. The null check in
     * convert stops later rebinding from replacing it.
     */
    private ProductConfigBean selectedProduct;//最终选中的产品

    /**
     * showMinMoneyHint fills %s with the product's minimum amount and %d with its step multiple.
     */
    private String minMoneyFormat = "(%s元起投，%d的倍数递增)";
    /**
     * The list position drawn as selected. refreshListView sets it from the presenter, and a row
     * tap sets it from the tapped position.
     */
    private int checkIndex = 0;//控制选中项
    /**
     * false means the next layout pass should recompute the spacer margin once. refreshListView
     * sets it to false, and the listener sets it back to true so that later layout passes skip the
     * work.
     */
    private boolean isResetSpaceView = true;//当因为选中对应项而列表高度发生变化, 则需要重新布局

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_2_fixed;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        Appbar appbar = F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(Change2FixedExplainActivity.class);
            }
        });
        loadingView = F(R.id.view_loading);
        moneyEdit = F(R.id.edit_money);
        spaceView = F(R.id.view_space);
        safeEnsureTv = F(R.id.tv_safe_ensure);
        ImageView promptImg = F(R.id.iv_promt);
        investLayout = F(R.id.layout_invest);
        investBtn = F(R.id.btn_invest);
        minMoneyTv = F(R.id.tv_min_money);
        huoqiMoneyTv = F(R.id.tv_huoqi_money);
        adviseChangeMoneyTv = F(R.id.tv_advise_change_money);
        increasedProfitTv = F(R.id.tv_increased_profit);
        adviseChangeMoneyLayout = F(R.id.layout_advise_change_money);
        mListView = F(R.id.lv_fixed_products);
        // A global layout listener fires on every layout pass of the tree, so the flag limits the
        // spacer adjustment to one pass after each refreshListView.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isResetSpaceView) {//控制因为布局的因素留出的一部分空间
                    isResetSpaceView = true;
                    //通过判断确定当前控件是否在最底部, 当底部有空白区域时, 当控件上移, 是得到充分的显示
                    //借助两个已知方法, 判断当前控件和最底部控件间的位置关系,若整体上两者间有空白, 即需要修改两控件间top的距离
                    int[] loc = new int[2];
                    safeEnsureTv.getLocationOnScreen(loc);
                    int[] locInvest = new int[2];
                    investLayout.getLocationOnScreen(locInvest);

                    // The distance from the bottom of the safety text to the top of the invest
                    // layout; for example, text at y=1200 with height 100 and the invest layout at
                    // y=1500 give 200. That gap becomes the spacer's top margin. A zero or
                    // negative gap leaves the margin unchanged.
                    int bottomGap = locInvest[1] - (loc[1] + safeEnsureTv.getHeight());
                    if (bottomGap > 0) {//bottomGap是当listview内容少的时候, 上移底部控件后存在的空白区域
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
                        params.topMargin = bottomGap;
                        spaceView.setLayoutParams(params);
                    }
                }
            }
        });

        moneyEdit.addTextChangedListener(this);
        promptImg.setOnClickListener(this);
        investBtn.setOnClickListener(this);

        // The loading view stays up until the presenter calls showContent.
        loadingView.showLoading("加载中...");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            selectedProductType = bundle.getString(PARAM_PRODUCT_TYPE);
        }
        // The presenter receives this view through onCreate before getDatas is asked to load data
        // for the product type.
        present = new Change2FixedContract.Present();
        present.onCreate(this);
        present.getDatas(selectedProductType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_promt:
                showToast("以转入资金的最低年化收益率计算仅供参考");
                break;
            case R.id.btn_invest:
                huo2Ding();
                break;
        }
    }


    //只需要监听控件数据的输入变更
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String moneyString = moneyEdit.getText().toString().trim();
        if (moneyString.length() > 0) {
            try {
                // The parse only validates the text. Input such as "." throws here, and the catch
                // branch still normalises it, turning "." into "0.".
                Double.parseDouble(moneyString);

                // setText inside isInputNeedChange runs this watcher again. For example, "0100" is
                // rewritten to "100", and the nested call finds "100" unchanged, so the recursion
                // stops after one level. The outer call goes on with "0100", which has the same
                // numeric value.
                isInputNeedChange(moneyString);

                //光标移到修正过后的金额末尾
                moneyEdit.setSelection(moneyEdit.getText().toString().trim().length());

                // A null result means the amount is within both limits.
                String msg = calMoneyUpLimit(moneyString);
                if (msg != null) {
                    showToast(msg);
                }

            } catch (NumberFormatException e) {
                isInputNeedChange(moneyString);

                //光标移到修正过后的金额末尾
                moneyEdit.setSelection(moneyEdit.getText().toString().trim().length());
                e.printStackTrace();
            }
        }
        // Runs for every edit, including an empty field, which disables the button.
        resetInvestEnable();
    }

    @Override
    public void showNodata() {

    }

    @Override
    public void showContent() {
        loadingView.showContent();
    }

    @Override
    public void refreshListView(int selectdIndex) {
        // Only records the index and arms the one-time spacer recalculation; it does not update
        // any view.
        checkIndex = selectdIndex;
        isResetSpaceView = false;
    }

    @Override
    public void showEditHint(BigDecimal maxChangeMoney) {
        // The hint and button text and the rate figures all depend on this value, so it is stored
        // before they are refreshed.
        mMaxChangeMoney = maxChangeMoney;
        resetInvestBtnTitle();
        caluteMoney();
    }

    @Override
    public void onFail(Throwable throwable) {

    }

    @Override
    public CommonAdapter<ProductConfigBean> setListAdapter() {
        CommonAdapter<ProductConfigBean> adapter = new CommonAdapter(this, R.layout.item_available_fixed_product, new Convert<ProductConfigBean>() {
            @Override
            public void convert(ViewHolder holder, final ProductConfigBean productBean, final int position) {
                // The rate is a fraction, so it is multiplied by 100 before formatting; for
                // example, 0.0543 is formatted from 5.43.
                String roi = AlaUtil.DECI_FORMAT.format(productBean.getRoi() * 100) + "%";
                holder.setText(R.id.tv_profit, roi);
                holder.setText(R.id.tv_product_name, productBean.getProductName());
                if (checkIndex == position) {
                    // Binding the checked row for the first time initialises the selection, the
                    // minimum-amount hint and the figures. Binding it again after a tap skips this
                    // block because selectedProduct is already set.
                    if (selectedProduct == null) {//该函数除了用户点击产品会呼叫, 初始化也会呼叫
                        selectedProduct = productBean;

                        showMinMoneyHint();

                        caluteMoney();
                    }

                    holder.setImageResource(R.id.iv_checked, R.drawable.selecter_circle_select_yes);
                    holder.setTextColor(R.id.tv_profit, getResources().getColor(R.color.theme_red));
                    holder.setTextColor(R.id.tv_product_name, getResources().getColor(R.color.theme_red));
                } else {
                    holder.setImageResource(R.id.iv_checked, R.drawable.selecter_circle_select_no);
                    holder.setTextColor(R.id.tv_profit, getResources().getColor(R.color.qr_name_color));
                    holder.setTextColor(R.id.tv_product_name, getResources().getColor(R.color.qr_name_color));
                }

                // Runs after the selection colours, so a product with no amount left is shown in
                // the prompt colour even when it is checked.
                if (productBean.getAmount() <= 0) {
                    holder.getConvertView().setEnabled(false);
                    holder.setTextColor(R.id.tv_profit, getResources().getColor(R.color.qr_prompt_color));
                    holder.setTextColor(R.id.tv_product_name, getResources().getColor(R.color.qr_prompt_color));
                } else {
                    holder.getConvertView().setEnabled(true);
                }

                holder.setOnClickListener(R.id.layout_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap updates the index and the product, then asks the presenter to
                        // notify the data change so the rows redraw with the new check mark, and
                        // then refreshes the hint and the figures.
                        checkIndex = position;

                        selectedProduct = productBean;
                        present.notifyDataChanged();

                        showMinMoneyHint();

                        caluteMoney();
                    }
                });
            }
        });
        mListView.setAdapter(adapter);
        return adapter;
    }

    //返回true表示输入框内容已被修正
    private boolean isInputNeedChange(String money) {
        boolean result = false;
        //1.对于小数点的处理, 如果只输入了小数点, 在其前添加一个"0", 并且把光标放在末尾
        if (money.length() == 1 && ".".equals(money)) {
            money = "0.";
            moneyEdit.setText(money);
            moneyEdit.setSelection(money.length());
            result = true;
        } else if (money.contains(".")) {
            //2.含小数点时不做修正
            result = false;
        } else {
            //去掉多余的前导0, 如 0100 -> 100, 原始字符串长度变了
            int moneyLength = money.length();
            // BigDecimal drops leading zeros, so a change in length shows that there was something
            // to strip: "0100" (4 characters) becomes "100" (3 characters). "100" keeps its length
            // and is left alone.
            int newLength = new BigDecimal(money).toString().length();
            if (moneyLength != newLength) {
                moneyEdit.setText(new BigDecimal(moneyEdit.getText().toString().trim()).toString());
                result = true;
            }
        }
        return result;
    }

    private String calMoneyUpLimit(String money) {
        String result;
        if (selectedProduct == null) {
            result = "";
        } else {
            result = null;
            BigDecimal moneyDecimal = new BigDecimal(money);
            // Checks the smaller of the two limits first, so the message names the limit that
            // binds. For example, with a maximum of 50000, a cap of 20000 and an input of 30000,
            // the first branch reports the cap. With a maximum of 10000, a cap of 20000 and an
            // input of 15000, the else branch reports the transferable maximum.
            if (mMaxChangeMoney.compareTo(new BigDecimal(selectedProduct.getOnceUpLimit())) > 0) {
                if (moneyDecimal.compareTo(mMaxChangeMoney) > 0) {
                    result = "已超过可转金额" + FormatUtil.FORMAT_MONEY_COMMON.format(mMaxChangeMoney) + "元";
                } else if (selectedProduct.getOnceUpLimit() != 0 && moneyDecimal.compareTo(new BigDecimal(selectedProduct.getOnceUpLimit())) > 0) {
                    result = "已超过单笔投资上限" + selectedProduct.getOnceUpLimit() + "元";
                }
            } else {
                if (moneyDecimal.compareTo(new BigDecimal(selectedProduct.getOnceUpLimit())) > 0) {
                    result = "已超过单笔投资上限" + selectedProduct.getOnceUpLimit() + "元";
                } else if (moneyDecimal.compareTo(mMaxChangeMoney) > 0) {
                    result = "已超过可转金额" + FormatUtil.FORMAT_MONEY_COMMON.format(mMaxChangeMoney) + "元";
                }
            }
        }
        return result;
    }

    private void caluteMoney() {
        // Called from showEditHint, from convert and from a row tap, so the figures fill in once
        // the last of the three values has arrived.
        if (selectedProduct != null && present.getHuoqiInvest() != null && mMaxChangeMoney != null) {

            /////////////活期中收益率≥所选产品的钱/////////////////
            BigDecimal sumDecial = new BigDecimal(0);
            BigDecimal selectedDecial = new BigDecimal(selectedProduct.getRoi());
            // Adds up the holdings whose rate is at least the selected product's rate. For
            // example, 30000 at 0.06 and 20000 at 0.04 against a product at 0.05 give 30000.
            for (InvestRecordBean bean : present.getHuoqiInvest()) {
                BigDecimal roiDecimal = new BigDecimal(bean.getRoi());
                if (roiDecimal.compareTo(selectedDecial) >= 0) {
                    sumDecial = sumDecial.add(new BigDecimal(bean.getMoney()));
                }
            }


            //////////////收益率增长//////////////////
            //增长率 (增长后-增长前)/增长前
            BigDecimal increaseRoiDecimal = BigDecimal.ZERO;
            if (!present.getHuoqiInvest().isEmpty()) {
                // Uses the first holding's rate as the baseline. A product at 0.04 against a
                // baseline of 0.03 gives (0.04-0.03)/0.03, floored to 0.3333, which is shown as
                // 33.33%. A zero baseline is skipped because BigDecimal division by zero throws.
                BigDecimal minRoiDecimal = new BigDecimal(present.getHuoqiInvest().get(0).getRoi());
                if (minRoiDecimal.signum() != 0) {
                    increaseRoiDecimal = selectedDecial.subtract(minRoiDecimal).divide(minRoiDecimal, 4, RoundingMode.FLOOR);
                }
            }

            String huoqiMoney = "活期中" + FormatUtil.FORMAT_MONEY_COMMON.format(sumDecial) + "元的年化收益率已≥"
                    + FormatUtil.FORMAT_MONEY_COMMON.format(selectedProduct.getRoi() * 100) + "%";
            huoqiMoneyTv.setText(huoqiMoney);
            // The suggested amount is the transferable maximum minus the sum above.
            adviseChangeMoneyTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(mMaxChangeMoney.subtract(sumDecial)));

            String increaseRoi = "0.00%";
            // A zero or negative increase is shown as 0.00%.
            if (increaseRoiDecimal.doubleValue() > 0) {
                increaseRoi = FormatUtil.FORMAT_MONEY_COMMON.format(increaseRoiDecimal.doubleValue() * 100) + "%";
            }
            increasedProfitTv.setText(increaseRoi);
        }
    }

    private void showMinMoneyHint() {
        // Until showEditHint has run, a tap leaves the hint and the button state unchanged.
        if (mMaxChangeMoney != null) {
            String minMoney = String.format(minMoneyFormat, selectedProduct.getOnceDownLimit(), selectedProduct.getTimesMoney());
            minMoneyTv.setText(createBigSmallSpan(minMoney));

            resetInvestEnable();
        }
    }

    private SpannableString createBigSmallSpan(String minMoney) {
        String strMoney = "输入要转入的金额";
        // The prefix keeps the normal size. The appended parenthesised part, from the end of the
        // prefix to the end of the string, is drawn at 0.8 of the size.
        int start = strMoney.length();
        StringBuilder sb = new StringBuilder(strMoney);
        sb.append(minMoney);
        int end = sb.length();
        SpannableString ss = new SpannableString(sb.toString());
        RelativeSizeSpan rss = new RelativeSizeSpan(0.8f);
        ss.setSpan(rss, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void resetInvestEnable() {
        String money = moneyEdit.getText().toString().trim();
        if (money.length() > 0) {
            // Requires selectedProduct and mMaxChangeMoney to be set whenever the field holds
            // text. "0." parses as zero.
            BigDecimal investMoneyDecimal = new BigDecimal(money);
            boolean condition1;//转入的钱要满足购买起投
            // The amount must reach the product's minimum amount. Upper limits and the multiple
            // are checked only when the button is tapped, in huo2Ding.
            if (investMoneyDecimal.compareTo(new BigDecimal(selectedProduct.getOnceDownLimit())) >= 0) {
                condition1 = true;
            } else {
                condition1 = false;
            }

            boolean condition2;//可转金额需要大于1000
            // For example, a maximum of 500 fails this check, so the button stays disabled even
            // for a valid amount.
            if (mMaxChangeMoney.compareTo(new BigDecimal(1000)) >= 0) {
                condition2 = true;
            } else {
                condition2 = false;
            }

            if (condition1 && condition2) {
                investBtn.setEnabled(true);
            } else {
                investBtn.setEnabled(false);
            }
        } else {
            investBtn.setEnabled(false);
        }
    }

    /*
    更新输入框提示和转入按钮文字->可转入xxxx元/可转入金额不足1000元
     */
    private void resetInvestBtnTitle() {
        BigDecimal minMoneyDecimal = new BigDecimal(1000);
        // Below 1000, the button is disabled and the two figure areas are hidden; INVISIBLE keeps
        // their space. The other branch re-enables and shows nothing, because enabling is left to
        // resetInvestEnable.
        if (mMaxChangeMoney.compareTo(minMoneyDecimal) < 0) {
            moneyEdit.setHint("可转入金额不足1000元");
            investBtn.setText("可转入金额不足1000元");
            investBtn.setEnabled(false);

            huoqiMoneyTv.setVisibility(View.INVISIBLE);
            adviseChangeMoneyLayout.setVisibility(View.INVISIBLE);
        } else {
            moneyEdit.setHint("可转入" + FormatUtil.FORMAT_MONEY_COMMON.format(mMaxChangeMoney) + "元");
            investBtn.setText("确定转入");
        }
    }

    @Override
    public void showReInputDialog(String msg) {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        // Differs from showOverLimitDialog only in the label of the cancel button; the presenter
        // chooses which one to show.
        builder.setContent(msg).setCancelButton("重新输入");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    public void showOverLimitDialog(String msg) {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent(msg).setCancelButton("知道了");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    public void naviToChange2FixedResult() {
        Bundle bundle = new Bundle();
        // The amount is passed as the trimmed text string; the result screen parses it with
        // Double.valueOf.
        bundle.putString(Change2FixedResultActivity.PARAM_MONEY, moneyEdit.getText().toString().trim());
        bundle.putSerializable(Change2FixedResultActivity.PARAM_PRODUCT, selectedProduct);
        openActivity(Change2FixedResultActivity.class, bundle);
        // Finishing removes this screen, so leaving the result screen does not return to the entry
        // form.
        finish();
    }


    private void huo2Ding() {
        final String money = moneyEdit.getText().toString().trim();
        // Throws on empty text; the button is enabled only when resetInvestEnable has seen a
        // non-empty amount.
        final BigDecimal moneyDecimal = new BigDecimal(money);
        // The per-transaction cap check only runs when the product has a cap. With a cap of 0, the
        // transferable amount and multiple checks still run before the password dialog.
        if (moneyDecimal.compareTo(mMaxChangeMoney) > 0) {
            showToast("已超过可转金额" + FormatUtil.FORMAT_MONEY_COMMON.format(mMaxChangeMoney) + "元");
        } else if (selectedProduct.getOnceUpLimit() != 0//0->不设上限
                && moneyDecimal.compareTo(new BigDecimal(selectedProduct.getOnceUpLimit())) > 0) {
            showToast("已超过单笔投资上限" + FormatUtil.FORMAT_MONEY_COMMON.format(selectedProduct.getOnceUpLimit()) + "元");
        } else if (moneyDecimal.doubleValue() % selectedProduct.getTimesMoney() != 0) {
            showToast("单笔投资需" + selectedProduct.getOnceDownLimit() + "元起投," + selectedProduct.getTimesMoney() + "的倍数递增");
        } else {
            showOnionPwdDialog(money);
        }
    }

    public void showOnionPwdDialog(final String money) {
        FmDlgPassword fm = new FmDlgPassword();
        fm.setPasswordListener(new FmDlgPassword.PasswordListener() {
            @Override
            public void onGetPassword(String pwd) {
                // The entered password travels with the product type, the product id and the
                // amount. The presenter's answer comes back through this view's callbacks, such as
                // showUsingCoupon.
                present.checkUsingCoupon(selectedProduct.getProductType(), selectedProduct.getProductId(), money, pwd);
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    public void showUsingCoupon(String tips, final String money, final String password) {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent(tips).setOkButton("继续转入").setCancelButton("取消");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                // Closes the coupon notice, then runs the transfer with the same amount and
                // password. Cancel only closes the dialog.
                fm.dismiss();
                present.huo2Ding(selectedProduct.getProductType(), selectedProduct.getProductId(), money, password);
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter that was attached in initDatas.
        present.onDestroy();
    }
}
