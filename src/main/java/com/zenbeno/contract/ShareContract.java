/*
 * Loads a share screen: on creation the presenter fetches the contact list and the home links. The
 * contact result is merged with the private groups read from TxGroupInfo into one list of
 * GroupContactsBean, groups first and contacts after, or an empty state when both are empty. The
 * home-links result is cached in mBean so clickInvite can open the invite page; if it has not
 * arrived yet, clickInvite shows a toast and starts the fetch again.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.jalnoren.txchat.model.TxGroupInfo;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.model.AdListModel;
import com.zenbeno.model.ImModel;
import com.zenbeno.model.bean.GroupContactsBean;
import com.zenbeno.model.bean.HomeLinksBean;
import com.zenbeno.model.bean.ImContactBean;

import java.util.ArrayList;
import java.util.List;

public class ShareContract {
    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<HomeLinksBean>> repoHomeLink;
        /**
         * Stays null until a home-links request succeeds; clickInvite treats that null as the cue
         * to retry.
         */
        private HomeLinksBean mBean;
        private Repository<Result<List<ImContactBean>>> repoImContact;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            // Both requests start right after super.onCreate and are independent, so their results
            // may arrive in either order.
            getListData();
            initHomeLink();
        }

        public void clickInvite(){
            if(mBean == null){
                mView.showToast("网络异常");
                // The retry does not answer this click; the user must tap again once the links
                // have arrived.
                initHomeLink();
            } else {
                mView.showWeb(mBean.getInviteFriend());
            }

        }
        private  void initHomeLink(){
            repoHomeLink = AdListModel.getInstance().getHomeLinks();
            addObservable(repoHomeLink, new Updatable() {
                @Override
                public void update() {
                    updateHomeLink();
                }
            });
        }

        private void updateHomeLink() {
            repoHomeLink.get().ifSucceededSendTo(new Receiver<HomeLinksBean>() {
                @Override
                public void accept(@NonNull HomeLinksBean value) {
                    mBean = value;
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoHomeLink);
        }

        public void getListData() {
            repoImContact = ImModel.getInstance().getContactList(null,false);
            addObservable(repoImContact, new Updatable() {
                @Override
                public void update() {
                    updateListData();
                }
            });
        }

        private void updateListData() {
            repoImContact.get().ifSucceededSendTo(new Receiver<List<ImContactBean>>() {
                @Override
                public void accept(@NonNull List<ImContactBean> value) {
                    List<GroupContactsBean> datas = new ArrayList<>();
                    // Groups are read synchronously at the moment the contacts arrive rather than
                    // through a repository of their own.
                    List<TxGroupInfo.GroupInfo> groups = TxGroupInfo.getInstance().getGroupListByType("Private");
                    for (TxGroupInfo.GroupInfo group : groups) {
                        datas.add(new GroupContactsBean(group));
                    }
                    for(ImContactBean bean:value){
                        datas.add(new GroupContactsBean(bean));
                    }
                    // Example: 2 private groups and 3 contacts give 5 rows with the groups at
                    // positions 0 and 1; zero of both shows the no-data view instead.
                    if(datas.size() == 0){
                        mView.showNodata();
                    } else {
                        mView.showListData(datas);
                    }
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoImContact);
        }
    }

    public interface View extends Contracts.IView {
        void showListData(List<GroupContactsBean> datas);
        void showNodata();
        void showWeb(String url);
    }
}
