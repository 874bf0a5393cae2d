/*
 * Shows one product's account page, with an upper and a lower fragment that the user switches
 * between by dragging, and an invest button. initDatas reads the product from the launching
 * intent, sets the title and binds the button helper, then builds the drag layout and shows the
 * upper page. Product updates and navigation events arrive over EventBus while the screen is
 * registered; onDestroy releases both the button helper and the EventBus registration. The current
 * page is kept in pos, so the title, the back key and the fragment shown follow the drag position.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.base.FmControl;
import com.android.jalnoren.utils.VProductBtn;
import com.android.jalnoren.view.DragLayout;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.ProductConfigBean;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity {
    private Button btnInvest;

    private DragLayout dl;
    private FmControl fmControl;
    private FmAccountUp fmAccountUp;
    /**
     * Current drag page: 0 for the upper fragment, 1 for the lower. Written by showFm and read by
     * onBackPressed.
     */
    private int pos;

    private VProductBtn vBtnProduct;

    private Appbar appbar;


    private ProductConfigBean mProduct;
    private boolean isDingqi;//是否从定期产品列表进入 查看定期期数列表

    /**
     * The bean travels as a Serializable extra under "product"; initDatas reads it back with the
     * same key.
     */
    public static void navToThis(Context c, ProductConfigBean bean) {
        Intent i = new Intent(c, AccountActivity.class);
        i.putExtra("product", bean);
        c.startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = ((Appbar) F(R.id.appbar));

        btnInvest = ((Button) F(R.id.btnInvest));
        btnInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless checkLogin() passes, so a logged-out user never reaches
                // InvestActivity.
                if (checkLogin()) {
                    int money = 10000;
                    // The amount defaults to 10000 until the upper fragment exists; after that the
                    // amount entered in FmAccountUp is used.
                    if (fmAccountUp == null) {
                        money = 10000;
                    } else {
                        money = fmAccountUp.getmInvestMoney();
                    }
                    InvestActivity.navi2Invest(AccountActivity.this, money, mProduct, true);
                    // Only the analytics event key depends on the product type: "huoqi" reports
                    // click_88 and every other type reports click_96.
                    if (mProduct.getProductType().equals("huoqi")) {
                        MobclickAgent.onEvent(AccountActivity.this, "click_88");
                    } else {
                        MobclickAgent.onEvent(AccountActivity.this, "click_96");
                    }
                }
            }
        });
        // This helper drives btnInvest's state from the product passed to register() in
        // setProductData, so it must exist before initDatas runs.
        vBtnProduct = new VProductBtn(btnInvest, null, this, true);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        EventBus.getDefault().register(this);

        // The product must be present, because isDingqi() and getProductType() are called on it
        // straight away.
        mProduct = (ProductConfigBean) getIntent().getSerializableExtra("product");
        isDingqi = mProduct.isDingqi();
        if (mProduct.getProductType().equals("huoqi")) {
            MobclickAgent.onEvent(this, "click_87");
        }
        setProductData(mProduct);
        // Runs after setProductData, so the first showFm(0) already has mProduct for the fragment
        // arguments and the title.
        setupDragLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductConfig(Event.ProductConfig config) {
        mProduct = config.config;
        // A pushed config replaces the product, but the dingqi flag taken from the launching
        // intent is copied onto it so the entry-mode flag survives the update.
        mProduct.setDingqi(isDingqi);
        setProductData(mProduct);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToInvestAccount(Event.GoToInvestAccount opt) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToDingQiTab(Event.GoToDingQiTab opt) {
        finish();
    }

    /**
     * A null bean is ignored, so the title and button keep showing the previous product.
     */
    private void setProductData(ProductConfigBean bean) {
        if (bean != null) {
            appbar.setTitle(bean.getProductName());
            vBtnProduct.register(bean);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Balances the register() call in setProductData; EventBus is unregistered here as well,
        // so no subscriber methods run after destruction.
        vBtnProduct.unregister();
        EventBus.getDefault().unregister(this);
    }


    //>>>>>>>>>>>>>>>>>>>>拉伸页面>>>>>>>>>>>>>>>>>>>>>>>
    private void setupDragLayout() {
        dl = (DragLayout) F(R.id.dl);
        // The drag callback only forwards the new page index to showFm, which swaps the fragment
        // and the title.
        dl.setNextPageListener(new DragLayout.ShowPageNotifier() {
            @Override
            public void onDragPager(int pos) {
                showFm(pos);
            }
        });

        // FmControl places fragments by tag into containers; the upper one goes into c1 and the
        // lower one into c2.
        fmControl = new FmControl(getSupportFragmentManager(), R.id.c1);
        showFm(0);
    }

    private void showFm(int pos) {
        this.pos = pos;
        // Any index other than 0 or 1 is stored in pos but changes nothing on screen.
        switch (pos) {
            case 0://显示上半部分
                // The creator runs only when FmControl has no fragment tagged "fmup", so
                // fmAccountUp is assigned on first display or looked up by tag after a restore.
                fmControl.setSelectFm("fmup", R.id.c1, new FmControl.IFmCreator() {
                    @Override
                    public Fragment createFragment() {
                        fmAccountUp = FmAccountUp.newInstance(mProduct.getProductType(), mProduct.getProductId());
                        return fmAccountUp;
                    }
                });
                if (fmAccountUp == null) {
                    Fragment restored = getSupportFragmentManager().findFragmentByTag("fmup");
                    if (restored instanceof FmAccountUp) {
                        fmAccountUp = (FmAccountUp) restored;
                    }
                }
                if (mProduct != null) {
                    appbar.setTitle(mProduct.getProductName());
                }
                break;
            case 1://显示下半部分
                fmControl.setSelectFm("fmdown", R.id.c2, new FmControl.IFmCreator() {
                    @Override
                    public Fragment createFragment() {
                        return FmAccountDown.newInstance(mProduct.getProductType(), mProduct.getProductId());
                    }
                });
                if (mProduct != null) {
                    // The lower page adds "详情" to the product name, for example a product named
                    // "X" is titled "X详情".
                    appbar.setTitle(mProduct.getProductName() + "详情");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {//支持下拉的返回逻辑
        // From the lower page, back first scrolls the drag layout and the fragment back to page 0.
        // Only on page 0 does back leave the activity.
        if (pos == 1) {
            dl.showView(0);
            showFm(0);
        } else {
            super.onBackPressed();
        }
    }
}
