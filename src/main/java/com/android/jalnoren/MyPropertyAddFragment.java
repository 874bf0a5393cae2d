/*
 * Shows accumulated profit, in total and split by source, from an OwnerDataBean handed in once
 * through newInstance. The bean travels serialized in the fragment arguments under
 * MyProperty.PARAM_OWNER_DATA. initData reads it back and copies five of its values into the
 * TextViews that initViews looked up.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.base.FmBase;
import com.zenbeno.model.bean.OwnerDataBean;

/**
 * 累计收益: the profit earned so far, in total and by source, from the owner data it was given.
 */
public class MyPropertyAddFragment extends FmBase {
    private TextView tvAccProfit, tvAccProfitHuoqi, tvAccProfitSina, tvAccProfitExp, tvAccProfitOnion;

    /**
     * Use this factory rather than the constructor: initData reads the owner data only from these
     * arguments, and without setArguments getArguments() returns null.
     */
    public static MyPropertyAddFragment newInstance(OwnerDataBean ownerData) {
        MyPropertyAddFragment fm = new MyPropertyAddFragment();
        Bundle bundle = new Bundle();
        // A null ownerData is stored as it is, and initData then leaves the TextViews as the
        // layout defines them.
        bundle.putSerializable(MyProperty.PARAM_OWNER_DATA, ownerData);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_property_add;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        tvAccProfit = F(R.id.tvAccProfit);
        tvAccProfitHuoqi = F(R.id.tvAccProfitHuoqi);
        tvAccProfitSina = F(R.id.tvAccProfitSina);
        tvAccProfitExp = F(R.id.tvAccProfitExp);
        tvAccProfitOnion = F(R.id.tvAccProfitOnion);
    }

    @Override
    protected void initData() {
        super.initData();
        OwnerDataBean ownerData = (OwnerDataBean) getArguments().getSerializable(MyProperty.PARAM_OWNER_DATA);
        if (ownerData != null) {
            // Each getter's value goes to setText unchanged; no formatting is applied here.
            tvAccProfit.setText(ownerData.getAccProfit());
            tvAccProfitHuoqi.setText(ownerData.getAccProfitHuoqi());
            tvAccProfitSina.setText(ownerData.getAccProfitSinaHuoji());
            tvAccProfitExp.setText(ownerData.getAccProfitExp());
            tvAccProfitOnion.setText(ownerData.getAccProfitOnion());
        }
    }
}
