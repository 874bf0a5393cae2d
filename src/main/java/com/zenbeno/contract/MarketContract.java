package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.MarketModel;
import com.zenbeno.model.bean.GoodBean;

import java.util.List;

/**
 * Presenter and view contract for the market goods grid.
 */
public class MarketContract {

    public interface View extends Contracts.IReloginView {
        CommonAdapter<GoodBean.GoodItem> setListAdapter();

        void showListData(List<GoodBean.GoodItem> datas);

        void showNoData();

        void showLoading();

        void showReload();
    }

    /**
     * Observers are registered under a tag, so a market shown as a tab and one shown on its own
     * page clear only their own registrations.
     */
    public static class Present extends Contracts.AgeraPresent<View> {
        /**
         * Not null only while a request is in flight; getGoodList uses that as its guard.
         */
        private Repository<Result<GoodBean>> repoGoodList;
        private String tag;

        /**
         * Must be called before onCreate, which registers the first observer under the tag.
         */
        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            // The adapter must exist before showListData delivers the goods.
            mView.setListAdapter();
            getGoodList();
        }

        /**
         * Public so the view can call it again from the reload state; repeat calls are ignored
         * while a request is in flight.
         */
        public void getGoodList() {
            if (repoGoodList == null) {
                // The loading state shows only when a new request actually starts.
                mView.showLoading();
                repoGoodList = MarketModel.getInstance().getGoodList();
                addObservable(tag, repoGoodList, new Updatable() {
                    @Override
                    public void update() {
                        updateGoodList();
                    }
                });
            }
        }

        private void updateGoodList() {
            repoGoodList
                    .get()
                    .ifSucceededSendTo(new Receiver<GoodBean>() {
                        @Override
                        public void accept(@NonNull GoodBean value) {
                            // Null and an empty list both show the no-data state.
                            if (value.getGoods() == null || value.getGoods().size() == 0) {
                                mView.showNoData();
                            } else {
                                mView.showListData(value.getGoods());
                            }
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            // The base handling runs first, then the view switches to reload.
                            super.doError();
                            mView.showReload();
                        }
                    });
            // Each request delivers once. The observer is removed while the field still refers to
            // the repository, then the field is cleared so the next getGoodList starts anew.
            removeObservable(tag, repoGoodList);
            repoGoodList = null;
        }

        @Override
        public void onDestroy() {
            // Clears only this tag's registrations. mView is cleared after, so the view is no
            // longer held.
            clearObservables(tag);
            mView = null;
        }
    }
}
