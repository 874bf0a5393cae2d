/*
 * Carries one investment from the amount typed in to the result dialog. initDatas loads the
 * product: the default current product "huoqi" with id 1, a config fetched by type and id, or the
 * product passed in directly. onResume refreshes the owner data that supplies the balance and
 * vouchers. Tapping invest starts the account checks. Each step is a view callback: account set-up
 * screens when they are needed, then signDealFinish, investCheck and gotoInvestOrRecharge, which
 * either opens the password dialog or sends the user to recharge. A recharge result comes back
 * over EventBus, so the activity is registered from initDatas until onDestroy.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.contract.InvestContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.model.bean.SinaInvestStatusBean;
import com.zenbeno.model.bean.SinaOptBean;
import com.zenbeno.model.bean.VoucherTicketBean;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 投资页面: invests the amount entered in one product. The payment-account checks run first; the
 * balance pays with the pay password, a shortfall is recharged first and then invested without
 * it. Opened without a product, it takes the pocket plan, as the home page does.
 */
public class InvestActivity extends BasePresentActivity<InvestContract.Present, InvestContract.View>
        implements InvestContract.View {
    /**
     * Intent extra keys shared by createIntent and initDatas.
     */
    private static final String PARAM_MONEY = "PARAM_MONEY";
    private static final String PARAM_PRODUCT = "PARAM_PRODUCT";
    private static final String PARAM_FROM_PRODUCT_DETAIL = "PARAM_FROM_PRODUCT_DETAIL";
    private static final String PARAM_LOAD_CONFIG = "PARAM_LOAD_CONFIG";

    /**
     * @param isFromProductDetail passed on with Event.GoToInvestAccount when the user goes to see
     *                            the investment
     */
    public static void navi2Invest(Context c, long money, ProductConfigBean product, boolean isFromProductDetail) {
        c.startActivity(createIntent(c, money, product, isFromProductDetail));
    }

    /**
     * The product holds only its type, id and name; its config is fetched first.
     */
    public static void naviInvestWithoutProductConfig(Context c, long money, ProductConfigBean product,
            boolean isFromProductDetail) {
        Intent i = createIntent(c, money, product, isFromProductDetail);
        // This flag makes initDatas fetch the product's config by type and id, instead of showing
        // the product as it was passed in.
        i.putExtra(PARAM_LOAD_CONFIG, true);
        c.startActivity(i);
    }

    private static Intent createIntent(Context c, long money, ProductConfigBean product, boolean isFromProductDetail) {
        Intent i = new Intent(c, InvestActivity.class);
        i.putExtra(PARAM_MONEY, money);
        i.putExtra(PARAM_PRODUCT, product);
        i.putExtra(PARAM_FROM_PRODUCT_DETAIL, isFromProductDetail);
        return i;
    }

    private Appbar appbar;
    private TextView tvRate, tvLimit, tvBalance, tvChange2Fixed;
    private EditText edtMoney;
    private Button btnInvest;

    /**
     * Null until showProductInfo runs. The invest button checks for this before doing anything.
     */
    private ProductConfigBean mProduct;
    /**
     * Null until refreshUi runs. Until then the balance counts as zero and no voucher is offered.
     */
    private OwnerDataBean mOwnerData;
    private boolean isFromProductDetail;
    /**
     * Posts the delayed recharge-status check. The runnable is kept so onDestroy can cancel it.
     */
    private Handler h = new Handler();
    private Runnable mRechargeRun;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invest;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = F(R.id.appbar);
        tvRate = F(R.id.tvRate);
        tvLimit = F(R.id.tvLimit);
        tvBalance = F(R.id.tvBalance);
        tvChange2Fixed = F(R.id.tvChange2Fixed);
        edtMoney = F(R.id.edtMoney);
        btnInvest = F(R.id.btnInvest);

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InvestActivity.this, InvestAgreementActivity.class).putExtra("from", "invest"));
            }
        });
        // Hidden until refreshUi decides whether the move-to-fixed link applies.
        tvChange2Fixed.setVisibility(View.GONE);
        tvChange2Fixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresent.getProductList(true);
            }
        });
        btnInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of checks matters: the product must be loaded and the amount positive
                // before any account check starts.
                if (mProduct == null) {
                    showToast("产品信息加载中");
                } else if (getMoney() == null) {
                    showToast("请输入投资金额");
                } else {
                    mPresent.initSinaStatus();
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        isFromProductDetail = intent.getBooleanExtra(PARAM_FROM_PRODUCT_DETAIL, false);
        // With no money extra the field starts at 10000. A long is written without decimals.
        edtMoney.setText(String.valueOf(intent.getLongExtra(PARAM_MONEY, 10000L)));
        ProductConfigBean product = (ProductConfigBean) intent.getSerializableExtra(PARAM_PRODUCT);
        // Three entry cases: no product means the default current product is loaded; the
        // load-config flag means the passed product's config is fetched, with its name shown as
        // the title in the meantime; otherwise the passed product is shown as it is.
        if (product == null) {
            mPresent.getProduct("huoqi", 1L);
        } else if (intent.getBooleanExtra(PARAM_LOAD_CONFIG, false)) {
            appbar.setTitle(product.getProductName());
            mPresent.getProduct(product.getProductType(), product.getProductId());
        } else {
            showProductInfo(product);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the recharge and account set-up
        // screens, so the balance and vouchers are up to date.
        mPresent.getOwnerData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending status check, so it cannot reach the presenter after the screen is
        // gone.
        if (mRechargeRun != null) {
            h.removeCallbacks(mRechargeRun);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected InvestContract.Present createPresent() {
        return new InvestContract.Present();
    }

    @Override
    protected InvestContract.View getPresentView() {
        return this;
    }

    /**
     * The entered amount as the server takes it, or null when it is not a positive number.
     */
    private String getMoney() {
        // The text is trimmed and then parsed as a BigDecimal. " 100.50 " returns "100.50". "0",
        // "-5", an empty field or "abc" (which throws NumberFormatException) return null.
        String money = edtMoney.getText().toString().trim();
        try {
            if (!TextUtils.isEmpty(money) && new BigDecimal(money).signum() > 0) {
                return money;
            }
        } catch (NumberFormatException e) {
            // falls through to null
        }
        return null;
    }

    private String productId() {
        return String.valueOf(mProduct.getProductId());
    }

    /**
     * The id of the user's largest unused voucher that is valid for this product and whose target
     * the amount reaches, or null when none fits.
     */
    private String voucherId(String money) {
        OwnerDataBean.VoucherTicket best = null;
        // With no owner data or no voucher list, the loop runs over an empty list and the result
        // is null.
        for (OwnerDataBean.VoucherTicket t : mOwnerData == null || mOwnerData.getVoucherTicket() == null
                ? new ArrayList<OwnerDataBean.VoucherTicket>() : mOwnerData.getVoucherTicket()) {
            boolean forThis = false;
            for (VoucherTicketBean.ProductItem p : t.getForProductList()) {
                // A voucher counts for this product if any one of its product items matches both
                // the type and the id, with the id compared as a string.
                forThis |= mProduct.getProductType().equals(p.getProductType()) && productId().equals(p.getProductId());
            }
            // The voucher's status must be 0, it must be for this product, the amount must reach
            // its target, and it must rank above the best so far. With 5000 entered, a voucher
            // targeting 1000 qualifies and one targeting 10000 does not. Because the comparison
            // has to be strictly greater, the first of two equal vouchers is kept.
            if (t.getStatus() == 0 && forThis && new BigDecimal(money).compareTo(new BigDecimal(t.getTargetMoney())) >= 0
                    && (best == null || t.compareTo(best) > 0)) {
                best = t;
            }
        }
        return best == null ? null : best.getTicketId();
    }

    @Override
    public void showProductInfo(ProductConfigBean productInfoBean) {
        mProduct = productInfoBean;
        appbar.setTitle(mProduct.getProductName());
        // The base and award rates are fractions, added together and then scaled to a percent:
        // 0.05 and 0.01 give 6 before formatting.
        double roi = (mProduct.getBasicRoi() + mProduct.getAwardRio()) * 100;
        tvRate.setText(FormatUtil.FORMAT_MONEY_COMMON.format(roi) + "%");
        tvLimit.setText(mProduct.getOnceDownLimit() + "元起投");
    }

    @Override
    public void refreshUi(OwnerDataBean ownerDataBean, boolean isZhuanRang) {
        mOwnerData = ownerDataBean;
        if (ownerDataBean != null) {
            tvBalance.setText("可用余额 " + FormatUtil.FORMAT_MONEY_COMMON.format(new BigDecimal(ownerDataBean.getAmountBalance())) + "元");
        }
        // While the product is still loading it counts as not current, so the link shows whenever
        // transfer is allowed.
        boolean huoqi = mProduct != null && "huoqi".equals(mProduct.getProductType());
        tvChange2Fixed.setVisibility(isZhuanRang && !huoqi ? View.VISIBLE : View.GONE);
    }

    @Override
    public void needNameAuth() {
        // All three set-up screens open with the recharge origin flag. When set-up finishes, the
        // SIGN_DEAL event brings the flow back to signDealFinish.
        SinaOptActivity.navToFmNameAuth(this, SinaOptActivity.EXTRA_FROM_RECHARGE);
    }

    @Override
    public void needPassword() {
        SinaOptActivity.navToPayPassword(this, SinaOptActivity.EXTRA_FROM_RECHARGE);
    }

    @Override
    public void needSignDeal() {
        SinaOptActivity.navToSignDeal(this, SinaOptActivity.EXTRA_FROM_RECHARGE);
    }

    @Override
    public void signDealFinish() {
        // The amount is read again, because it may have changed while the user was on a set-up
        // screen.
        String money = getMoney();
        if (money == null) {
            showToast("请输入投资金额");
            return;
        }
        mPresent.investCheck(mProduct.getProductType(), productId(), money);
    }

    @Subscribe
    public void onEventMainThread(final Event.SinaOpt opt) {
        // SIGN_DEAL: the account set-up is done, so the investment goes on; RECHARGE: a recharge
        // came back, and its result is asked for after the payment side has had time to settle.
        if (opt.opt == Event.SinaOpt.SIGN_DEAL) {
            signDealFinish();
        } else if (opt.opt == Event.SinaOpt.RECHARGE) {
            showProgress("查询中", false);
            mRechargeRun = new Runnable() {
                @Override
                public void run() {
                    // The event's payload has to be the operation bean that holds the recharge's
                    // action id.
                    mPresent.checkRechargeStatus(((SinaOptBean) opt.obj).getActionId());
                }
            };
            // The status is asked for four seconds after the recharge screen reports back.
            h.postDelayed(mRechargeRun, 4000L);
        }
    }

    /**
     * The balance pays when it covers the amount; otherwise the shortfall is recharged first.
     */
    @Override
    public void gotoInvestOrRecharge() {
        final String money = getMoney();
        if (money == null) {
            showToast("请输入投资金额");
            return;
        }
        // The shortfall is the amount minus the balance. Entering 5000 with a balance of 3200
        // opens recharge for "1800". With a balance of 6000 the shortfall is -1000, so the
        // password dialog opens. toPlainString keeps the amount out of exponent notation.
        BigDecimal balance = mOwnerData == null ? BigDecimal.ZERO : new BigDecimal(mOwnerData.getAmountBalance());
        BigDecimal shortfall = new BigDecimal(money).subtract(balance);
        if (shortfall.signum() <= 0) {
            FmDlgPassword fm = new FmDlgPassword();
            fm.setPasswordListener(new FmDlgPassword.PasswordListener() {
                @Override
                public void onGetPassword(String password) {
                    // The best-fitting voucher is chosen when the password is entered, using the
                    // same amount that was checked above.
                    mPresent.invest(money, password, mProduct.getProductType(), productId(), voucherId(money), true);
                }
            });
            FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
        } else {
            SinaWebRechargeActivity.navTothis(this, shortfall.toPlainString());
        }
    }

    @Override
    public void investWithoutPassword() {
        // The amount is read from the field again. The call passes an empty password and false,
        // where the balance path passes the entered password and true.
        mPresent.invest(getMoney(), "", mProduct.getProductType(), productId(), voucherId(getMoney()), false);
    }

    @Override
    public void showRechargeStatus(SinaInvestStatusBean bean) {
        // Only the not-successful message is shown here; the bean's fields are not read.
        showToast("充值未成功，请稍后再试");
    }

    @Override
    public void showInvestStatus(SinaInvestStatusBean bean) {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        // Status "1" gets the success text with the amount and product name. Any other status gets
        // the submitted-and-processing text.
        if ("1".equals(bean.getStatus())) {
            builder.setContent("成功投资" + getMoney() + "元至" + mProduct.getProductName() + "，坐等收益吧！");
        } else {
            builder.setContent("投资已提交，正在处理中");
        }
        builder.setOkButton("查看我的投资").setCancelButton("继续投资");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                // Posts the product and the from-detail flag so that another screen can show the
                // investment, then closes this one.
                EventBus.getDefault().post(new Event.GoToInvestAccount(isFromProductDetail, mProduct));
                finish();
            }
        });
        fm.setClickCancel(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                // Staying to invest again refreshes the balance and vouchers, because this
                // investment has changed them.
                mPresent.getOwnerData();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    public void showReInputDialog(String msg) {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent(msg).setOkButton("重新输入");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                // Clears the amount so it can be typed again; getMoney returns null until it is.
                edtMoney.setText("");
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    public void showKnowDialog(String msg) {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent(msg).setOkButton("知道了");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    public void showHuoqi2DingToast(boolean nothingToMove) {
        // True means the current account has nothing to move. Otherwise the move-to-fixed screen
        // opens.
        if (nothingToMove) {
            showToast("活期账户暂无可转入定期的资金");
        } else {
            openActivity(Change2FixedActivity.class);
        }
    }
}
