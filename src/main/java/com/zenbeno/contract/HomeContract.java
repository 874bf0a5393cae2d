/*
 * Loads the home screen's product config, unused experience money, home links and shade ads
 * through Agera repositories, and pushes them to the view. The product, links and money loaders
 * create a repository only while their field is null. Their update methods remove the observer and
 * null the field, so each has at most one request running. refresh reruns those three loaders. The
 * ad repository is observed until the presenter's observers are cleared, and each update decides
 * whether to show ads and recomputes the unread badge. onCreate must run before refresh or initAd,
 * since it creates cObs.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.jalnoren.txchat.util.Foreground;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.utils.FormatUtil;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.model.AdListModel;
import com.zenbeno.model.ExpMoneyModel;
import com.zenbeno.model.ProductInfoModel;
import com.zenbeno.model.bean.AdBean;
import com.zenbeno.model.bean.ExpMoneyBean;
import com.zenbeno.model.bean.HomeLinksBean;
import com.zenbeno.model.bean.ProductConfigBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeContract {

    public static class Present extends Contracts.AgeraPresent<View>{

        /**
         * Created in onCreate and passed to the ad repository by initAd. A non-forced refresh
         * signals it.
         */
        private Ageras.CtrlObservable cObs;
        private Repository<Result<AdBean>> repoAdbean;
        private Repository<Result<List<ExpMoneyBean>>> repoExpMoney;
        /**
         * Last successfully loaded links, used by clickLinks; null until the first success.
         */
        private HomeLinksBean homeLink;
        private Repository<Result<HomeLinksBean>> repoLinks;
        private Repository<Result<ProductConfigBean>> repoProduct;
        private AdBean adBean;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            cObs = new Ageras.CtrlObservable();
        }

        /**
         * A forced refresh clears the link and money model caches before reloading. Otherwise it
         * signals cObs instead.
         */
        public void refresh(boolean force){
            if (force){
                AdListModel.getInstance().clearHomeLinkCache();
                ExpMoneyModel.getInstance().clearExpMoneyCache();
            }else{
                cObs.notifyChange();
            }
            initProductConfig();
            initExpMoney();
            initLinks();
        }

        /**
         * Without loaded links it shows a toast and retries the load rather than opening a page.
         */
        public void clickLinks(int index){
            if(homeLink == null){
                mView.showToast("网络异常");
                initLinks();
            }else {
                mView.showWeb(index,homeLink);
            }
        }

        public void initProductConfig() {
            if(repoProduct == null) {
                repoProduct = ProductInfoModel.getInstance().
                        getProductInfo("huoqi", 1L);
                addObservable(repoProduct, new Updatable() {
                    @Override
                    public void update() {
                        updateProductConfig();
                    }
                });
            }
        }

        private void updateProductConfig(){
            repoProduct.get()
                    .ifSucceededSendTo(new Receiver<ProductConfigBean>() {
                        @Override
                        public void accept(@NonNull ProductConfigBean value) {
                            mView.showProductConfig(value);
                        }
                    })
                    .ifFailedSendTo(eReceiver);
            removeObservable(repoProduct);
            repoProduct = null;

        }

        private void initLinks(){
            if (repoLinks == null) {
                repoLinks = AdListModel.getInstance().getHomeLinks();
                addObservable(repoLinks, new Updatable() {
                    @Override
                    public void update() {
                        updateLinks();
                    }
                });
            }
        }

        private void updateLinks(){
            repoLinks.get()
                    .ifSucceededSendTo(new Receiver<HomeLinksBean>() {
                        @Override
                        public void accept(@NonNull HomeLinksBean value) {
                            homeLink = value;
                            mView.showHomeLinks(value);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoLinks);
            repoLinks = null;
        }

        /**
         * Unlike the other loaders, this one has no null guard and keeps its observer after each
         * update.
         */
        public void initAd(final Ageras.OnClickReser click) {
            repoAdbean = AdListModel.getInstance().getShadeAds(click,cObs);
            addObservable(repoAdbean, new Updatable() {
                @Override
                public void update() {
                    updateAdbean(click);
                }
            });
        }

        // Ads show after a user click, or automatically while the remaining ad count allows it.
        private void updateAdbean(final Ageras.OnClickReser click){
            Result<AdBean> res = repoAdbean.get();
            res.ifSucceededSendTo(new Receiver<AdBean>() {
                        @Override
                        public void accept(AdBean value) {
                            int ads = AlaApplication.getInstance().getAdsTimes();
                            if((ads >= 0 && Foreground.get().isBackgroudLast30s()) || click.get()) {
                              boolean clicked = click.get();
                                if(clicked){
                                    click.accept(false);
                                }else{
                                    AlaApplication.getInstance().setAdsTimes(ads - 1);
                                }
                              mView.showAds(value);
                            }
                            updateUnReadAd();
                        }
            });
            if (click.get()) {
                res.ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView,false));
            }
        }


        /**
         * Stores the latest successful ad bean so updateUnRead can use it.
         */
        private void updateUnReadAd() {
            Result<AdBean> res = repoAdbean.get();
            if (!res.failed()){
                AdBean ad = repoAdbean.get().get();
                adBean = ad;
                updateUnRead();
            }
        }

        /**
         * With no stored read set the badge is always shown. Otherwise it counts ads whose goto
         * URL is not in the set. For example, with 3 ads and one URL read, 2 are unread and the
         * badge shows. When the unread count reaches the list size, as with every ad unread or an
         * empty list, the read set is reset to empty.
         */
        public void updateUnRead(){
            if (adBean != null) {
                Set<String> readSet = AlaApplication.getInstance().getReadAds();
                if (readSet == null) {
                    mView.showNoReadAd();
                }else {
                    int unRead = 0;
                    for (AdBean.AdItem item : adBean.getAdsList()) {
                        if (!readSet.contains(item.getGotoUrl())) {
                            unRead++;
                        }
                    }
                    if (unRead > 0) {
                        mView.showNoReadAd();
                    } else {
                        mView.hideNoReadAd();
                    }
                    if (unRead >= adBean.getAdsList().size()){
                        AlaApplication.getInstance().setReadAds(new HashSet<String>());
                    }
                }
            }
        }

        public void initExpMoney(){
            if (repoExpMoney == null) {
                repoExpMoney = ExpMoneyModel.getInstance().getExpMoney();
                addObservable(repoExpMoney, new Updatable() {
                    @Override
                    public void update() {
                        updateExpMoney();
                    }
                });
            }
        }

        /**
         * Sums the amounts, parsed from strings, of entries whose status equals SATTE_INACTIV.
         * Amounts 5 and 10.5 give 15.5, which is formatted and shown. A total of zero or less
         * hides the figure, and so does a failure.
         */
        private void updateExpMoney(){
            repoExpMoney.get()
                    .ifSucceededSendTo(new Receiver<List<ExpMoneyBean>>() {
                        @Override
                        public void accept(List<ExpMoneyBean> list) {
                            double unUseMoney = 0;
                            for(ExpMoneyBean bean:list){
                                if(bean.getStatus() == ExpMoneyBean.SATTE_INACTIV){
                                    unUseMoney += Double.parseDouble(bean.getAmount());
                                }
                            }
                            if(unUseMoney > 0){
                                mView.showExpMoney(FormatUtil.FORMAT_MONEY_COMMON.format(unUseMoney));
                            }else{
                                mView.hideExpMoney();
                            }
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView){
                        @Override
                        protected void doError() {
                            super.doError();
                            Present.this.mView.hideExpMoney();
                        }
                    });
            removeObservable(repoExpMoney);
            repoExpMoney = null;

        }
    }

    public interface View extends Contracts.IReloginView {
        void showNoReadAd();

        void hideNoReadAd();

        void showAds(AdBean adbean);

        void showHomeLinks(HomeLinksBean linksBean);

        void showExpMoney(String formatMoney);

        void showWeb(int index, HomeLinksBean homeLink);

        void showProductConfig(ProductConfigBean value);

        void hideExpMoney();
    }

}
