/*
 * Requests a banner of the given type from BannerModel and listens for the resulting Agera
 * repository through the shared presenter pool. When the repository updates, a success is passed
 * to the view's showBanner and a failure goes to AgeraAla.AlaExpctionReceiver built on the same
 * view. Each getBanner call registers its own repository.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.BannerModel;
import com.zenbeno.model.bean.BannerBean;

public class BannerContract {
    public interface View extends Contracts.IView{
        void showBanner(BannerBean bannerBeans);
    }

    public static class Present extends Contracts.AgeraPresent<View>{

        private Repository<Result<BannerBean>> repoBanner;

        /**
         * Each call replaces repoBanner; the update callback points the field back at its own
         * repository before reading it, so each callback reads the repository it was added for.
         */
        public void getBanner(String bannerType) {
            final Repository<Result<BannerBean>> repo = BannerModel.getInstance().queryBanner(bannerType);
            repoBanner = repo;
            addObservable(repoBanner,new Updatable() {
                @Override
                public void update() {
                    repoBanner = repo;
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
            // The repository is removed from the pool once its result has been dispatched, whether
            // it succeeded or failed.
            removeObservable(repoBanner);
        }
    }

}
