/*
 * Fragment base that ties a presenter to the fragment's lifecycle. The presenter is created and
 * given its view in initData, which runs inside onCreateView; it is started on resume, stopped on
 * pause and destroyed with the view. The null checks cover lifecycle calls that come before
 * initData has run.
 */
package com.jalnoren.base;

import com.zenbeno.contract.Contracts;

/**
 * Agera-Present
 */

public abstract class FmBasePresent<P extends Contracts.AgeraPresent<V>, V extends Contracts.IView> extends FmBase {
    protected P mPresent;

    @Override
    protected void initData() {
        super.initData();
        // A new presenter is built on every onCreateView, so a fragment whose view is recreated
        // gets a fresh one.
        mPresent = createPresent();
        mPresent.onCreate(getPresentView());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresent != null) {
            mPresent.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresent != null) {
            mPresent.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresent != null) {
            mPresent.onDestroy();
        }
    }

    /**
     * 创建present
     */
    protected abstract P createPresent();

    /**
     * 获取需要Present视图交互的View
     */
    protected abstract V getPresentView();


}
