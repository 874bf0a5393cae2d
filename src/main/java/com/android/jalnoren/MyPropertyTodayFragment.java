/*
 * Shows today's profit and onions from the OwnerDataBean given to newInstance, then a list of
 * daily profits that PropetyTodayContract.Present loads. initData fills the header from the
 * arguments, then creates and attaches the presenter. The contract's View callbacks
 * setListAdapter, refreshUi and showNodata supply the adapter bound to the list, refresh the
 * header and show the empty message. A tapped row is passed to the presenter's clickListGroup. A
 * row whose isGroupOpen is set and whose detail bean is present shows a breakdown of its profit,
 * expmoney, bonus and onions.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.FmBase;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.PropetyTodayContract;
import com.zenbeno.model.bean.DayIncomeBean;
import com.zenbeno.model.bean.OwnerDataBean;

/**
 * 今日资产: today's profit and onions, then the profit of each day; a tapped day opens to show
 * what its profit is made of.
 *
 * @see PropetyTodayContract
 */
public class MyPropertyTodayFragment extends FmBase implements PropetyTodayContract.View {
    private TextView tvTodayProfit, tvTodayOnion;
    private ListView lv;
    /**
     * Hidden in initViews and shown only by showNodata; nothing in this class hides it again.
     */
    private TextView tvNodata;
    private PropetyTodayContract.Present present;

    public static MyPropertyTodayFragment newInstance(OwnerDataBean ownerData) {
        MyPropertyTodayFragment fm = new MyPropertyTodayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MyProperty.PARAM_OWNER_DATA, ownerData);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_property_today;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        tvTodayProfit = F(R.id.tvTodayProfit);
        tvTodayOnion = F(R.id.tvTodayOnion);
        lv = F(R.id.lv);
        tvNodata = F(R.id.tvNodata);
        // Starts hidden, so the empty message appears only after showNodata.
        tvNodata.setVisibility(View.GONE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row item is cast to DayIncome, which matches the items of the adapter that
                // setListAdapter binds to this list.
                present.clickListGroup((PropetyTodayContract.Present.DayIncome) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        OwnerDataBean ownerData = (OwnerDataBean) getArguments().getSerializable(MyProperty.PARAM_OWNER_DATA);
        // Without owner data, the header keeps its layout text until refreshUi is called with a
        // bean.
        if (ownerData != null) {
            refreshUi(ownerData);
        }
        // The presenter is created only after the header is filled, and onCreate attaches this
        // view to it.
        present = new PropetyTodayContract.Present();
        present.onCreate(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the presenter when the view goes, pairing with the onCreate in initData.
        present.onDestroy();
    }

    @Override
    public void refreshUi(OwnerDataBean bean) {
        tvTodayProfit.setText(bean.getTodayProfit());
        tvTodayOnion.setText(bean.getTodayOnion());
    }

    @Override
    public CommonAdapter<PropetyTodayContract.Present.DayIncome> setListAdapter() {
        CommonAdapter<PropetyTodayContract.Present.DayIncome> adapter = new CommonAdapter<>(getActivity(),
                R.layout.item_property_day, new Convert<PropetyTodayContract.Present.DayIncome>() {
            @Override
            public void convert(ViewHolder holder, PropetyTodayContract.Present.DayIncome data, int position) {
                // data.month holds the day's date and total; data.bean holds the breakdown and is
                // checked for null below.
                holder.setText(R.id.tvDate, data.month.getDate());
                holder.setText(R.id.tvProfit, data.month.getProfit() + "元");
                // The detail line shows only when the row is open and its bean is present. Setting
                // visibility in both branches ties each row's look to its own data alone.
                if (data.isGroupOpen && data.bean != null) {
                    DayIncomeBean bean = data.bean;
                    // The three money values use FORMAT_MONEY_COMMON and the onion count uses
                    // FORMAT_NUM_COMMON. They fill the property_day_detail string in the order
                    // profit, expmoney, bonus, onion.
                    holder.setText(R.id.tvDetail, getString(R.string.property_day_detail,
                            FormatUtil.FORMAT_MONEY_COMMON.format(bean.getProfit()),
                            FormatUtil.FORMAT_MONEY_COMMON.format(bean.getExpmoney()),
                            FormatUtil.FORMAT_MONEY_COMMON.format(bean.getBonus()),
                            FormatUtil.FORMAT_NUM_COMMON.format(bean.getOnion())));
                    holder.setVisiable(R.id.tvDetail, View.VISIBLE);
                } else {
                    holder.setVisiable(R.id.tvDetail, View.GONE);
                }
            }
        });
        // Bound to the list here and returned, so the caller fills the same adapter the list
        // shows.
        lv.setAdapter(adapter);
        return adapter;
    }

    @Override
    public void showNodata() {
        // Only the message is shown; the list and header are neither cleared nor hidden here.
        tvNodata.setText("暂无收益");
        tvNodata.setVisibility(View.VISIBLE);
    }
}
