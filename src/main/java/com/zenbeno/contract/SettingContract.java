/*
 * Backs a settings screen with three requests: a newbie-mission query, logout, and a new-version
 * check. Each public method gets a repository from a model singleton and registers an Updatable;
 * the matching update method reacts and removes the observable. Logout clears AgeraPool on success
 * before telling the view, and the version check turns the server's update code into a normal or
 * forced update dialog or a toast.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraPool;
import com.zenbeno.model.LoginRegModel;
import com.zenbeno.model.NewbieMissionModel;
import com.zenbeno.model.SystemModel;
import com.zenbeno.model.bean.MissionBean;
import com.zenbeno.model.bean.NewVersionBean;

public class SettingContract {
    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<Object>> repoLogout;
        private Repository<Result<NewVersionBean>> repoNewVersion;
        private Repository<Result<MissionBean>> repoQueryMission;

        public void queryMission(){
            repoQueryMission = NewbieMissionModel.getInstance().queryNewbieMission();
            addObservable(repoQueryMission, new Updatable() {
                @Override
                public void update() {
                    updateMission();
                }
            });
        }

        /**
         * The mission result is never read; any notification, success or failure, just tells the
         * view to show the mission entry.
         */
        private void updateMission() {
            mView.showNewerMission();
            removeObservable(repoQueryMission);
        }

        public void logout(){
            mView.showProgress("退出登录中",false);
            repoLogout = LoginRegModel.getInstance().logOut();
            addObservable(repoLogout, new Updatable() {
                @Override
                public void update() {
                    updateLogout();
                }
            });
        }

        private void updateLogout() {
            mView.hideProgress();
            repoLogout.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override
                public void accept(@NonNull Object value) {
                    // The pool is cleared before logoutSucceed, so the clear has already happened
                    // when the view reacts.
                    AgeraPool.getInstance().clearAll();
                    mView.logoutSucceed();
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoLogout);
        }

        public void queryNewVersion(){
            // Progress is shown on every call, but a new request starts only when none is pending;
            // repeat taps while waiting share the outstanding request.
            mView.showProgress("查询中",true);
            if(repoNewVersion == null){
                repoNewVersion = SystemModel.getInstance().getNewVersion();
                addObservable(repoNewVersion, new Updatable() {
                    @Override
                    public void update() {
                        updateNewVersion();
                    }
                });
            }
        }

        private void updateNewVersion() {
            mView.hideProgress();
            repoNewVersion.get().ifSucceededSendTo(new Receiver<NewVersionBean>() {
                @Override
                public void accept(@NonNull NewVersionBean value) {
                    // Update code 1 opens the dialog with isForce false and 2 with isForce true;
                    // any other value, for example 0, ends in the up-to-date toast.
                    if(value.getUpdate() == 1){ //普通更新
                        mView.forceUpdateDialog(value.getNewVersion().getVersionDescribe(),value.getNewVersion().getVersionPath(),false);
                    } else if(value.getUpdate() == 2){  //强制更新
                        mView.forceUpdateDialog(value.getNewVersion().getVersionDescribe(),value.getNewVersion().getVersionPath(),true);
                    } else {
                        mView.showToast("已经是最新版本了");
                    }
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoNewVersion);
            // Clearing the field lets the next queryNewVersion start a fresh check instead of
            // being skipped.
            repoNewVersion = null;
        }
    }

    public interface View extends Contracts.IReloginView {
        void showNewerMission();
        void forceUpdateDialog(String log,String url,boolean isForce);
        void logoutSucceed();
    }
}
