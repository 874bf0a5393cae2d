/*
 * Presenter that checks a password through a one-shot repository. authPassword builds and observes
 * the repository only when none is pending. The first update reports success or failure to the
 * view, then unregisters the observer and drops the repository, so the next call starts fresh.
 * Observers are registered under the tag given to the constructor, and onDestroy clears that tag.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.AuthCodeModel;
import com.zenbeno.model.bean.AuthPasswordBean;

/**
 * 密码验证相关的
 * 
 */
public class AuthPasswordContract {

    public interface View extends Contracts.IReloginView {

        void showAuthPassword(AuthPasswordBean authPassword);
        
        void authPasswordFail();
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<AuthPasswordBean>> repoAuthPassword;
        
        private final String TAG;
        
        public Present(String tag) {
            this.TAG = tag;
        }

        
        public void authPassword(String password) {
            
            // While a check is pending, further calls are ignored, including their password.
            if (repoAuthPassword == null) {
            
                repoAuthPassword = AuthCodeModel.getInstance().authPassword(password);
                
                addObservable(TAG, repoAuthPassword, new Updatable() {
                    @Override
                    public void update() {
                        updateAuthPassword();
                    }
                });
            }
        }
        
        private void updateAuthPassword() {
            repoAuthPassword.get().ifSucceededSendTo(new Receiver<AuthPasswordBean>() {
                @Override
                public void accept(@NonNull AuthPasswordBean authPasswordBean) {
                    mView.showAuthPassword(authPasswordBean);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    // Runs the shared error handling before telling the view that the check
                    // failed.
                    super.doError();
                    mView.authPasswordFail();
                }
            });

            // Unsubscribing and nulling after one update makes each repository serve a single
            // check.
            removeObservable(TAG, repoAuthPassword);
            repoAuthPassword = null;
        }
        
        @Override
        public void onDestroy() {

            clearObservables(TAG);
            mView = null;

        }
    }
}
