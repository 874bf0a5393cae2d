/*
 * Shows the screen for users who are not registered: a banner image plus buttons to register or
 * log in. The banner first loads from the image URL cached in AlaApplication. Then a
 * RegisterContract.Step1Present created in initData requests the "account" banner, and its result
 * arrives through showBanner. showBanner reloads the image, keeps the click-through URL and caches
 * the new image URL for the next launch. The presenter is released and nulled in onDestroyView.
 */
package com.android.jalnoren;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.FmBase;
import com.android.jalnoren.utils.GraphicalUtil;
import com.zenbeno.contract.RegisterContract;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.bean.BannerBean;

public class FmUnRegister extends FmBase implements RegisterContract.Step1View, View.OnClickListener {
    private RegisterContract.Step1Present mPresent;
    private ImageView bannerIv;
    /**
     * Click-through target of the latest banner. It stays null until showBanner runs, so banner
     * taps before then do nothing.
     */
    private String h5Url;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_unregister;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        bannerIv = F(R.id.iv_banner);
        Button registerBtn = F(R.id.btn_register);
        TextView loginTv = F(R.id.tv_goto_login);

        bannerIv.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        System.out.println("--->initViews: imageUrl=" + AlaApplication.getInstance().getAccountBanner());
        // Uses the image URL saved by an earlier showBanner, so a banner can appear before the new
        // request answers. register_banner is passed for both fallback arguments.
        ImageLoad.getInstance().load(AlaApplication.getInstance().getAccountBanner(), bannerIv,
                R.drawable.register_banner, R.drawable.register_banner);
        GraphicalUtil.calcTop(bannerIv, 0.78);

        // Logs the banner's measured width and height once, 5000 ms after initViews.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("tag", "width" + bannerIv.getWidth());
                Log.d("tag", "height" + bannerIv.getHeight());
            }
        }, 5000);
    }

    @Override
    protected void initData() {
        super.initData();

        mPresent = new RegisterContract.Step1Present();
        mPresent.onCreate(this);
        mPresent.getBanner("account");
    }

    //实现RegisterContract.Step1View的接口
    @Override
    public void showRegister() {
    }

    //实现RegisterContract.Step1View的接口
    @Override
    public void navToStep2() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_banner:
                gotoH5();
                break;
            case R.id.btn_register:
                RegisterActivity.navTothis(getActivity());
                // The host activity finishes after starting registration, so going back does not
                // return to this screen. The login case below does the same.
                getActivity().finish();
                break;
            case R.id.tv_goto_login:
                LoginActivity26.navTothisExit(getActivity(), "");
                getActivity().finish();
                break;
        }
    }

    @Override
    public void showBanner(BannerBean bannerBean) {
        // Kept for gotoH5, which opens it only when it starts with "http".
        h5Url = bannerBean.getUrl();
        ImageLoad.getInstance().load(bannerBean.getImage(), bannerIv,
                R.drawable.register_banner, R.drawable.register_banner);

        //缓存一下图片的url,用于下一次快速起动时的显示
        AlaApplication.getInstance().setAccountBanner(bannerBean.getImage());
    }

    private void gotoH5() {
        String keyWord = "洋葱先生";
        // A null URL, or one not starting with "http" such as a relative path, is ignored, so the
        // tap does nothing.
        if (h5Url!=null && h5Url.startsWith("http")) {
            WebActivity.navToThis(getActivity(), h5Url, keyWord);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresent.onDestroy();
        mPresent = null;
    }
}
