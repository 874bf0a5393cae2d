/*
 * Fills a list with the cards from BankModel's bound-card repository, with each card's first,
 * single and daily limits. initViews builds the list and shows the loading state. initDatas
 * registers the screen as an Updatable, and from then on the repository calls update whenever its
 * value changes. update switches the loading view to the list, to an empty message or to the error
 * text. onDestroy unregisters.
 */
package com.android.jalnoren;

import android.view.View;
import android.widget.ListView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.view.LoadingView;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.model.BankModel;
import com.zenbeno.model.bean.BoundCardBean;

import java.util.List;

/**
 * 支持的银行卡及其充值限额
 */
public class CardInfoActivity extends BaseActivity implements Updatable {
    private LoadingView loadingView;
    private CommonAdapter<BoundCardBean> mAdapter;
    /**
     * Obtained in initDatas and watched until onDestroy; the activity is its Updatable.
     */
    private Repository<Result<List<BoundCardBean>>> repoBoundCard;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_info;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        Appbar appbar = (Appbar) F(R.id.appbar);
        ListView listView = (ListView) F(R.id.lv_cards);
        loadingView = F(R.id.view_loading);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new CommonAdapter<BoundCardBean>(this, R.layout.item_card_info, new Convert<BoundCardBean>() {
            @Override
            public void convert(ViewHolder holder, BoundCardBean data, int position) {
                holder.setText(R.id.tvBankName, data.getBankName());
                // The card_info_limit string takes three arguments, in this order: first-charge
                // limit, single-charge limit, daily-charge limit.
                holder.setText(R.id.tvLimit, getString(R.string.card_info_limit, data.getFirstChargeLimit(),
                        data.getSingleChargeLimit(), data.getDailyChargeLimit()));
            }
        });
        listView.setAdapter(mAdapter);
        // The loading view stays up until the repository first delivers a result to update.
        loadingView.showLoading("加载中...");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        repoBoundCard = BankModel.getInstance().getBoundCard();
        // Registering is what makes the repository call update. The repository activates once it
        // has its first Updatable.
        repoBoundCard.addUpdatable(this);
    }

    @Override
    public void update() {
        // If the result has neither succeeded nor failed, nothing changes and the loading view
        // stays.
        if (repoBoundCard.get().succeeded()) {
            List<BoundCardBean> cards = repoBoundCard.get().get();
            // An empty list and a null list both show the no-card message.
            if (cards == null || cards.size() == 0) {
                loadingView.showNoContent("没有可用的银行卡");
            } else {
                mAdapter.setData(cards);
                loadingView.showContent();
            }
        } else if (repoBoundCard.get().failed()) {
            // On failure, the message comes from AgeraException.getErrorMsg.
            loadingView.showNoContent(AgeraException.getErrorMsg(repoBoundCard.get().getFailure()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addUpdatable in initDatas. Without it, the repository would keep calling
        // update on this destroyed screen.
        repoBoundCard.removeUpdatable(this);
    }
}
