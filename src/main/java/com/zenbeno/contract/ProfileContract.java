/*
 * Presenter for a profile screen: it loads owner data when created and uploads a new avatar bitmap
 * or a new nickname on request. The owner-data observable is registered once in onCreate and never
 * removed, so each later update of that repository refreshes the view again. Each upload
 * observable is removed after its first result.
 */
package com.zenbeno.contract;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.model.LoginRegModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.OwnerDataBean;

/**
 * 个人中心
 */
public class ProfileContract {

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<OwnerDataBean>> repoOwner;
        private Repository<Result<String>> repoUploadHead;
        private Repository<Result<Object>> repoUploadName;

        /**
         * Owner data starts loading as soon as the presenter is created, after the base onCreate
         * has run, with no call needed from the view.
         */
        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            initOwnerData();
        }

        //第一次加载个人数据
        private void initOwnerData() {
            repoOwner = OwnerModel.getInstance().getOwnerData();
            addObservable(repoOwner, new Updatable() {
                @Override
                public void update() {
                    updateOwnerData();
                }
            });
        }

        /**
         * There is no in-flight guard. Each call shows progress and replaces repoUploadHead, and
         * updateHead reads whichever request was started last.
         */
        public void uploadHead(Bitmap b) {
            mView.showProgress("上传中...", false);
            repoUploadHead = LoginRegModel.getInstance().setAuthor(b);
            addObservable(repoUploadHead, new Updatable() {
                @Override
                public void update() {
                    updateHead();
                }
            });
        }

        /**
         * The nickname is captured so the view is told the name it asked for; the value in the
         * server's result is ignored.
         */
        public void uploadNick(final String nickName) {
            mView.showProgress("设置中", false);
            repoUploadName = LoginRegModel.getInstance().setNickName(nickName);
            addObservable(repoUploadName, new Updatable() {
                @Override
                public void update() {
                    updateNick(nickName);
                }
            });
        }

        private void updateOwnerData() {
            repoOwner.get().ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                @Override
                public void accept(@NonNull OwnerDataBean value) {
                    mView.refreshUi(value);
                }
            }).ifFailedSendTo(eReceiver);
        }

        private void updateHead() {
            // Progress is hidden before the result is checked, so it closes on both success and
            // failure.
            mView.hideProgress();
            repoUploadHead.get().ifSucceededSendTo(new Receiver<String>() {
                @Override
                public void accept(@NonNull String value) {
                    // The string returned by the upload is passed to the view as it is.
                    mView.setAuthorSucceed(value);
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoUploadHead);
        }

        private void updateNick(final String nick) {
            // As in updateHead, progress closes whatever the outcome.
            mView.hideProgress();
            repoUploadName.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override
                public void accept(@NonNull Object value) {
                    mView.setNickSucceed(nick);
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoUploadName);
        }
    }

    /**
     * View for the profile screen, told about owner data and about successful nickname and avatar
     * uploads.
     */
    public interface View extends Contracts.IReloginView {
        void refreshUi(OwnerDataBean bean);

        void setNickSucceed(String s);

        void setAuthorSucceed(String s);
    }
}
