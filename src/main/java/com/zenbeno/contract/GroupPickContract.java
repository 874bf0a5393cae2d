/*
 * Runs a contact-picking screen whose picks either return as a result, start a PK query, open a
 * help dialog, or create a chat that gets an invitation text. Contacts load into a list adapter of
 * SelectContact rows, filtered by the current members' ids when a group id is passed. The grid
 * adapter mirrors the checked rows, and its items are the only source of the picked ids and names.
 * onCreate must run first, because it fetches both adapters from the view. Searches check local
 * data before querying the server.
 */
package com.zenbeno.contract;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalnoren.txchat.contract.ChatContract;
import com.jalnoren.txchat.contract.GroupManagerContract;
import com.jalnoren.txchat.message.TextMessage;
import com.android.jalnoren.AlaApplication;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.ImModel;
import com.zenbeno.model.PkModel;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.QueryPkBean;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class GroupPickContract {

    /**
     * Wraps a contact with a mutable selected flag for one list row.
     */
    public static class SelectContact{

        public final ImContactBean contact;

        public boolean selected;


        public SelectContact(ImContactBean contact, boolean selected) {
            this.contact = contact;
            this.selected = selected;
        }

        public SelectContact(ImContactBean contact) {
            this.contact = contact;
            this.selected = false;
        }

        /**
         * Equality and hash use only the wrapped contact, so two wrappers of the same contact are
         * equal whatever their selected flags.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof SelectContact) {
                SelectContact other = (SelectContact) o;
                return other.contact.equals(contact);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return contact.hashCode();
        }
    }

    public static class Present extends Contracts.AgeraPresent<GroupPickContract.View> {

        /**
         * Values of the "from" intent extra, which picks what the OK button does; a missing extra
         * falls back to F_DEFAULT.
         */
        private static final int F_PERSONALIST = 1;
        private static final int F_PKLIST = 2;
        private static final int F_HELP = 3;
        private static final int F_DEFAULT = 4;
        private int mFrom;

        private Handler handler = new Handler();
        private String groupId;
        private CommonAdapter<SelectContact> mLvAdapter;
        private CommonAdapter<ImContactBean> mGvAdapter;
        private Repository<Result<List<ImContactBean>>> repoContact;
        private Repository<Result<ImContactBean>> repoSearchStranger;
        private Repository<Result<QueryPkBean>> repoPkOps;
        /**
         * User ids of the group's current members, filled when initGroup succeeds; stays empty
         * when no group id is given.
         */
        private List<String> exitMembers = new ArrayList<>();

        public Present(Intent i) {
            groupId = i.getStringExtra("groupId");
            mFrom = i.getIntExtra("from",F_DEFAULT);
        }

        @Override
        public void onCreate(GroupPickContract.View view) {
            super.onCreate(view);
            if (TextUtils.isEmpty(groupId)){
                initContactList(null);
            }else{
                initGroup(groupId);
            }
            mLvAdapter = mView.setLvAdapter();
            mGvAdapter = mView.setGvAdapter();
        }

        /**
         * Flips the row's flag and mirrors it into the grid by adding or removing the contact,
         * then reports the new grid count.
         */
        public void clickLvItem(int pos){
            SelectContact bean = mLvAdapter.getItem(pos);
            bean.selected = !bean.selected;
            mLvAdapter.notifyDataSetChanged();
            if (bean.selected) {
                mGvAdapter.addData(bean.contact);
            }else{
                mGvAdapter.removeData(bean.contact);
            }
            mView.setSelectSize(mGvAdapter.getCount());
        }

        /**
         * Removes the grid item at pos, then flips the first list row with the same user id back.
         * A pick added from a server search may have no matching row, and then only the grid
         * changes.
         */
        public void clickGvItem(int pos){
            ImContactBean bean = mGvAdapter.removeData(pos);
            List<SelectContact> lvBeans = mLvAdapter.getDatas();
            for(SelectContact sel:lvBeans){
                if (sel.contact.getUserId().equals(bean.getUserId())){
                    sel.selected =  !sel.selected;
                    mLvAdapter.notifyDataSetChanged();
                    break;
                }
            }
            mView.setSelectSize(mGvAdapter.getCount());
        }

        /**
         * Any other "from" value makes the button do nothing.
         */
        public void clickOkBtn(){
            switch (mFrom){
                case F_PERSONALIST:
                    Intent i = new Intent();
                    i.putExtra("newmembers", getAddUserIds().toArray(new String[0]));
                    mView.setResultAndFinish(i);
                    break;
                case F_PKLIST:
                    queryPkOps();
                    break;
                case F_HELP:
                    mView.showHelpDialog();
                    break;
                case F_DEFAULT:
                    createGroupChat("邀请您加入群聊");
                    break;
            }
        }


        // Checks picked users, existing group members and local contacts before asking the server.
        public void search(String phoneNum){
            List<ImContactBean> selectList = mGvAdapter.getDatas();
            for (ImContactBean bean:selectList){
                if (bean.getNickName().contains(phoneNum)
                        || bean.getTrueName().contains(phoneNum)
                        || bean.getMobile().contains(phoneNum)){
                    mView.showToast("该用户已经被选中,无需重新选择");
                    mView.showNoSearch();
                    return;
                }
            }
            // These entries are user ids, so here the text is matched against ids only.
            for (String member:exitMembers){
                if(member.contains(phoneNum)){
                    mView.showToast("该用户已经被选中,无需重新选择");
                    mView.showNoSearch();
                    return;
                }
            }
            List<SelectContact> lvs = mLvAdapter.getDatas();
            for (SelectContact bean:lvs){
                if (bean.contact.getNickName().contains(phoneNum)
                        || bean.contact.getTrueName().contains(phoneNum)
                        || bean.contact.getMobile().contains(phoneNum)){
                    if(!bean.selected){
                        bean.selected = true;
                        mLvAdapter.notifyDataSetChanged();
                        mGvAdapter.addData(bean.contact);
                        mView.setSelectSize(mGvAdapter.getCount());
                    }else{
                        mView.showToast("该用户已经被选中,无需重新选择");
                    }
                    mView.showNoSearch();
                    return;
                }
            }
            // Only reached when no local data matched.
            mView.showProgress("查询中",false);
            repoSearchStranger = ImModel.getInstance().searchStranger(phoneNum);
            addObservable(repoSearchStranger, new Updatable() {
                @Override
                public void update() {
                    updateSearch();
                }
            });
        }

        /**
         * Hides progress and dispatches the result. The observer is removed so later updates of
         * this repository do not run the handling again. A failure also resets the search state.
         */
        private void updateSearch(){
            mView.hideProgress();
            repoSearchStranger.get()
                    .ifSucceededSendTo(new Receiver<ImContactBean>() {
                        @Override
                        public void accept(@NonNull ImContactBean value) {
                            dealSearchResult(value);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                            Present.this.mView.showNoSearch();
                        }
                    });
            removeObservable(repoSearchStranger);
        }

        /**
         * Rejects the current user and existing members. Otherwise it marks every list row with
         * the same id as selected and copies the fresh mobile into it. If the grid already holds
         * that id, only the mobile is updated and a toast is shown. If not, the returned bean is
         * added to the grid.
         */
        private void dealSearchResult(ImContactBean value) {
            String userId = value.getUserId();
            if(userId.equals(AlaApplication.getInstance().getUserId_2())){
                mView.showToast("不能选择你自己");
                mView.showNoSearch();
            }else if(exitMembers.contains(userId)){
                mView.showToast("群组中已经包含该成员");
                mView.showNoSearch();
            }else{
                List<SelectContact> selList = mLvAdapter.getDatas();
                for(SelectContact bean:selList){
                    if(bean.contact.getUserId().equals(userId)){
                        bean.contact.setMobile(value.getMobile());
                        bean.selected = true;
                        mLvAdapter.notifyDataSetChanged();
                    }
                }
                List<ImContactBean> list = mGvAdapter.getDatas();
                for (ImContactBean bean:list){
                    if (bean.getUserId().equals(userId)){
                        bean.setMobile(value.getMobile());
                        mView.showToast("群组中已经包含该成员");
                        mView.showNoSearch();
                        return;
                    }
                }
                mGvAdapter.addData(value);
                mView.setSelectSize(mGvAdapter.getCount());
                mView.showNoSearch();
            }
        }

        /**
         * Every callback checks mView for null before use. onSuccess does not hide progress
         * itself, because initContactList shows it again and updateContactList hides it.
         */
        private void initGroup(String groupId) {
            mView.showProgress("加载中",false);
            GroupManagerContract.Presenter.getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                @Override
                public void onError(int i, String s) {
                    if(mView != null) {
                        mView.hideProgress();
                        mView.showToast(s);
                    }
                }

                @Override
                public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                    for (TIMGroupMemberInfo info:timGroupMemberInfos){
                        exitMembers.add(info.getUser());
                    }
                    if(mView != null) {
                        initContactList(exitMembers);
                    }
                }
            });
        }

        /**
         * A null filterList comes from onCreate when there is no group id.
         */
        private void initContactList(List<String> filterList) {
            mView.showProgress("加载中",false);
            repoContact = ImModel.getInstance().getContactList(filterList,false);
            addObservable(repoContact, new Updatable() {
                @Override
                public void update() {
                    updateContactList();
                }
            });
        }

        /**
         * Wraps every loaded contact as an unselected row and appends them to the list adapter.
         */
        private void updateContactList(){
            mView.hideProgress();
            repoContact.get().ifSucceededSendTo(new Receiver<List<ImContactBean>>() {
                @Override
                public void accept(@NonNull List<ImContactBean> value) {
                    List<SelectContact> list = new ArrayList<>();
                    for(ImContactBean bean:value) {
                        list.add(new SelectContact(bean));
                    }
                    mLvAdapter.addData(list);
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoContact);
        }

        private void queryPkOps(){
            mView.showProgress("查询中",false);
            repoPkOps = PkModel.getInstance().queryPks();
            addObservable(repoPkOps, new Updatable() {
                @Override
                public void update() {
                    updatePkOps();
                }
            });
        }

        /**
         * On success, navigates with the joined pick names, the picked ids and the query result.
         */
        private void updatePkOps(){
            mView.hideProgress();
            repoPkOps.get()
                    .ifSucceededSendTo(new Receiver<QueryPkBean>() {
                        @Override
                        public void accept(@NonNull QueryPkBean value) {
                            mView.navToPkPrepare(createGroupName(),getAddUserIds(),value);
                        }
                    })
                    .ifFailedSendTo(eReceiver);
            removeObservable(repoPkOps);
        }

        /**
         * Ids come out in grid order, so they line up with getAddUserNicks.
         */
        private ArrayList<String> getAddUserIds(){
            ArrayList<String> members = new ArrayList<>();
            List<ImContactBean> contactList = mGvAdapter.getDatas();
            for (ImContactBean bean:contactList) {
                members.add(bean.getUserId());
            }
            return members;
        }

        private List<String> getAddUserNicks(){
            ArrayList<String> members = new ArrayList<>();
            List<ImContactBean> contactList = mGvAdapter.getDatas();
            for (ImContactBean bean:contactList) {
                members.add(bean.getName());
            }
            return members;
        }

        /**
         * Joins the picked names with the separator and puts none after the last. Names A, B and C
         * give "A、B、C", and no picks give an empty string.
         */
        private String createGroupName() {
            String tmpName = "";
            List<String> memberList = getAddUserNicks();
            for(int i = 0; i < memberList.size(); i++){
                if(i == memberList.size() - 1){
                    tmpName = tmpName + memberList.get(i);
                }else{
                    tmpName = tmpName + memberList.get(i) + "、";
                }
            }
            return tmpName;
        }


        /**
         * With zero picks it shows a toast and stops. One pick sends the text straight to that
         * user as a C2C conversation, with no group created. Two or more picks create a "Private"
         * group named by createGroupName, then send the text to the new group id.
         */
        public void createGroupChat(final String text) {
            List<String> memberIdsList = getAddUserIds();

            if(memberIdsList.size() == 0) {
                mView.showToast("请至少选择一个人");
                return;
            }

            String tmpName = createGroupName();

            if(memberIdsList.size() == 1){
                String username = memberIdsList.get(0);
                sendCreateMessage(username,text,TIMConversationType.C2C);
            }else{
                final String groupName = tmpName;
                mView.showProgress("创建中",false);
                GroupManagerContract.Presenter.createGroup(groupName, "Private",memberIdsList, new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if(mView != null) {
                            mView.hideProgress();
                            mView.showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String groupId) {
                        if(mView != null) {
                            mView.hideProgress();
                            sendCreateMessage(groupId,text,TIMConversationType.Group);
                        }
                    }
                });
            }
        }

        /**
         * After a successful send it waits 2000 ms on handler before hiding progress and opening
         * the chat. The delayed runnable also checks mView, since the view may have been cleared
         * by then.
         */
        private void sendCreateMessage(final String id,String content,final TIMConversationType type){
            mView.showProgress("创建中",false);
            TextMessage tMsg = new TextMessage(content);
            ChatContract.Present.sendMessage(id, type, tMsg.getMessage(), new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    if(mView != null) {
                        mView.hideProgress();
                        mView.showToast(s);
                    }

                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mView != null) {
                                mView.hideProgress();
                                mView.navToChat(id,type);
                            }
                        }
                    },2000);
                }
            });
        }
    }

    public interface View extends Contracts.IView {

        void setResultAndFinish(Intent i);

        /**
         * Both adapter getters are called once in onCreate, and the presenter keeps the returned
         * instances.
         */
        CommonAdapter<SelectContact> setLvAdapter();

        CommonAdapter<ImContactBean> setGvAdapter();

        void navToChat(String id, TIMConversationType type);

        void showHelpDialog();

        /**
         * The first argument receives the joined pick names.
         */
        void navToPkPrepare(String s, ArrayList<String> userIdList, QueryPkBean queryPkBean);

        /**
         * Receives the grid item count after each change.
         */
        void setSelectSize(int size);

        void showNoSearch();

    }
}
