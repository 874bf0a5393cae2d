/*
 * Loads what a pocket investment account screen needs in a fixed order. getProductList fetches the
 * product list and records whether it is empty. Only then does it fetch the owner's data, which is
 * passed to the view together with that flag. The flag isDingqiListEmpty is the state shared
 * between the two steps, so the view never receives owner data before the list result is known.
 * Both repositories act as in-flight guards and are cleared after one result.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.ProductInfoModel;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.ProductConfigBean;

import java.util.List;

public class PocketInvestAccountContract {

    public interface View extends Contracts.IReloginView {
        void refreshUi(OwnerDataBean ownerDataBean, boolean isDingqiListEmpty);
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<OwnerDataBean>> repoOnwerData;
        private Repository<Result<List<ProductConfigBean>>> repoProductList;
        /**
         * Set from the product list result and read when the owner data arrives.
         */
        private boolean isDingqiListEmpty;

        /**
         * Private, and reached only after the product list succeeds, so refreshUi always receives
         * a flag set by that result.
         */
        private void getOwnerData() {
            if (repoOnwerData == null) {
                repoOnwerData = OwnerModel.getInstance().getOwnerData();
                addObservable(repoOnwerData, new Updatable() {
                    @Override
                    public void update() {
                        updateOwnerData();
                    }
                });
            }
        }

        private void updateOwnerData() {
            repoOnwerData
                    .get()
                    .ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                        @Override
                        public void accept(@NonNull OwnerDataBean ownerDataBean) {
                            mView.refreshUi(ownerDataBean, isDingqiListEmpty);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoOnwerData);
            repoOnwerData = null;
        }

        public void getProductList() {
            if (repoProductList == null) {
                repoProductList = ProductInfoModel.getInstance().getHuo2DingAmount();
                addObservable(repoProductList, new Updatable() {
                    @Override
                    public void update() {
                        updateProductList();
                    }
                });
            }
        }

        private void updateProductList() {
            repoProductList
                    .get()
                    .ifSucceededSendTo(new Receiver<List<ProductConfigBean>>() {
                        @Override
                        public void accept(@NonNull List<ProductConfigBean> value) {
                            // One or more products make the flag false; an empty list makes it
                            // true.
                            if (value.size() >= 1) {
                                isDingqiListEmpty = false;
                            } else {
                                isDingqiListEmpty = true;
                            }
                            // Chained here, so a failed product list never requests owner data;
                            // that failure goes to eReceiver instead.
                            getOwnerData();
                        }
                    })
                    .ifFailedSendTo(eReceiver);
            removeObservable(repoProductList);
            // Clearing the field lets a later getProductList run the whole sequence again.
            repoProductList = null;
        }
    }
}
