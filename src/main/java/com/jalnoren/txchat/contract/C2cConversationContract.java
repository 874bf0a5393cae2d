package com.jalnoren.txchat.contract;

import android.content.Context;
import android.util.Log;

import com.jalnoren.txchat.adapter.ConversationAdapter;
import com.jalnoren.txchat.conversation.C2cConversation;
import com.jalnoren.txchat.conversation.Conversation;
import com.jalnoren.txchat.event.MessageEvent;
import com.jalnoren.txchat.message.MessageFactory;
import com.zenbeno.contract.Contracts;
import com.zenbeno.event.Event;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Presenter contract for the one-to-one conversation list; group, system and invalid conversations
 * are left out of the list.
 */
public class C2cConversationContract {
    public interface View extends Contracts.IView {
        void showList();
        void showNodata();
        ConversationAdapter setListAdapter(List<Conversation> list);
    }

    /**
     * Keeps conversationList in step with the adapter; every change to the list is followed by
     * notifyDataSetChanged so the view never shows stale rows.
     */
    public static class Present extends Contracts.BasePresent<View> implements Observer {
        private static final String TAG = "ConversationPresenter";
        private List<Conversation> conversationList;
        private ConversationAdapter mAdapter;

        public Present() {
        }

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            mView = view;
            // Registered before the list and adapter exist; a message arriving in between would
            // reach updateMessage while mAdapter is still null.
            MessageEvent.getInstance().addObserver(this);
            conversationList = new ArrayList<>();
            // The adapter is built over this same list instance, so the list must only be cleared
            // and refilled, never replaced.
            mAdapter = mView.setListAdapter(conversationList);
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Only the EventBus registration is undone here; the MessageEvent observer added in
            // onCreate stays attached.
            EventBus.getDefault().unregister(this);
        }

        @Subscribe
        public void onRefreshUnReadMsg(Event.ImEvent msg) {
            // CODE_READ_MSG is the event posted by ChatContract.Present.readMessages, carrying the
            // conversation whose messages were just read.
            switch (msg.code) {
                case Event.ImEvent.CODE_READ_MSG:
                    updateConversion((TIMConversation) msg.obj);
                    break;
            }
        }

        @Override
        public void update(Observable o, Object msg) {
            // MessageEvent can send null after a send completes; updateMessage treats null as a
            // plain refresh.
            if (o instanceof MessageEvent) {
                TIMMessage message = (TIMMessage) msg;
                updateMessage(message);
            }
        }

        public void clickConversation(Context c, int pos) {
            // pos must be a valid index into the list as currently sorted, otherwise get throws.
            Conversation conversation = conversationList.get(pos);
            conversation.navToDetail(c);
        }

        /**
         * 获取会话列表
         */
        public void getConversation() {
            List<TIMConversation> list = new ArrayList<>();
            long cnt = TIMManager.getInstance().getConversationCount();
            Log.d(TAG, "get " + cnt + " conversations");
            // Skips non one-to-one conversations and those with no stored last message, so empty
            // chats never appear.
            for (long i = 0; i < cnt; ++i) {
                TIMConversation timConversation = TIMManager.getInstance().getConversationByIndex(i);
                TIMConversationType type = timConversation.getType();
                if (type == TIMConversationType.System || type == TIMConversationType.Group || type == TIMConversationType.Invalid) {
                    continue;
                }
                if (timConversation.getLastMsgs(1) == null || timConversation.getLastMsgs(1).size() == 0) {
                    continue;
                }
                list.add(timConversation);
                // The latest message is also fetched asynchronously; each result re-sorts the list
                // after initListData has already filled it.
                timConversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "get message error" + s);
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> timMessages) {
                        if (timMessages != null && timMessages.size() > 0) {
                            updateMessage(timMessages.get(0));
                        }
                    }
                });
            }
            // Runs before the getMessage callbacks, so the list is first shown without
            // last-message details and then updated per conversation.
            initListData(list);
        }

        /**
         * 删除会话
         */
        public boolean delConversation(TIMConversationType type, String peer) {
            boolean delResult;
            delResult = TIMManager.getInstance().deleteConversationAndLocalMsgs(type, peer);
            return delResult;
        }

        /**
         * 获取单聊未读消息数
         */
        public synchronized static long getTotalUnReadNum() {
            long sumUnRead = 0L;
            long cnt = TIMManager.getInstance().getConversationCount();
            for (long i = 0; i < cnt; ++i) {
                TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
                TIMConversationType type = conversation.getType();
                long unRead = conversation.getUnreadMessageNum();
                if (type == TIMConversationType.C2C) {
                    sumUnRead += unRead;
                }
            }
            return sumUnRead;
        }

        /**
         * 初始化ConversationList数据
         */
        public void initListData(List<TIMConversation> list) {
            // Replaces the whole content; the empty view is chosen from the input size, which here
            // only holds C2C conversations.
            conversationList.clear();
            for (TIMConversation conversation : list) {
                switch (conversation.getType()) {
                    case C2C:
                        conversationList.add(new C2cConversation(conversation));
                        break;
                    case Group:
                        break;
                    default:
                }
            }
            if (list.size() == 0) {
                mView.showNodata();
            } else {
                mView.showList();
            }
            mAdapter.notifyDataSetChanged();
        }

        /**
         * 更新指定ConversationList
         */
        private void updateConversion(TIMConversation conversation) {
            if (conversation == null) {
                mAdapter.notifyDataSetChanged();
                return;
            }
            // Only C2C conversations are handled; other types are ignored without a refresh.
            if (conversation.getType() == TIMConversationType.C2C) {
                C2cConversation c2CConversation = new C2cConversation(conversation);
                Iterator<Conversation> iterator = conversationList.iterator();
                while (iterator.hasNext()) {
                    Conversation item = iterator.next();
                    // When already listed, the existing object is reused so its last message is
                    // kept, then moved so sorting can reposition it.
                    if (c2CConversation.equals(item)) {
                        c2CConversation = (C2cConversation) item;
                        iterator.remove();
                        break;
                    }
                }
                conversationList.add(c2CConversation);
                Collections.sort(conversationList);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }

        /**
         * 更新消息
         */
        private void updateMessage(TIMMessage message) {
            if (message == null) {
                mAdapter.notifyDataSetChanged();
                return;
            }
            // A new message either updates its existing entry or creates a new one; for example a
            // first message from a new peer adds one row and re-sorts.
            if (message.getConversation().getType() == TIMConversationType.C2C) {
                C2cConversation c2CConversation = new C2cConversation(message.getConversation());
                Iterator<Conversation> iterator = conversationList.iterator();
                while (iterator.hasNext()) {
                    Conversation item = iterator.next();
                    if (c2CConversation.equals(item)) {
                        c2CConversation = (C2cConversation) item;
                        iterator.remove();
                        break;
                    }
                }
                // Set after reuse so an existing row gets the newer message before the list is
                // sorted.
                c2CConversation.setLastMessage(MessageFactory.getMessage(message));
                conversationList.add(c2CConversation);
                Collections.sort(conversationList);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }

    }
}
