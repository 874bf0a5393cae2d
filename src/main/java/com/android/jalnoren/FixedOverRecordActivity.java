/*
 * Lists the user's matured fixed-product records. initDatas creates the presenter and requests the
 * records, and the presenter then calls setListAdapter and either showContent or showNodata.
 * Scrolling to the end of the list requests the records again. Each row shows the amount with its
 * integer part enlarged, the product name, the maturity date and whether the principal moved to
 * the wallet or was reinvested.
 */
package com.android.jalnoren;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.OverRecordsContract;
import com.zenbeno.model.bean.OverRecordBean;

/**
 * 固定产品到期记录
 */

public class FixedOverRecordActivity extends BaseActivity implements OverRecordsContract.View {
    private ListView mListView;
    /**
     * Created in initDatas. It is used by the scroll listener and released in onDestroy.
     */
    private OverRecordsContract.Present present;
    private LoadingView loadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_over_records;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        Appbar appbar = (Appbar) F(R.id.appbar);
        mListView = (ListView) F(R.id.lv_records);
        loadingView = F(R.id.view_loading);

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the final row visible, for example at position 9
                // of 10.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() >= view.getCount() - 1) {
                    present.getUserOverRecords();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The loading state stays until showContent or showNodata is called.
        loadingView.showLoading("加载中...");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        present = new OverRecordsContract.Present();
        present.onCreate(this);
        present.getUserOverRecords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // present is assigned unconditionally in initDatas, so it is not null here.
        present.onDestroy();
    }

    /**
     * Failures are ignored; the loading view changes only through showContent and showNodata.
     */
    @Override
    public void onFail(Throwable e) {

    }

    @Override
    public CommonAdapter<OverRecordBean> setListAdapter() {
        CommonAdapter<OverRecordBean> listAdatper = new CommonAdapter<OverRecordBean>(this, R.layout.item_over_record, new Convert<OverRecordBean>() {
            // end is the length of the integer-only format, so only the integer digits are
            // enlarged 1.4 times. The fraction and "元", with no space before it, keep normal size.
            private void setMoneyText(TextView tv, double money) {
                StringBuilder sb = new StringBuilder();
                String strMoney = FormatUtil.FORMAT_INT_MONEY.format((long)money);
                int end = strMoney.length();
                String sMoney = FormatUtil.FORMAT_MONEY_COMMON.format(money);
                sb.append(sMoney).append("元");
                SpannableString ss = new SpannableString(sb.toString());
                RelativeSizeSpan rss = new RelativeSizeSpan(1.4f);
                ss.setSpan(rss, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv.setText(ss);
            }
            @Override
            public void convert(ViewHolder holder, OverRecordBean data, int position) {
                TextView tvMoney = (TextView) holder.getView(R.id.tvMoney);
                setMoneyText(tvMoney, data.getMoney());
                holder.setText(R.id.tvProductName, data.getProductName());
                holder.setText(R.id.tvOverTime, FormatUtil.FORMAT_DAY_TEXT.format(data.getOverTime()));
                // End type 1 means the principal went to the wallet; any other value is reported
                // as reinvested.
                holder.setText(R.id.tvStatus, data.getEndType() == 1 ? "本金已转至洋葱钱包" : "本金已自动复投本产品");
            }
        });
        mListView.setAdapter(listAdatper);
        return listAdatper;
    }

    @Override
    public void showContent() {
        loadingView.showContent();
    }

    @Override
    public void showNodata() {
        // An empty result shows a no-data message rather than a reload button.
        loadingView.showNoContent("暂无数据");
    }
}
