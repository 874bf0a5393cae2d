/*
 * First registration step: the user enters a phone number, which the presenter checks for an
 * existing account. A registered number triggers showRegister, which offers login. Otherwise
 * navToStep2 validates the number as 11 digits and pushes FmRegister2 into RegisterActivity. The
 * banner first shows the image URL cached in the application, then getBanner("regist") calls
 * showBanner, which replaces the image, stores the link on the view's tag and updates the cache.
 * The static mobile field lets other code prefill the number for the next resume; onPause clears
 * it, so each value is applied only once.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.dialog.FmDlgCall;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.GraphicalUtil;
import com.android.jalnoren.view.EditTextDrawableClick;
import com.zenbeno.contract.RegisterContract;
import com.zenbeno.event.Event;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.BannerBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册步骤1
 */
public class FmRegister1 extends FmBasePresent<RegisterContract.Step1Present,
        RegisterContract.Step1View> implements RegisterContract.Step1View, View.OnClickListener {

    /**
     * 回到本页时填入的手机号
     */
    public  static String mobile="";

    private View vCustomServer;
    private EditTextDrawableClick edtPhoneNum;
    private View ivExit;
    private ImageView bannerIv;
    private TextView tvGotoLogin;
    private Button btnNext;
    /**
     * Number passed through newInstance and copied into the input field in initData.
     */
    private String phoneNum;

    public FmRegister1() {
    }

    public static FmRegister1 newInstance(String phoneNum) {
        FmRegister1 mFm = new FmRegister1();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNum", phoneNum);
        mFm.setArguments(bundle);
        return mFm;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty static mobile value overwrites whatever the field holds each time the page
        // resumes.
        if(!"".equals(mobile)){
            edtPhoneNum.setText(mobile);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
         // Cleared on every pause so a prefilled number is not reapplied later.
         mobile="";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_register26_1;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ivExit = F(R.id.ivExit);
        bannerIv = (ImageView) F(R.id.iv_banner);
        edtPhoneNum = (EditTextDrawableClick) F(R.id.edtPhoneNum);
        btnNext = (Button) F(R.id.btnNext);
        tvGotoLogin = (TextView) F(R.id.tv_goto_login);
        vCustomServer = F(R.id.ivCustomServer);

        GraphicalUtil.calcTop(bannerIv, 1.71428571);

        edtPhoneNum.setDrawableRightListener(new EditTextDrawableClick.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                // Tapping the right-hand icon clears the field, which in turn hides the icon
                // through the text watcher.
                edtPhoneNum.setText("");
            }
        });
        edtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear icon in step with the text: it is shown for any non-empty
                // content and removed when the field is empty.
                setPhoneNumClear(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        bannerIv.setOnClickListener(this);
        ivExit.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        vCustomServer.setOnClickListener(this);
        tvGotoLogin.setOnClickListener(this);

        btnNext.setEnabled(true);
    }

    private void setPhoneNumClear(CharSequence s) {
        boolean isEmpty = s.length() == 0;

        Drawable d = null;
        if (!isEmpty) {
            d = getResources().getDrawable(R.drawable.login_del_all);
            // setCompoundDrawables draws using the drawable's own bounds, so they must be set here
            // or the icon has zero size. A null d removes the icon.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        edtPhoneNum.setCompoundDrawables(null, null, d, null);
    }

    @Override
    protected void initData() {
        super.initData();

        // Requires the arguments Bundle. Bundle.getString with a default also returns "" when
        // newInstance stored a null number.
        phoneNum = getArguments().getString("phoneNum", "");
        edtPhoneNum.setText(phoneNum);

        // Shows the last cached banner right away; the placeholder covers both the case with no
        // cache and a failed load.
        ImageLoad.getInstance().load(AlaApplication.getInstance().getRegisterBanner(),
                bannerIv, R.drawable.register_banner2, R.drawable.register_banner2);

        mPresent.getBanner("regist");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_banner:

                gotoH5();
                break;
            case R.id.ivExit:
                // Exiting marks the user as not registered, returns to the main screen with a
                // slide-down animation and posts GoToHomeTab so the home tab is selected.
                AlaApplication.getInstance().setUserStatus(OwnerModel.STATE_NOT_REGISTER);
                openActivity(MainActivity.class);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                EventBus.getDefault().post(new Event.GoToHomeTab());
                break;
            case R.id.btnNext:
                // The trimmed number goes to the presenter; the result comes back through
                // showRegister or navToStep2.
                mPresent.isRegister(edtPhoneNum.getText().toString().trim());
                break;
            case R.id.ivCustomServer:
                showCallDialog();
                break;
            case R.id.tv_goto_login:
                // The current number is carried over so the login screen can start with it.
                LoginActivity26.navTothisExit(getActivity(),edtPhoneNum.getText().toString().trim());
                break;
        }
    }

    @Override
    public void showBanner(BannerBean bannerBean) {
        ImageLoad.getInstance().load(bannerBean.getImage(), bannerIv,
                R.drawable.register_banner2, R.drawable.register_banner2);
        // The tag holds the banner's link for gotoH5. The cached image is what initData shows the
        // next time this page opens.
        bannerIv.setTag(bannerBean.getUrl());
        AlaApplication.getInstance().setRegisterBanner(bannerBean.getImage());
    }


    @Override
    public void showRegister() {
        FmDlgCommon.Builder b = new FmDlgCommon.Builder();
        b.setContent("你已经是洋葱先生的一员啦,直接去登录吧");
        b.setOkButton("去登录").setCancelButton("取消");
        FmDlgCommon fm = FmDlgCommon.newInstance(b);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View view, DialogFragment fm) {

                // The number already typed is passed on so the user does not re-enter it on the
                // login screen.
                LoginActivity26.navTothis(getActivity(), edtPhoneNum.getText().toString().trim());

                fm.dismiss();
            }
        });
        FmDlgUtil.showFmDlg(getFragmentManager(), fm);
    }

    @Override
    public void navToStep2() {
        Activity a = getActivity();
        // Works only inside RegisterActivity; with any other host, or after detaching, the call
        // does nothing.
        if (a != null && a instanceof RegisterActivity) {
            RegisterActivity ra = (RegisterActivity) a;
            String phoneNum = edtPhoneNum.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)) {
                showToast(R.string.reset_pwd_phone_empty);
            } else if (!phoneNum.matches("[0-9]{11}")) {
                showToast(R.string.forget_pwd_phone_error);
            } else {
                ra.addFragment(FmRegister2.newInstance(phoneNum));
            }
        }

    }

    private void showCallDialog() {
        View callingContent = LayoutInflater.from(getActivity()).inflate(R.layout.calling_dialog, null);
        FmDlgCall.Builder buider = new FmDlgCall.Builder();
        buider.setOkButton("呼叫").setCancelButton("取消");
        FmDlgCall fm = FmDlgCall.newInstance(buider);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View view, DialogFragment fm) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4001234567"));
                startActivity(intent);
                fm.dismiss();
            }
        });
        fm.setClickCancel(new OnClickDlgListener() {
            @Override
            public void onClick(View view, DialogFragment fm) {
                fm.dismiss();
            }
        });
        fm.setContent(callingContent);
        FmDlgUtil.showFmDlg(getActivity().getSupportFragmentManager(), fm);
    }

    /**
     * banner带有http链接时打开h5页面
     */
    private void gotoH5() {
        // Before showBanner runs, the tag is null and the check fails, so the banner does nothing.
        // Only links starting with "http", which includes "https", open the web page.
        boolean res = bannerIv.getTag() instanceof String;
        if (res) {
            String url = (String) bannerIv.getTag();
            if (url != null && url.startsWith("http")) {
                WebActivity.navToThis(getActivity(), url, "洋葱先生");
            }
        }
    }

    @Override
    protected RegisterContract.Step1Present createPresent() {
        return new RegisterContract.Step1Present();
    }

    @Override
    protected RegisterContract.Step1View getPresentView() {
        return this;
    }

}
