/*
 * Defines the friend list's view interface and its Agera presenter. On creation the presenter
 * requests two repositories, the contact list and the home links, and observes each until its
 * first update. A success goes to the view or to the stored bean, a failure to eReceiver. The view
 * gets showNodata for an empty contact list and showData otherwise.
 */
package com.jalnoren.txchat.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.contract.Contracts;
import com.zenbeno.model.AdListModel;
import com.zenbeno.model.ImModel;
import com.zenbeno.model.bean.HomeLinksBean;
import com.zenbeno.model.bean.ImContactBean;

import java.util.List;

/**
 * Presenter and view contract for the friend list: the user's contacts and the invite link.
 */
public class FriendContract {
    public interface View extends Contracts.IView {
        void showNodata();

        void showData(List<ImContactBean> list);

        void showWeb(String url);
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<List<ImContactBean>>> repoImContact;
        private Repository<Result<HomeLinksBean>> repoHomeLink;
        /**
         * Null until the home links arrive; clickInvite reads it to choose between retrying and
         * opening the link.
         */
        private HomeLinksBean mBean;

        /**
         * The contacts and the invite link are both asked for as soon as the view is attached.
         */
        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            getListData();
            initHomeLink();
        }

        public void clickInvite() {
            // Until the link has loaded, a click shows a toast and asks for it again.
            if (mBean == null) {
                mView.showToast("网络异常");
                // A fresh repository replaces repoHomeLink and is observed again, so a later
                // success fills mBean for the next click.
                initHomeLink();
            } else {
                mView.showWeb(mBean.getInviteFriend());
            }
        }

        private void initHomeLink() {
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
            // Observation ends after one update, so each request yields one result; a later
            // refresh needs getListData or initHomeLink again.
            removeObservable(repoHomeLink);
        }

        public void getListData() {
            // Each call makes a new repository and replaces the field, so updateListData reads the
            // latest request.
            repoImContact = ImModel.getInstance().getContactList(null, false);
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
                    if (value.size() == 0) {
                        mView.showNodata();
                    } else {
                        mView.showData(value);
                    }
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoImContact);
        }
    }
}
