/*
 * Runs start-up work for the main screen: push and chat setup for registered users, an online gif
 * fetch, an app icon upload and a once-a-day account upgrade check. The daily check compares
 * today's date with the day saved in the application. On a new day it re-arms the counter, queries
 * the owner status when an upgrade is still needed, and sends the view to the matching upgrade
 * step. initCurrentDay then saves today, so once a query has succeeded, later launches on the same
 * day skip it.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalnoren.mychat.DemoHXSDKHelper;
import com.jalnoren.txchat.business.TxLoginBusiness;
import com.android.jalnoren.AccountUpdateActivity;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.utils.FormatUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.model.ImModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.SystemModel;
import com.zenbeno.model.bean.OnLineGifBean;
import com.zenbeno.model.bean.OwnerStatusBean;
import com.igexin.sdk.PushManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainContract {
    public interface View extends Contracts.IView {
        void startLoginHxService();

        void navToAccountUpActivity(int step);
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<Object>> repoClientId;
        private Repository<Result<OwnerStatusBean>> repoOwnerStatus;
        private Repository<Result<OnLineGifBean>> repoOnlineGif;

        public Present() {
        }

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            init3rdFunc();
            initOnlineGif();
            storeAppIcon();
            initOwnerStatus();
            // Runs last so the owner status step reads the previously stored day.
            initCurrentDay();
        }

        private void initOnlineGif() {
            repoOnlineGif = ImModel.getInstance().getOnLineGif();
            // The updatable is attached directly to the repository; the first update only detaches
            // it, and the result is not read here.
            repoOnlineGif.addUpdatable(new Updatable() {
                /**
                 * callback called, when the object would like to update observers.
                 */
                @Override
                public void update() {
                    removeObservable(repoOnlineGif);
                }
            });
        }

        private void initOwnerStatus() {
            String userStatus = AlaApplication.getInstance().getUserStatus();
            // Users who have not registered skip the daily account check entirely.
            if (!userStatus.equals(OwnerModel.STATE_NOT_REGISTER)) {
                long currentTimeMillis = System.currentTimeMillis();
                String currentDay = FormatUtil.FORMAT_DAY_ACROSS.format(new Date(currentTimeMillis));
                String day = AlaApplication.getInstance().getCurrentDay();
                // On the first launch of a new day the update counter is set back to 1, the value
                // the check below requires.
                if (!currentDay.equals(day)) {
                    AlaApplication.getInstance().setAccountUpdateTimes(1);
                }
                // The query runs only while the counter is 1 and the application still flags an
                // upgrade as needed.
                if (AlaApplication.getInstance().getAccountUpdateTimes() == 1 && AlaApplication.getInstance().isNeedAccountUp()) {
                    repoOwnerStatus = OwnerModel.getInstance().getOwnerStatus();
                    addObservable(repoOwnerStatus, new Updatable() {
                        @Override
                        public void update() {
                            updateOwnerStatus();
                        }
                    });
                }
            }
        }

        private void updateOwnerStatus() {
            // Failures go to eReceiver, which is inherited from the base presenter rather than
            // declared here.
            repoOwnerStatus.get().ifSucceededSendTo(new Receiver<OwnerStatusBean>() {
                @Override
                public void accept(@NonNull OwnerStatusBean status) {
                    // Setting the counter to 0 on any successful reply stops further queries until
                    // the day changes.
                    AlaApplication.getInstance().setAccountUpdateTimes(0);
                    // A missing pay password is handled before a missing entrust, each opening its
                    // own step of the account upgrade screen.
                    if (status.getOldinvested() == 1 && status.getSinaPayPwd() == 0) {
                        mView.navToAccountUpActivity(AccountUpdateActivity.STEP_SINA_PASSWORD);
                    } else if (status.getOldinvested() == 1 && status.getSinaEntrust() == 0) {
                        mView.navToAccountUpActivity(AccountUpdateActivity.STEP_SINA_SIGN_DEAL);
                    } else if (status.getSinaEntrust() == 1) {
                        // Reached when entrust is 1 and neither earlier branch applied, for
                        // example with oldinvested 0; clearing the flag stops the check on later
                        // days as well.
                        AlaApplication.getInstance().setNeedAccountUp(false);
                    }
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoOwnerStatus);
        }

        private void uploadClientId() {
            repoClientId = SystemModel.getInstance().uploadClientId();
            // Agera repositories only compute while observed, so an empty updatable is enough to
            // make the upload run.
            addObservable(repoClientId, new Updatable() {
                @Override
                public void update() {
                }
            });
        }

        private void storeAppIcon() {
            addObservable(SystemModel.getInstance().storeAppIcon(), new Updatable() {
                @Override
                public void update() {
                }
            });
        }

        private void initCurrentDay() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String oldDay = AlaApplication.getInstance().getCurrentDay();
            String currentDay = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            // An empty or outdated saved day is replaced with today's date in yyyy-MM-dd form.
            if (TextUtils.isEmpty(oldDay) || !currentDay.equals(oldDay)) {
                AlaApplication.getInstance().setCurrentDay(currentDay);
            }
        }

        /**
         * 初始化第三方功能
         */
        private void init3rdFunc() {
            //已注册用户才启动推送
            if (AlaApplication.getInstance().getUserStatus().equals(OwnerModel.STATE_REGISTER)) {
                // Push, client id upload and both chat logins run only in the registered state;
                // every other state skips all of them.
                PushManager.getInstance().initialize(AlaApplication.getInstance());

                uploadClientId();

                // 初始化腾讯IM
                TxLoginBusiness.loginIm(AlaApplication.getInstance().getUserId_2());

                //初始化环信
                if (DemoHXSDKHelper.getInstance().isLogined()) {
                    // 已登录时加载所有本地群和会话
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } else {
                    //环信未登录时启动服务重新登录
                    System.out.println("--->MainActivity: 环信没有登录，启动Login2HXService");
                    mView.startLoginHxService();
                }
            }
        }
    }
}
