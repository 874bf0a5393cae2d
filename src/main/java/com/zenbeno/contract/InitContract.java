/*
 * Drives the launch screen. On the first run it sends the view to the welcome flow. Without a
 * session it enters home without login. With a session it requests a flash ad and a version check,
 * and a four-step countdown decides when to enter home. The results and the countdown meet through
 * two flags: enterHoming records that the ad phase is over, and needUpdate records that an update
 * dialog is open, so home is entered only when both allow it. cancelUpdate lets the dialog release
 * a pending entry, and setBackPress stops the countdown's end from entering home.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalnoren.base.TimeCounter;
import com.android.jalnoren.AlaApplication;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.model.AdListModel;
import com.zenbeno.model.SystemModel;
import com.zenbeno.model.bean.FlashAdBean;
import com.zenbeno.model.bean.NewVersionBean;

public class InitContract {

    public interface View extends Contracts.IView {
        void onTimeRun(long count);
        void showFlashAd(String imgUrl, String gotoUrl);
        void enterHome(String reason);
        void enterHomeWithNoLogin();
        void forceUpdateDialog(String versionDescribe, String downloadUrl, boolean forceUpdate);
        void navToWelcomeNew();
        void navToWebView(String url);
    }

    public static class Present extends Contracts.AgeraPresent<View> {

        private TimeCounter mCounter;

        private Repository<Result<FlashAdBean>> repoFlashAd;
        private Repository<Result<NewVersionBean>> repoNewVersion;

        /**
         * Set once the ad phase has ended, either because the countdown stopped or because the ad
         * request failed; after that the version result shows no dialog, and cancelUpdate enters
         * home.
         */
        private boolean enterHoming = false;
        /**
         * True while an update dialog is showing; it holds back entering home until cancelUpdate
         * clears it.
         */
        private boolean needUpdate = false;

        /**
         * Kept from the ad result so clickIvAd can open its target link; it stays null until the
         * ad loads.
         */
        private FlashAdBean mAdBean;

        /**
         * Set from outside when the user presses back, so the end of the countdown does not open
         * home.
         */
        private boolean isBackPress = false;

        public void setBackPress(boolean isBackPress) {
            this.isBackPress = isBackPress;
        }

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            // On this path the first-enter flag is set before navigating to welcome, and neither
            // the ad nor the version check runs.
            boolean first = AlaApplication.getInstance().isFirstEnter();
            if (first) {
                AlaApplication.getInstance().setFirstEnter();
                mView.navToWelcomeNew();
            } else {
                //检测是否登录
                String mSessionId = AlaApplication.getInstance().getSessionId();
                // TextUtils.isEmpty treats both null and an empty string as no session, which
                // skips the ad, the version check and the countdown entirely.
                if (TextUtils.isEmpty(mSessionId)) {
                    mView.enterHomeWithNoLogin();
                } else {
                    // Both requests are only registered here; the ad result later starts the
                    // counter, and the version result may raise the update dialog.
                    initFlashAd();
                    initNewVersion();

                    // The counter is built here but only started once the flash ad loads. If the
                    // ad request fails, the countdown never runs and home is entered unless an
                    // update dialog holds it.
                    mCounter = new TimeCounter(4L, TimeCounter.Type.DOWN, new TimeCounter.Listener() {
                        // The null check covers ticks that arrive after the view is detached.
                        @Override
                        public void onCount(long time) {
                            if (mView != null) {
                                mView.onTimeRun(time);
                            }
                        }

                        @Override
                        public void onStop() {
                            // Recorded even when home is held back, so a later cancelUpdate knows
                            // the countdown already finished and can enter home itself.
                            enterHoming = true;
                            if (!needUpdate && mView != null) {
                                //忽略掉按back键的情况
                                if (!isBackPress)
                                    mView.enterHome("");
                            }
                        }
                    });
                }
            }
        }


        @Override
        public void onStart() {
            if (mCounter != null) {
                // Resumes a countdown paused by clickIvAd when the launch screen comes back to the
                // front; mCounter is null on the first-run and no-session paths.
                mCounter.resumeCounter();
            }
            super.onStart();
        }

        @Override
        public void onDestroy() {
            if (mCounter != null) {
                // Tears the counter down before the base teardown runs.
                mCounter.destroy();
            }
            super.onDestroy();
        }

        public void cancelUpdate() {
            // The dialog is no longer holding home back. If the ad phase already ended while the
            // dialog was open, home is entered here; otherwise the running countdown or an ad
            // failure enters it later.
            needUpdate = false;
            if (enterHoming) {
                mView.enterHome("");
            }
        }

        public void clickIvAd() {
            // Only an ad with a non-empty target link reacts to a click, and opening it pauses the
            // countdown so home is not entered behind the web page.
            if (mAdBean != null && !TextUtils.isEmpty(mAdBean.getGotoUrl())) {
                mView.navToWebView(mAdBean.getGotoUrl());
                //点击后中断计时器
                mCounter.pauseCounter();
            }
        }

        /**
         * adlist model
         */

        private void initFlashAd() {
            // The repository is observed until its first result, and then updateFlashAd
            // unregisters it, so the ad is handled once.
            repoFlashAd = AdListModel.getInstance().getFlashAd();
            addObservable(repoFlashAd, new Updatable() {
                @Override
                public void update() {
                    updateFlashAd();
                }
            });
        }

        private void updateFlashAd() {
            repoFlashAd.get().ifSucceededSendTo(new Receiver<FlashAdBean>() {
                @Override
                public void accept(@NonNull FlashAdBean value) {
                    // Stored before the counter starts, so a click during the countdown finds the
                    // link.
                    mAdBean = value;
                    String imgUrl = value.getImageUrl();
                    mView.showFlashAd(imgUrl, value.getGotoUrl());
                    // The countdown starts only after the ad is shown, so the ad stays on screen
                    // for the full four steps.
                    mCounter.startCounter();
                }
            }).ifFailedSendTo(new Receiver<Throwable>() {
                @Override
                public void accept(@NonNull Throwable value) {
                    //提示进入首页
                    //不进行下一步任务
                    enterHoming = true;
                    if (!needUpdate) {
                        mView.enterHome("");
                    }
                }
            });
            // Unregistering after the first result means later updates from this repository are
            // ignored.
            removeObservable(repoFlashAd);
        }

        /**
         * system model
         */

        private void initNewVersion() {
            // Registered at the same time as the ad request; its first result is handled once in
            // updateNewVersion.
            repoNewVersion = SystemModel.getInstance().getNewVersion();
            addObservable(repoNewVersion, new Updatable() {
                @Override
                public void update() {
                    updateNewVersion();
                }
            });
        }

        private void updateNewVersion() {
            repoNewVersion.get().ifSucceededSendTo(new Receiver<NewVersionBean>() {
                @Override
                public void accept(@NonNull NewVersionBean value) {
                    // Skipped once the ad phase has ended, so no update dialog appears after entry
                    // into home has begun.
                    if (!enterHoming) {
                        String versionDescribe = value.getNewVersion().getVersionDescribe();
                        int update = value.getUpdate();
                        // Update code 0 needs nothing. Code 1 opens the dialog with forceUpdate
                        // false and code 2 with true, and both set needUpdate to hold back home.
                        // Any other code is ignored.
                        switch (update) {
                            case 0:
                                break;
                            case 1:
                                //普通更新
                                needUpdate = true;
                                mView.forceUpdateDialog(versionDescribe, value.getNewVersion().getVersionPath(), false);
                                break;
                            case 2:
                                //强制更新
                                needUpdate = true;
                                mView.forceUpdateDialog(versionDescribe, value.getNewVersion().getVersionPath(), true);
                                break;
                        }
                    }
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoNewVersion);
        }
    }
}
