/*
 * Presents group picking on top of Agera repositories. checkPkOps and initContactList each get a
 * repository from a model singleton and register it through addObservable. When it updates, a
 * succeeded result is passed to a receiver, and the repository is then handed to removeObservable,
 * so each request handles one update. initContactList with a group id first loads the group's
 * members and uses their user ids as the filter list for the contact query; without a group id the
 * filter is null.
 */
package com.jalnoren.txchat.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.contract.Contracts;
import com.zenbeno.model.ImModel;
import com.zenbeno.model.PkModel;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.QueryPkBean;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GroupPickContract {
        public interface View extends Contracts.IView {
        }

        /**
         * Also implements java.util.Observer, but its update does nothing.
         */
        public static class Present extends Contracts.AgeraPresent<GroupPickContract.View> implements Observer{
            private Repository<Result<List<ImContactBean>>> repoImContact;
            private Repository<Result<QueryPkBean>> repoPkOps;

            @Override
            public void update(Observable o, Object arg) {

            }

        //判断是否我PK对手
        public void checkPkOps(){
            repoPkOps = PkModel.getInstance().queryPks();
            addObservable(repoPkOps, new Updatable() {
                @Override
                public void update() {
                    updatePkOps();
                }
            });
        }

            private void updatePkOps(){
                // ifSucceededSendTo calls the receiver only when the Result holds a value; a
                // failed result skips it, and removeObservable still runs.
                repoPkOps.get().ifSucceededSendTo(new Receiver<QueryPkBean>(){
                    @Override
                    public void accept(@NonNull QueryPkBean opsCnt) {
                    }
                });
                removeObservable(repoPkOps);
            }

            public void initContactList(final String groupId){
                if(!TextUtils.isEmpty(groupId)){
                    // Members arrive through an asynchronous callback; onError does nothing, so on
                    // failure no contact repository is requested.
                    GroupManagerContract.Presenter.getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                            // Each member's user id goes into the filter list; an empty group
                            // gives an empty list, not null.
                            List<String> menbers = new ArrayList<String>();
                            for(TIMGroupMemberInfo info : timGroupMemberInfos){
                                menbers.add(info.getUser());
                            }
                            initContactList(menbers);
                        }
                    });
                }else {
                    // The cast selects the List overload; a bare null would match both
                    // initContactList signatures and fail to compile as ambiguous.
                    initContactList((List<String>) null);
                }

            }

            private void initContactList(List<String> filterList, com.google.android.agera.Observable... observables){
                // Each call replaces repoImContact, the field that updateContactList later reads.
                repoImContact = ImModel.getInstance().getContactList(filterList, false);
                addObservable(repoImContact, new Updatable() {
                    @Override
                    public void update() {
                        updateContactList();
                    }
                });
            }

        private void updateContactList(){
            repoImContact.get().ifSucceededSendTo(new Receiver<List<ImContactBean>>() {
                @Override
                public void accept(@NonNull List<ImContactBean> result) {
                }
            });
            // The repository is removed after its first handled update, so a new request needs
            // another initContactList call.
            removeObservable(repoImContact);
        }
    }
}
