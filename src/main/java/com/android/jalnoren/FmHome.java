/*
 * Home screen fragment acting as the view side of HomeContract. initData creates the presenter,
 * which later calls the show and hide methods to fill the experience money label, the product
 * config, the cumulative totals, the ad gallery and the unread marker. Taps either navigate, which
 * for the invest views needs a product config to have arrived, or call clickLinks, which the
 * presenter answers through showWeb. A refresh is requested on pull-down, on onResume while
 * visible, and when the fragment is shown again, and onDestroyView releases the presenter.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.FmBase;
import com.android.jalnoren.dialog.FmDlgGuide;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.VHomeHeader;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.contract.HomeContract;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.AdBean;
import com.zenbeno.model.bean.HomeLinksBean;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.util.DensityUtil;
import com.zenbeno.util.ScreenUtil;
import com.zenbeno.util.T;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.math.BigDecimal;

public class FmHome extends FmBase implements HomeContract.View, View.OnClickListener {
    /**
     * Link indices are passed to clickLinks and come back as the index switched on in showWeb.
     */
    public static final int LINK_SCIENCE = 0;
    public static final int LINK_SAFETY = 1;
    public static final int LINK_STRONG = 2;
    public static final int LINK_REPORT = 3;
    public static final int LINK_ONION_DATA = 4;
    /**
     * Request code for the ad gallery; the experience money list uses the literal request code 1.
     */
    public static final int REQUEST_SHADE_AD = 2;

    private VHomeHeader vHeader;
    private HomeContract.Present mPresent;
    private TextView tvExpMoney;
    private TextView accInvestTv;
    private TextView accProfitTv;

    private View vgInvest;
    private TextView tvInvest;
    private ImageView ivInvest;
    private Appbar appbar;

    private View vScience;
    private View vSafety;
    private View vStrong;
    private View vReport;
    private Ageras.OnClickReser click;
    /**
     * Stays null until the presenter calls showProductConfig; both invest click paths check it
     * before navigating.
     */
    private ProductConfigBean mProductConfig;
    private PtrFrameLayout vgPtr;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_home25;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        Log.d("thread", "mainthread priority:" + Thread.currentThread().getPriority());
        tvExpMoney = (TextView) F(R.id.tvExpMoney);
        tvInvest = (TextView) F(R.id.tvInvest);
        vgInvest = F(R.id.vgInvest);
        ivInvest = (ImageView) F(R.id.ivInvest);
        appbar = (Appbar) F(R.id.appbar);
        accInvestTv = (TextView) F(R.id.tv_acc_invest);
        accProfitTv = (TextView) F(R.id.tv_acc_profit);
        vScience = F(R.id.vScience);
        vSafety = F(R.id.vSafety);
        vStrong = F(R.id.vStrong);
        vReport = F(R.id.vReport);
        vgPtr = (PtrFrameLayout) F(R.id.vgPtr);

        // Placeholder "0" totals are shown until showHomeLinks supplies real figures.
        accInvestTv.setText(createBigSmallSpan("用户累计投资(元)", "0"));
        accProfitTv.setText(createBigSmallSpan("累计赚取收益(元)", "0"));
        tvInvest.setOnClickListener(this);
        tvExpMoney.setOnClickListener(this);
        accInvestTv.setOnClickListener(this);
        accProfitTv.setOnClickListener(this);
        vScience.setOnClickListener(this);
        vSafety.setOnClickListener(this);
        vStrong.setOnClickListener(this);
        vReport.setOnClickListener(this);
        vgInvest.setOnClickListener(this);
        setRefreshLayout();
    }

    /**
     * 设置刷新插件
     */
    private void setRefreshLayout() {
        vgPtr.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down passes true, while resume and unhide pass false.
                mPresent.refresh(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses the library's default check, which allows the pull only when the content
                // cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The header is both the pull view and a UI handler for pull progress; showHomeLinks later
        // sets its numbers.
        vHeader = new VHomeHeader(getActivity());
        vgPtr.setHeaderView(vHeader);
        vgPtr.addPtrUIHandler(vHeader);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvExpMoney:
                MobclickAgent.onEvent(getActivity(), "click_9");
                openActivityForResult(ExpMoneyListActivity.class, 1);
                break;
            case R.id.vgInvest:
                // Without a config the tap shows a toast and asks the presenter to load it again;
                // it does not navigate, so the user has to tap again once the config arrives.
                if (mProductConfig == null) {
                    showToast("网络异常");
                    mPresent.initProductConfig();
                    break;
                }
                MobclickAgent.onEvent(getActivity(), "click_80");
                AccountActivity.navToThis(getActivity(), mProductConfig);
                break;
            case R.id.tvInvest:
                MobclickAgent.onEvent(getActivity(), "click_3");
                // Event click_3 is logged before the login check, and click_81 only once
                // navigation proceeds.
                if (checkLogin()) {
                    if (mProductConfig == null) {
                        showToast("网络异常");
                        mPresent.initProductConfig();
                        break;
                    }
                    MobclickAgent.onEvent(getActivity(), "click_81");
                    InvestActivity.navi2Invest(getActivity(), 10_000L, mProductConfig, true);
                }
                break;
            case R.id.tv_acc_invest:
            // Both cumulative labels open the same LINK_ONION_DATA page.
            case R.id.tv_acc_profit:
                mPresent.clickLinks(LINK_ONION_DATA);
                break;
            case R.id.vScience:
                mPresent.clickLinks(LINK_SCIENCE);
                break;
            case R.id.vSafety:
                mPresent.clickLinks(LINK_SAFETY);
                break;
            case R.id.vStrong:
                mPresent.clickLinks(LINK_STRONG);
                break;
            case R.id.vReport:
                mPresent.clickLinks(LINK_REPORT);
                break;

        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Logs the click_1 event, then calls the parent handler; the same instance serves the app
        // bar and initAd.
        click = new Ageras.OnClickReser() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                MobclickAgent.onEvent(getActivity(), "click_1");
            }
        };
        appbar.setClickRightListener(click);
        mPresent = new HomeContract.Present();
        // The view is bound through onCreate before initAd, so presenter callbacks have a target.
        mPresent.onCreate(this);
        mPresent.initAd(click);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The experience money is reloaded only when the list returns RESULT_OK for request 1,
        // while returning from the ad gallery updates the unread state whatever the result code.
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
            mPresent.initExpMoney();
        if (requestCode == REQUEST_SHADE_AD)
            mPresent.updateUnRead();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresent.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Guards against mPresent being null before initData has run; onResume has no such check.
        if (!hidden && mPresent != null)
            mPresent.refresh(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden())
            mPresent.refresh(false);
    }

    @Override
    public void onFail(Throwable e) {
        // Errors are not shown to users whose status is STATE_NOT_REGISTER.
        if (AlaApplication.getInstance().getUserStatus() != OwnerModel.STATE_NOT_REGISTER)
            T.showShort(getActivity(), AgeraException.getErrorMsg(e));
    }

    @Override
    public void showExpMoney(String money) {
        tvExpMoney.setVisibility(View.VISIBLE);
        tvExpMoney.setClickable(true);
        // The amount is inserted into the tv_exp_money_usable format string.
        tvExpMoney.setText(getResources().getString(R.string.tv_exp_money_usable, money));
    }

    @Override
    public void hideExpMoney() {
        tvExpMoney.setClickable(false);
        tvExpMoney.setVisibility(View.GONE);
    }

    @Override
    public void showAds(AdBean ad) {
        // The gallery opens whenever the ads list is non-null, even if it is empty.
        if (ad.getAdsList() != null) {
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            intent.putExtra("data", ad);
            startActivityForResult(intent, REQUEST_SHADE_AD);
        }
    }

    @Override
    public void showProductConfig(ProductConfigBean bean) {
        mProductConfig = bean;
        ImageLoad.getInstance().load(bean.getHuoqiRoiPicUrl(), ivInvest, R.drawable.home_top_pic, R.drawable.home_top_pic);
        // Status 2 greys out and disables the invest button; every other status enables it.
        if (bean.getStatus() == 2) {
            tvInvest.setText("已抢光");
            tvInvest.setBackgroundResource(R.drawable.btn_gray_bg);
            tvInvest.setEnabled(false);
        } else {
            tvInvest.setText("立即投资");
            tvInvest.setBackgroundResource(R.drawable.btn_primary_bg);
            tvInvest.setEnabled(true);
        }
    }

    @Override
    public void showHomeLinks(HomeLinksBean bean) {
        // Both totals go through BigDecimal and the shared money format before being placed into
        // the two-line spans.
        String acmTradeStr = FormatUtil.FORMAT_MONEY_COMMON.format(new BigDecimal(bean.getAcmTrade()));
        String acmEarnStr = FormatUtil.FORMAT_MONEY_COMMON.format(new BigDecimal(bean.getAcmEarn()));
        accInvestTv.setText(createBigSmallSpan("用户累计投资(元)", acmTradeStr));
        accProfitTv.setText(createBigSmallSpan("累计赚取收益(元)", acmEarnStr));
        vHeader.setNumbers(bean.getPlatUser());
    }

    /**
     * 新用户投资引导
     */
    private void showGuide1() {
        // Default vertical offset is 22; with a smart bar it becomes the action bar height plus
        // 46. The value is negated and passed as the guide's y offset.
        float smartBarHeight = 22f;
        if (ScreenUtil.hasSmartBar())
            smartBarHeight = ScreenUtil.getActionBarHeight(getActivity()) + 46f;

        AlaApplication.getInstance().setUserGuide("userGuide1", false);
        // The x offset is -46 dp converted to pixels, and the guide is anchored to tvInvest
        // through the getRefView callback.
        FmDlgGuide dlg = FmDlgGuide.newInstance(R.layout.dlg_guide1, null, -DensityUtil.dp2px(getActivity(), 46f), -(int) smartBarHeight);
        dlg.setmRefView(new FmDlgGuide.IGetRefView() {
            @Override
            public View getRefView() {
                return tvInvest;
            }
        });
        FmDlgUtil.showFmDlg(getFragmentManager(), dlg);
    }

    @Override
    public void showNoReadAd() {
        appbar.setRightImg(R.drawable.home_top_gift_notice);
    }

    @Override
    public void hideNoReadAd() {
        appbar.setRightImg(R.drawable.home_top_gift);
    }

    @Override
    public void showWeb(int index, HomeLinksBean bean) {
        // An index matching no case opens WebActivity with an empty url and title.
        String title = "";
        String url = "";
        switch (index) {
            case LINK_SCIENCE:
                MobclickAgent.onEvent(getActivity(), "click_70");
                url = bean.getAbout();
                title = "科技金融";
                break;
            case LINK_SAFETY:
                MobclickAgent.onEvent(getActivity(), "click_71");
                url = bean.getRiskSafe();
                title = "风控安全";
                break;
            case LINK_STRONG:
                MobclickAgent.onEvent(getActivity(), "click_72");
                url = bean.getDataSafe();
                title = "强强联合";
                break;
            case LINK_REPORT:
                MobclickAgent.onEvent(getActivity(), "click_73");
                url = bean.getMedia();
                title = "媒体报道";
                break;
            case LINK_ONION_DATA:
                MobclickAgent.onEvent(getActivity(), "click_79");
                url = bean.getPlatData();
                title = "平台数据";
                break;
        }
        WebActivity.navToThis(getActivity(), url, title);
    }

    /**
     * Puts the money on the first line and desc on the second. With money "0" and a 9-character
     * desc, the text is "0\n" plus desc, so start = 2 and end = 11. Range 0..2 gets the primary
     * color, and 2..11 is scaled to 0.7 and gets the text color.
     */
    private SpannableString createBigSmallSpan(String desc, String money) {
        StringBuilder sb = new StringBuilder(money);
        sb.append("\n");
        int start = sb.length();
        int end = start + desc.length();
        sb.append(desc);

        SpannableString ss = new SpannableString(sb.toString());
        RelativeSizeSpan rss = new RelativeSizeSpan(0.7f);
        ss.setSpan(rss, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.primary));
        ss.setSpan(foreColorSpan, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan backColorSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.text));
        ss.setSpan(backColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    private SpannableString createUnderlineSpan(String desc) {
        StringBuilder sb = new StringBuilder(desc);
        int end = sb.length();

        SpannableString ss = new SpannableString(sb.toString());
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline covers the whole string from 0 to its length.
        ss.setSpan(underlineSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }
}
