package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.model.AdListModel;
import com.zenbeno.model.MsgCenterModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.RedbagModel;
import com.zenbeno.model.bean.HomeLinksBean;
import com.zenbeno.model.bean.NewYearRedbagBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.UnreadMsgBean;

public class UnionContract {

    public interface View extends Contracts.IReloginView {
        void showTopUnreadMsgNumber(int count);

        void showOwnerData(OwnerDataBean data);

        void showInviteFriend(HomeLinksBean content);

        void showNewYearRedbag(NewYearRedbagBean content);
    }

    public static class Present extends Contracts.AgeraPresent<View> {

        private Repository<Result<UnreadMsgBean>> repoUnread;
        private Repository<Result<OwnerDataBean>> repoOwnerData;
        private Repository<Result<HomeLinksBean>> repoLinks;
        private Repository<Result<NewYearRedbagBean>> repoNewYear;

        private HomeLinksBean mHomeLink;

        public void refresh() {
            initOwnerData();
            initUnreadMsg();
            initLinks();
        }

        private void initLinks() {
            repoLinks = AdListModel.getInstance().getHomeLinks();
            addObservable(repoLinks, new Updatable() {
                @Override
                public void update() {
                    updateLinks();
                }
            });
        }

        private void updateLinks() {
            repoLinks.get().ifSucceededSendTo(new Receiver<HomeLinksBean>() {
                @Override
                public void accept(@NonNull HomeLinksBean value) {
                    mHomeLink = value;
                }
            }).ifFailedSendTo(eReceiver);

            removeObservable(repoLinks);
        }

        public void inviteFriend() {
            if (mHomeLink == null) {
                initLinks();
                mView.showToast("服务器响应超时");
            } else {
                mView.showInviteFriend(mHomeLink);
            }
        }

        /**
         * 初始化用户数据
         */
        public void initOwnerData() {
            if (repoOwnerData == null) {
                repoOwnerData = OwnerModel.getInstance().getOwnerData();
                addObservable(repoOwnerData, new Updatable() {
                    @Override
                    public void update() {
                        updateOwnerData();
                    }
                });
            } else
                repoOwnerData = OwnerModel.getInstance().getOwnerData();

        }

        private void updateOwnerData() {
            repoOwnerData
                    .get()
                    .ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                        @Override
                        public void accept(@NonNull OwnerDataBean value) {
                            mView.showOwnerData(value);
                        }
                    }).ifFailedSendTo(eReceiver);
        }


        /**
         * 消息条数
         */
        public void initUnreadMsg() {
            if (repoUnread == null) {
                repoUnread = MsgCenterModel.getInstance().getUnreadMsg();
                addObservable(repoUnread, new Updatable() {
                    @Override
                    public void update() {
                        updateUnreadMsg();
                    }
                });

            } else
                repoUnread = MsgCenterModel.getInstance().getUnreadMsg();
        }

        private void updateUnreadMsg() {
            repoUnread
                    .get()
                    .ifSucceededSendTo(new Receiver<UnreadMsgBean>() {
                        @Override
                        public void accept(@NonNull UnreadMsgBean value) {
                            mView.showTopUnreadMsgNumber(value.getActivityUnRead() + value.getSystemUnRead());
                        }
                    }).ifFailedSendTo(eReceiver);
        }

        /**
         * 发送新年红包
         */
        public void sendNewYearRedbag(int version) {
            if (repoNewYear == null) {
                repoNewYear = RedbagModel.getInstance()
                        .sendNewYearRedbag(version);
                repoNewYear.addUpdatable(new Updatable() {
                    @Override
                    public void update() {
                        updateNewYearRedbag();
                    }
                });
            }
        }

        private void updateNewYearRedbag() {
            repoNewYear.get()
                    .ifSucceededSendTo(new Receiver<NewYearRedbagBean>() {
                        @Override
                        public void accept(@NonNull NewYearRedbagBean value) {
                            mView.showNewYearRedbag(value);
                        }
                    })
                    .ifFailedSendTo(eReceiver);
            removeObservable(repoNewYear);
            repoNewYear = null;
        }
    }

}
