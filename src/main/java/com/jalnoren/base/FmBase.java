/*
 * Abstract fragment base that builds its view through a fixed sequence and gives subclasses shared
 * navigation, login checks, dialogs and progress indicators. onCreateView inflates the layout from
 * getLayoutId, then calls initArgument, initViews, initData and registerBroadcast in that order,
 * so each hook can rely on mvRoot and on the hooks before it. The hidden flag is saved in
 * onSaveInstanceState and applied again in onCreate, so a recreated fragment keeps its visibility.
 * Two progress dialogs are created lazily and reused, and only the first one updates the
 * isShowingProgress flag that the relogin contract reads.
 */
package com.jalnoren.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.RegisterActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.service.Login2HXService;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.contract.Contracts;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.util.T;

public abstract class FmBase extends Fragment
        implements Contracts.IReloginView {
    /**
     * Created on the first showProgress call and reused after that; its visibility is mirrored in
     * isShowingProgress.
     */
    protected OnionProgressDialog mPgDlg;
    /**
     * Separate dialog used by the showOnionProgress pair; unlike mPgDlg it never changes
     * isShowingProgress.
     */
    protected OnionProgressDialog mOnionPgDlg;
    protected LayoutInflater mInflater;
    /**
     * Root view inflated in onCreateView. F looks ids up under it, so F cannot be used before
     * onCreateView has run.
     */
    protected View mvRoot;
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    /**
     * Set by showProgress and cleared by hideProgress, even when no dialog was ever created.
     */
    private boolean isShowingProgress = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on recreation: the saved hidden flag is applied in a new transaction, so the
        // restored fragment is shown or hidden as it was when state was saved.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records visibility for onCreate to restore; a missing key reads back as false, which
        // means shown.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes the inflater from the activity; the inflater passed in as a parameter is not used.
        mInflater = LayoutInflater.from(getActivity());
        // attachToRoot is false because the framework adds the returned view to container itself.
        mvRoot = mInflater.inflate(getLayoutId(), container, false);
        // initArgument receives null when no arguments were set on the fragment.
        initArgument(getArguments());
        initViews(mvRoot);
        initData();
        registerBroadcast();
        return mvRoot;
    }

    protected void initArgument(Bundle argument) {
    }

    protected void initViews(View v) {
    }

    protected void initData() {
    }

    protected void registerBroadcast() {
    }

    /**
     * The hosting activity, for the fragments that ask for their context.
     */
    public Context getContext() {
        // Returns null while the fragment is not attached, because getActivity does.
        return getActivity();
    }

    protected <v extends View> v F(int id) {
        // Unchecked cast to whatever type the caller assigns the result to: a wrong type fails
        // with ClassCastException at the call site, and an unknown id gives null.
        return (v) mvRoot.findViewById(id);
    }

    /**
     * 跳转到activity
     */
    public void openActivity(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }

    public void openActivity(Class clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openActivityForResult(Class clazz, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivityForResult(intent, requestCode);
    }

    public void openActivityForResult(Class clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }


    protected boolean checkLogin() {
        return checkLogin(true);
    }

    /**
     * Any status other than the not-registered one counts as logged in. In the not-registered case
     * the method opens registration and returns false, and with finish true it also closes the
     * host activity.
     */
    protected boolean checkLogin(boolean finish) {
        String status = AlaApplication.getInstance().getUserStatus();
        if (status.equals(OwnerModel.STATE_NOT_REGISTER)) {
            RegisterActivity.navTothis(getActivity());
            if (finish) getActivity().finish();
            return false;
        } else {
            return true;
        }
    }

    public void showRelogin() {
        // An application-wide flag shared with NormalActivity allows only one relogin dialog. It
        // is cleared only in the OK handler below.
        if (AlaApplication.isReloginDialogShowing) return;
        AlaApplication.isReloginDialogShowing = true;
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent("用户数据过期，请重新登录")
                .setOkButton("返回登录");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                // Stops the Login2HXService before sending the user to registration.
                getActivity().stopService(new Intent(getActivity(), Login2HXService.class));
                RegisterActivity.navTothis(getActivity());
                fm.dismiss();
                AlaApplication.isReloginDialogShowing = false;
            }
        });
        FmDlgUtil.showFmDlg(getFragmentManager(), fm);
    }

    /**
     * Has no single-instance guard, unlike showRelogin; clicking OK opens registration and also
     * finishes the host activity.
     */
    protected void popupRegisterDialog() {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent("您还没有注册喔")
                .setOkButton("去注册");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                RegisterActivity.navTothis(getActivity());
                fm.dismiss();
                getActivity().finish();
            }
        });
        FmDlgUtil.showFmDlg(getFragmentManager(), fm);
    }

    /**
     * This String overload sets only touch-outside cancelling. The int overload also sets back-key
     * cancelability, so here that setting keeps the dialog's earlier or default value.
     */
    public void showProgress(String msg, boolean cancelable) {
        if (mPgDlg == null) {
            mPgDlg = OnionProgressDialog.createDialog(getActivity());
        }
        mPgDlg.setCanceledOnTouchOutside(cancelable);
        mPgDlg.setMessage(msg);
        mPgDlg.show();
        isShowingProgress = true;
    }

    public void showProgress(int msg, boolean cancelable) {
        if (mPgDlg == null) {
            mPgDlg = OnionProgressDialog.createDialog(getActivity());
        }
        mPgDlg.setCanceledOnTouchOutside(cancelable);
        mPgDlg.setCancelable(cancelable);
        // msg is a string resource id, resolved to text through getResources.
        mPgDlg.setMessage(getResources().getString(msg));
        mPgDlg.show();
        isShowingProgress = true;
    }

    /**
     * Can be called before any showProgress: the null check skips the dismissal, but the flag is
     * still cleared.
     */
    public void hideProgress() {
        if (mPgDlg != null) {
            mPgDlg.dismiss();
        }
        isShowingProgress = false;
    }

    @Override
    public boolean isShowingProgress() {
        return isShowingProgress;
    }

    /**
     * Same create-once-and-reuse pattern as showProgress, but on mOnionPgDlg and without updating
     * isShowingProgress.
     */
    public void showOnionProgress(String msg, boolean cancelable) {
        if (mOnionPgDlg == null) {
            mOnionPgDlg = OnionProgressDialog.createDialog(getActivity());
        }
        mOnionPgDlg.setCanceledOnTouchOutside(cancelable);
        mOnionPgDlg.setMessage(msg);
        mOnionPgDlg.show();
    }

    public void showOnionProgress(int msg, boolean cancelable) {
        if (mOnionPgDlg == null) {
            mOnionPgDlg = OnionProgressDialog.createDialog(getActivity());
        }
        mOnionPgDlg.setCanceledOnTouchOutside(cancelable);
        mOnionPgDlg.setCancelable(cancelable);
        mOnionPgDlg.setMessage(getResources().getString(msg));
        mOnionPgDlg.show();
    }

    public void hideOnionProgress() {
        if (mOnionPgDlg != null) {
            mOnionPgDlg.dismiss();
        }
    }


    public void showToast(String msg) {
        T.showShort(getActivity(), msg);
    }

    public void showToast(int msg) {
        T.showShort(getActivity(), msg);
    }

    @Override
    public void onFail(Throwable e) {
        // getActivity is null once the fragment is detached, and in that case the error is
        // dropped. Messages that contain "出现错误" are also not shown.
        Context c = getActivity();
        if (c != null) {
            String msg = AgeraException.getErrorMsg(e);
            if (!msg.contains("出现错误"))
                T.showShort(c, msg);
        }
    }

    /**
     * 获取当前布局的id
     */
    protected abstract int getLayoutId();

    /**
     * The default answer is false; subclasses override it to return their own result.
     */
    public boolean onBackPressed() {
        return false;
    }


}
