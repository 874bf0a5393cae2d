/*
 * Presenter for a today's assets screen that shows one expandable row per month of profit.
 * onCreate creates the request map, takes the list adapter from the view and loads owner data,
 * whose month profit items become DayIncome rows. Clicking a closed row with no detail fetches
 * that row's income by its date, stores it in the row and opens the row; rows already loaded just
 * toggle open and closed. Pending income requests are kept in a map keyed by date, so the same
 * date is not requested twice at once.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.DayIncomeModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.DayIncomeBean;
import com.zenbeno.model.bean.OwnerDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 今日资产
 */
public class PropetyTodayContract {

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<OwnerDataBean>> repoOwner;
        private Map<String, Repository<Result<DayIncomeBean>>> repoIncomeMap;
        private CommonAdapter<DayIncome> mAdapter;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            repoIncomeMap = new HashMap<>();
            // updateDayIncome and updateOwnerData both fill and redraw this adapter, so it is
            // taken from the view before initOwnerData registers the owner request.
            mAdapter = mView.setListAdapter();
            initOwnerData();
        }

        /**
         * For example, a closed row whose bean is null starts a fetch, and the row opens only when
         * the data arrives. An open row, or a closed row that already has a bean, just flips
         * isGroupOpen and redraws.
         */
        public void clickListGroup(DayIncome data) {
            //已关闭,本地无数据
            if (!data.isGroupOpen && data.bean == null) {
                getDayIncome(data);
                // Progress is shown even when getDayIncome returned early for a pending date;
                // updateDayIncome hides it when that pending result arrives.
                mView.showProgress("加载中", true);
            } else {
                data.isGroupOpen = !data.isGroupOpen;
                mAdapter.notifyDataSetChanged();
            }
        }

        public void getDayIncome(final DayIncome item) {
            String day = item.month.getDate();
            if (repoIncomeMap.containsKey(day)) {
                return;
            }
            Repository<Result<DayIncomeBean>> repoDayIncome = DayIncomeModel.getInstance().getIncome(day);
            addObservable(repoDayIncome, new Updatable() {
                @Override
                public void update() {
                    updateDayIncome(item);
                }
            });
            // The map is keyed by date, so a second request for a date that is still pending is
            // skipped and the pending request's result is used.
            repoIncomeMap.put(day, repoDayIncome);
        }

        private void updateDayIncome(final DayIncome item) {
            mView.hideProgress();
            // The Updatable captures only the row, so the repository is looked up by the same date
            // key it was stored under.
            Repository<Result<DayIncomeBean>> repo = repoIncomeMap.get(item.month.getDate());
            repo.get().ifSucceededSendTo(new Receiver<DayIncomeBean>() {
                @Override
                public void accept(@NonNull DayIncomeBean value) {
                    item.bean = value;
                    item.isGroupOpen = true;
                    mAdapter.notifyDataSetChanged();
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            // The date entry is removed after success or failure, so a failed date can be
            // requested again on the next click.
            repoIncomeMap.remove(item.month.getDate());
            removeObservable(repo);
        }

        //第一次加载个人数据
        private void initOwnerData() {
            repoOwner = OwnerModel.getInstance().getOwnerData();
            addObservable(repoOwner, new Updatable() {
                @Override
                public void update() {
                    updateOwnerData();
                }
            });
        }

        private void updateOwnerData() {
            repoOwner.get().ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                @Override
                public void accept(@NonNull OwnerDataBean value) {
                    // A null or empty month profit list shows the no-data view, but refreshUi
                    // still runs with the owner data.
                    if (value.getMonthProfit() != null && value.getMonthProfit().size() > 0) {
                        List<DayIncome> list = new ArrayList<>();
                        for (OwnerDataBean.MonthProfitItem item : value.getMonthProfit()) {
                            list.add(new DayIncome(item));
                        }
                        mAdapter.setData(list);
                    } else {
                        mView.showNodata();
                    }
                    mView.refreshUi(value);
                }
            }).ifFailedSendTo(new Receiver<Throwable>() {
                @Override
                public void accept(@NonNull Throwable value) {
                    mView.showNodata();
                }
            });
        }

        /**
         * Row model: month is the summary item, bean holds the lazily loaded detail, and
         * isGroupOpen holds the expanded state.
         */
        public static class DayIncome {
            public OwnerDataBean.MonthProfitItem month;
            public DayIncomeBean bean;
            public boolean isGroupOpen;

            public DayIncome() {
            }

            public DayIncome(OwnerDataBean.MonthProfitItem item) {
                this.month = item;
                this.isGroupOpen = false;
            }
        }
    }

    public interface View extends Contracts.IReloginView {
        void refreshUi(OwnerDataBean bean);

        CommonAdapter<Present.DayIncome> setListAdapter();

        void showNodata();
    }
}
