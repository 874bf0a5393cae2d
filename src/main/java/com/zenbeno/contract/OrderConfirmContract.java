/*
 * Drives an order confirmation screen. On creation it loads the owner's data and the first stored
 * shipping address. When the user confirms, it checks the typed name, mobile and address. The flag
 * isAddrSet and the field addrId are shared between the address load, the address save and the
 * purchase, so a purchase sends whatever addrId was last learned from those steps. Each network
 * step is an Agera repository registered with addObservable, whose Updatable forwards to a
 * matching updateX method. The address and purchase handlers unregister their repository after
 * reading one result.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.jalnoren.R;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.MarketModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.BuyGoodBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.ShopAddrBean;

import java.util.List;
import java.util.regex.Pattern;

public class OrderConfirmContract {

    /**
     * Screen callbacks. requestFocus receives the index of the field that failed validation: 0 for
     * name, 1 for mobile, 2 for address.
     */
    public interface View extends Contracts.IReloginView {

        void showPasswordDialog();

        void showAddr(String addrDetail, String name, String mobile, boolean isLogistics);

        void buySuccessDialog();

        void requestFocus(int v);

        void showOwnerData(OwnerDataBean ownerData);
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        /**
         * True once an address id is known from the initial load or a successful save; it decides
         * whether confirming goes straight to the password dialog.
         */
        private boolean isAddrSet = false;
        /**
         * Id of the shipping address sent with the purchase; it stays null until an address is
         * loaded or saved.
         */
        private String addrId;
        private Repository<Result<BuyGoodBean>> repoBuyGood;
        private Repository<Result<List<ShopAddrBean>>> repoGetAddr;
        private Repository<Result<ShopAddrBean>> repoSetAddr;
        private Repository<Result<OwnerDataBean>> repoOwnerData;

        public Present() {
        }

        @Override
        public void onCreate(View view) {
            // Both loads start together, and their results arrive independently through their own
            // Updatables.
            super.onCreate(view);
            initOwnerData();
            getAddr();
        }

        /**
         * Checks run in order and stop at the first failure, showing a toast and focusing that
         * field.
         */
        public void clickOk(String name, String mobile, String addr) {
            if (TextUtils.isEmpty(name)) {
                mView.showToast(R.string.good_confirm_name_empty);
                mView.requestFocus(0);
                return;
            }
            // Pattern.matches must match the whole string, so only exactly 11 ASCII digits pass:
            // 13800138000 passes, while a 10-digit number or one with a leading + fails.
            if (TextUtils.isEmpty(mobile) || !Pattern.matches("[0-9]{11}", mobile)) {
                mView.showToast(R.string.good_confirm_phone_empty);
                mView.requestFocus(1);
                return;
            }
            if (TextUtils.isEmpty(addr)) {
                mView.showToast(R.string.good_confirm_addr_empty);
                mView.requestFocus(2);
                return;
            }
            // With an address already known, the typed values are not saved again. Otherwise they
            // are saved first, and updateSetAddr opens the password dialog on success.
            if (isAddrSet) {
                mView.showPasswordDialog();
            } else {
                setAddr(name, mobile, addr);
            }
        }

        /**
         * Sends the addrId stored by the address load or save, not the fields currently on screen.
         */
        public void clickPassword(String password, String words, String goodId) {
            buyGood(password, words, goodId, addrId);
        }

        /**
         * Lets the view override the flag; setting it to false makes the next confirm save the
         * typed address before asking for the password.
         */
        public void setAddrSet(boolean addrSet) {
            isAddrSet = addrSet;
        }

        private void initOwnerData() {
            repoOwnerData = OwnerModel.getInstance().getOwnerData();
            addObservable(repoOwnerData, new Updatable() {
                @Override
                public void update() {
                    updateOwnerData();
                }
            });
        }

        /**
         * Success shows the owner data; failures go to the shared eReceiver from the base
         * presenter.
         */
        private void updateOwnerData() {
            repoOwnerData
                    .get()
                    .ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                        @Override
                        public void accept(@NonNull OwnerDataBean ownerDataBean) {
                            mView.showOwnerData(ownerDataBean);
                        }
                    })
                    .ifFailedSendTo(eReceiver);
        }

        /**
         * A new repository is created for each purchase. The progress shown here is hidden in
         * updateBuyGood whether the purchase succeeds or fails.
         */
        private void buyGood(String password, String words, String goodId, String addrId) {
            mView.showProgress("购买中", false);
            repoBuyGood = MarketModel.getInstance().buyGood(
                    password,
                    goodId,
                    addrId,
                    words);
            addObservable(repoBuyGood, new Updatable() {
                @Override
                public void update() {
                    updateBuyGood();
                }
            });
        }

        private void updateBuyGood() {
            mView.hideProgress();
            repoBuyGood
                    .get()
                    .ifSucceededSendTo(new Receiver<BuyGoodBean>() {
                        @Override
                        public void accept(@NonNull BuyGoodBean buyGoodBean) {
                            mView.buySuccessDialog();
                        }
                    })
                    .ifFailedSendTo(eReceiver);
            // Each purchase repository is read once and then unregistered; the next purchase
            // creates a new one.
            removeObservable(repoBuyGood);
        }

        private void getAddr() {
            repoGetAddr = MarketModel.getInstance().getShopAddr();
            addObservable(repoGetAddr, new Updatable() {
                @Override
                public void update() {
                    updateGetAddr();
                }
            });
        }

        private void updateGetAddr() {
            repoGetAddr
                    .get()
                    .ifSucceededSendTo(new Receiver<List<ShopAddrBean>>() {
                        @Override
                        public void accept(@NonNull List<ShopAddrBean> addr) {
                            // Only the first stored address is used. An empty list leaves
                            // isAddrSet false and gives the view blank fields with isLogistics
                            // true, the same as on failure.
                            if (addr != null && addr.size() > 0) {
                                ShopAddrBean shopAddrBean = addr.get(0);
                                addrId = shopAddrBean.getId();
                                isAddrSet = true;
                                mView.showAddr(shopAddrBean.getAddress(),
                                        shopAddrBean.getName(),
                                        shopAddrBean.getMobile(),
                                        false);
                            } else {
                                mView.showAddr("", "", "", true);
                            }
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                            mView.showAddr("", "", "", true);
                        }
                    });
            removeObservable(repoGetAddr);
        }

        private void setAddr(String name, String mobile, String addr) {
            mView.showProgress("设置收货地址中...", false);
            repoSetAddr = MarketModel.getInstance().setShopAddr(name, mobile, addr);
            addObservable(repoSetAddr, new Updatable() {
                @Override
                public void update() {
                    updateSetAddr();
                }
            });
        }

        private void updateSetAddr() {
            mView.hideProgress();
            repoSetAddr
                    .get()
                    .ifSucceededSendTo(new Receiver<ShopAddrBean>() {
                        @Override
                        public void accept(@NonNull ShopAddrBean shopAddrBean) {
                            // Recording the new id and flag here means a later confirm skips the
                            // save and goes straight to the password dialog.
                            addrId = shopAddrBean.getId();
                            isAddrSet = true;
                            mView.showAddr(shopAddrBean.getAddress(),
                                    shopAddrBean.getName(),
                                    shopAddrBean.getMobile(),
                                    false);
                            mView.showPasswordDialog();
                        }
                    })
                    .ifFailedSendTo(eReceiver);
            removeObservable(repoSetAddr);
        }
    }
}
