/*
 * Keeps the group list in step with the chat SDK. It gathers the SDK's group conversations by peer
 * and walks the "Private" groups from TxGroupInfo, making a GroupConversation with its last
 * message or, when there is none, a GroupVirtualConversation. The sorted list feeds the view's
 * adapter. The presenter rebuilds on group messages and group changes, redraws on read events from
 * EventBus, and on a tap opens the chat or queries PkModel before navigating.
 */
package com.jalnoren.txchat.contract;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalnoren.txchat.adapter.ConversationAdapter;
import com.jalnoren.txchat.conversation.Conversation;
import com.jalnoren.txchat.conversation.GroupConversation;
import com.jalnoren.txchat.conversation.GroupVirtualConversation;
import com.jalnoren.txchat.event.GroupEvent;
import com.jalnoren.txchat.event.MessageEvent;
import com.jalnoren.txchat.message.MessageFactory;
import com.jalnoren.txchat.model.TxGroupInfo;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.contract.Contracts;
import com.zenbeno.event.Event;
import com.zenbeno.model.PkModel;
import com.zenbeno.model.bean.QueryPkBean;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Presenter contract for the list of the user's groups. A group with messages shows its last one;
 * a group without any is listed as a virtual conversation.
 */
public class GroupConversationContract {
    public interface View extends Contracts.IView {
        void showList();

        void showNodata();

        ConversationAdapter setListAdapter(List<Conversation> list);

        void navToPk(String groupId, QueryPkBean pkTimes);
    }

    /**
     * conversationList is the adapter's own list, so it is only cleared and refilled.
     */
    public static class Present extends Contracts.AgeraPresent<View> implements Observer {
        private List<Conversation> conversationList;
        private ConversationAdapter mAdapter;
        private Repository<Result<QueryPkBean>> repoPkOps;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            conversationList = new ArrayList<>();
            // setListAdapter must return the adapter bound to this same list, since later code
            // only calls notifyDataSetChanged on it.
            mAdapter = mView.setListAdapter(conversationList);
            // The three registrations here are undone in onDestroy, so the observables and
            // EventBus stop holding this presenter after the screen ends.
            MessageEvent.getInstance().addObserver(this);
            GroupEvent.getInstance().addObserver(this);
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDestroy() {
            EventBus.getDefault().unregister(this);
            MessageEvent.getInstance().deleteObserver(this);
            GroupEvent.getInstance().deleteObserver(this);
            super.onDestroy();
        }

        /**
         * A chat just read its messages, so the unread counts are shown again.
         */
        @Subscribe
        public void onRefreshUnReadMsg(Event.ImEvent msg) {
            // Other ImEvent codes are ignored; a read only changes counts, so the rows are redrawn
            // without rebuilding the list.
            if (msg.code == Event.ImEvent.CODE_READ_MSG) {
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * A group message or any change of the groups builds the list again.
         */
        @Override
        public void update(Observable o, Object data) {
            if (o instanceof MessageEvent) {
                TIMMessage message = (TIMMessage) data;
                // A null message redraws the rows as they are; a message from any non-group
                // conversation is ignored.
                if (message == null) {
                    mAdapter.notifyDataSetChanged();
                } else if (message.getConversation().getType() == TIMConversationType.Group) {
                    getConversation();
                }
            } else if (o instanceof GroupEvent) {
                getConversation();
            }
        }

        /**
         * In "pk" mode a tap picks the group for a PK; otherwise it opens the group's chat.
         */
        public void clickConversation(Context c, int pos, String isFrom) {
            Conversation conversation = conversationList.get(pos);
            if ("pk".equals(isFrom)) {
                queryPks(conversation.getIdentify());
            } else {
                conversation.navToDetail(c);
            }
        }

        /**
         * 获取群会话列表
         */
        public void getConversation() {
            Map<String, TIMConversation> groupConversations = new HashMap<>();
            // Indices run from 0 to count minus 1; each group conversation is keyed by its peer so
            // it can be matched against a group's id below.
            long cnt = TIMManager.getInstance().getConversationCount();
            for (long i = 0; i < cnt; ++i) {
                TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
                if (conversation.getType() == TIMConversationType.Group) {
                    groupConversations.put(conversation.getPeer(), conversation);
                }
            }
            // The list is cleared only after the SDK walk, and every entry is made anew from the
            // current groups, so a group no longer in TxGroupInfo drops out.
            conversationList.clear();
            for (TxGroupInfo.GroupInfo group : TxGroupInfo.getInstance().getGroupListByType("Private")) {
                TIMConversation conversation = groupConversations.get(group.getGroupId());
                // A group with no SDK conversation, or whose latest messages come back null or
                // empty, is listed virtually; e.g. a group in TxGroupInfo that the SDK has no
                // conversation for.
                List<TIMMessage> lastMsgs = conversation == null ? null : conversation.getLastMsgs(1);
                if (lastMsgs == null || lastMsgs.size() == 0) {
                    conversationList.add(new GroupVirtualConversation(group));
                } else {
                    GroupConversation groupConversation = new GroupConversation(conversation);
                    // getLastMsgs(1) gives at most the newest message, which is set as this
                    // entry's last message.
                    groupConversation.setLastMessage(MessageFactory.getMessage(lastMsgs.get(0)));
                    conversationList.add(groupConversation);
                }
            }
            // Sorting uses Conversation's natural order, so the row order is whatever its
            // compareTo gives.
            Collections.sort(conversationList);
            if (conversationList.size() == 0) {
                mView.showNodata();
            } else {
                mView.showList();
            }
            // Called in both cases so the adapter drops old rows even when the list is now empty.
            mAdapter.notifyDataSetChanged();
        }

        private void queryPks(final String groupId) {
            // The progress shown here is hidden in updatePkOps on success and failure alike, since
            // hideProgress runs before the result is read.
            mView.showProgress("查询中", true);
            repoPkOps = PkModel.getInstance().queryPks();
            addObservable(repoPkOps, new Updatable() {
                @Override
                public void update() {
                    // groupId travels in the closure to updatePkOps, since the repository result
                    // holds only the PK data.
                    updatePkOps(groupId);
                }
            });
        }

        private void updatePkOps(final String groupId) {
            mView.hideProgress();
            repoPkOps.get()
                    .ifSucceededSendTo(new Receiver<QueryPkBean>() {
                        @Override
                        public void accept(@NonNull QueryPkBean value) {
                            mView.navToPk(groupId, value);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            // Observing stops after the first update, so a second tap starts a new query with its
            // own repository.
            removeObservable(repoPkOps);
        }
    }
}
