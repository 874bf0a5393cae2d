/*
 * Loads the shop list for an exchange screen and shows the list, an empty state, or a reload
 * option. The presenter loads once in onCreate, and initShopList is public, so it can be called
 * again later. Each load shows the loading state, fetches a repository from MarketModel and
 * registers an Updatable. Its callback picks the outcome and then calls removeObservable.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.MarketModel;
import com.zenbeno.model.bean.ShopListBean;

import java.util.List;

public class GoodExchangeContract {

    public static class Present extends Contracts.AgeraPresent<GoodExchangeContract.View> {

        private Repository<Result<List<ShopListBean>>> repoShopList;

        @Override
        public void onCreate(GoodExchangeContract.View view) {
            super.onCreate(view);
            initShopList();
        }

        public void initShopList() {
            mView.showLoading();
            // There is no pending guard, so each call overwrites repoShopList with a new
            // repository.
            repoShopList = MarketModel.getInstance().getShopList();
            addObservable(repoShopList, new Updatable() {
                @Override
                public void update() {
                    updateShopList();
                }
            });
        }

        private void updateShopList() {
            repoShopList.get()
                    .ifSucceededSendTo(new Receiver<List<ShopListBean>>() {
                        @Override
                        public void accept(@NonNull List<ShopListBean> value) {
                            // Zero items show the empty state instead of an empty list; a list of
                            // 3 items goes to showShopList.
                            if (value.size() == 0){
                                mView.showNoData();
                            }else{
                                mView.showShopList(value);
                            }

                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView){
                        @Override
                        protected void doError() {
                            super.doError();
                            mView.showReload();
                        }
                    });
            removeObservable(repoShopList);
        }
    }

    public interface View extends Contracts.IReloginView{
        void showNoData();

        void showLoading();

        void showShopList(List<ShopListBean> list);

        void showReload();
    }
}
