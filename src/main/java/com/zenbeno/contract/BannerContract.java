package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.BannerModel;
import com.zenbeno.model.bean.BannerBean;

/**
 * Contract pairing the banner view with a presenter that loads one banner by type.
 */
public class BannerContract {
    public interface View extends Contracts.IView{
        void showBanner(BannerBean bannerBeans);
    }

    public static class Present extends Contracts.AgeraPresent<View>{

        private Repository<Result<BannerBean>> repoBanner;

        /**
         * Each call replaces repoBanner; the update callback reads the field, so a second call
         * before the first answers makes both callbacks read the newer repository.
         */
        public void getBanner(String bannerType) {
            repoBanner = BannerModel.getInstance().queryBanner(bannerType);
            addObservable(repoBanner,new Updatable() {
                @Override
                public void update() {
                    updateBanner();
                }
            });
        }

        private void updateBanner() {
            repoBanner.get()
                    .ifSucceededSendTo(new Receiver<BannerBean>() {
                        @Override
                        public void accept(@NonNull BannerBean bannerBeans) {
                            mView.showBanner(bannerBeans);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            // Unregistering after the first result makes this a one-shot load; call getBanner
            // again to reload.
            removeObservable(repoBanner);
        }
    }

}
