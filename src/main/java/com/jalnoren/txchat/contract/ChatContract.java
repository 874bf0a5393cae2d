/*
 * Connects one IM conversation to a chat screen, and handles the red-packet and PK requests made
 * from that screen. The screen implements View, and Present drives it. Present keeps the message
 * list that backs the screen's adapter and loads the newest page of history in onCreate. It sends
 * outgoing messages and shows them at once through MessageEvent, and it redraws when MessageEvent
 * or GroupEvent notify it as an Observer. Model calls are Agera repositories; each update callback
 * reads the Result, calls the view and then detaches the repository. onCreate must run before any
 * message arrives because it creates the adapter; onDestroy removes every subscription that
 * onCreate adds.
 */
package com.jalnoren.txchat.contract;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.jalnoren.txchat.event.GroupEvent;
import com.jalnoren.txchat.event.MessageEvent;
import com.jalnoren.txchat.message.MessageFactory;
import com.jalnoren.txchat.message.PkFeedbackMessage;
import com.jalnoren.txchat.message.PkMessage;
import com.jalnoren.txchat.message.RedbagFeedbackMessage;
import com.jalnoren.txchat.message.TextMessage;
import com.jalnoren.txchat.message.TxMessage;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.contract.Contracts;
import com.zenbeno.event.Event;
import com.zenbeno.model.ImModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.PkModel;
import com.zenbeno.model.RedbagModel;
import com.zenbeno.model.bean.GoPkBean;
import com.zenbeno.model.bean.OnLineGifBean;
import com.zenbeno.model.bean.QueryPkBean;
import com.zenbeno.model.bean.QueryRedbagBean;
import com.zenbeno.model.bean.SendPkBean;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatContract {
    /**
     * The screen implements these callbacks, which Present calls to show progress, navigate,
     * scroll the list and build the adapter.
     */
    public interface View extends Contracts.IView {

        void sendOnlineGif(String gifGroup);

        void sendPicture();

        void sendText(String s);

        void startSendVoice();

        void sendGif(int groupIndex, int itemIndex);

        void endSendVoice();

        void setAppbarGroupName(String newName);

        void showOptMsgMenu(TxMessage msg);

        void requestRedbag();

        void setListSelection(int pos);

        void sendRedbag();

        void sendPk();

        void onSendMessageFail(int code, String desc);

        void navToPkResult(GoPkBean bean);

        void startPkGoActivity(int receive, int balance, String nn);

        void navRedbagDetail(final Bundle b);

        void navRedbagUnpack(final Bundle b);

        void showNoPkDialog();

        ChatAdapter createAdapter(List<TxMessage> list);

        void startPkActivity(QueryPkBean bean);

        void hideChatView();

        void finish();

        void showMiddleToast(String s);
    }


    /**
     * Present is also an Observer, so MessageEvent and GroupEvent can call it directly through
     * update(Observable, Object), besides the EventBus subscriptions.
     */
    public static class Present extends Contracts.AgeraPresent<View> implements Observer {
        /**
         * The adapter from createAdapter holds this same list instance, so it goes oldest first
         * and any change shows only after notifyDataSetChanged.
         */
        private List<TxMessage> mMsgList;
        private ChatAdapter mAdapter;
        private TIMConversation conversation;
        /**
         * Counts resend attempts for failed PK and red-packet feedback messages, keyed by the
         * TIMMessage object that failed.
         */
        private Map<TIMMessage, Integer> failMsgMap;
        /**
         * Page size for getMessage, used for the first screen and for each older page.
         */
        private final int LAST_MESSAGE_NUM = 20;
        private Repository<Result<OnLineGifBean>> repoOnlineGif;
        private Repository<Result<QueryRedbagBean>> repoQueryRedbag;
        private Repository<Result<GoPkBean>> repoGoPk;
        Repository<Result<QueryPkBean>> repoQueryPks;
        private Repository<Result<SendPkBean>> repoSendPk;

        public Present(TIMConversationType type, String peer) {
            // Resolved once per presenter; update compares its peer and type with those of
            // incoming messages to filter them.
            conversation = TIMManager.getInstance().getConversation(type, peer);
            mMsgList = new ArrayList<>();
            failMsgMap = new ConcurrentHashMap<>();
        }

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            MessageEvent.getInstance().addObserver(this);
            // The adapter must exist before getMessage below, because its success callback calls
            // mAdapter.notifyDataSetChanged.
            mAdapter = mView.createAdapter(mMsgList);
            initOnlineGif();
            EventBus.getDefault().register(this);
            GroupEvent.getInstance().addObserver(this);
            getMessage(null);//初始化最后一屏聊天记录
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Matches each registration in onCreate, so that events stop reaching a destroyed
            // view.
            EventBus.getDefault().unregister(this);
            MessageEvent.getInstance().deleteObserver(this);
            GroupEvent.getInstance().deleteObserver(this);
        }

        @Subscribe
        public void onGroupPkEvent(Event.GoPk goPk) {
            // With the default EventBus thread mode this runs on whatever thread posted the event.
            goPk(goPk.pkId);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCloseEvent(Event.CloseTxChatActivity data) {
            mView.finish();
        }

        @Subscribe
        public void onQueryRedbag(final Event.QueryRedbag bean) {
            queryRedbag(bean);
        }

        @Subscribe
        public void onOptMessage(Event.OptImMessage msg) {
            // OPT_COPY only opens the menu. OPT_RESEND drops the failed entry first, because
            // sendMessage adds the message back to the list through the MessageEvent echo.
            switch (msg.opt) {
                case Event.OptImMessage.OPT_COPY:
                    mView.showOptMsgMenu(msg.tMsg);
                    break;

                case Event.OptImMessage.OPT_RESEND: {
                    mMsgList.remove(msg.tMsg);
                    mAdapter.notifyDataSetChanged();
                    sendMessage(msg.tMsg.getMessage());
                }
                break;
            }
        }

        /**
         * 获取在线礼物Url
         */
        private void initOnlineGif() {
            // The repository is observed only until its first update and is then detached; the
            // fetched value is not read here.
            repoOnlineGif = ImModel.getInstance().getOnLineGif();
            addObservable(repoOnlineGif, new Updatable() {
                @Override
                public void update() {
                    removeObservable(repoOnlineGif);
                }
            });
        }

        /**
         * A non-null repoQueryRedbag marks a request in flight, so a second tap before
         * updateQueryRedbag runs is ignored.
         */
        private void queryRedbag(final Event.QueryRedbag bean) {
            if (repoQueryRedbag == null) {
                mView.showProgress("进行中,请稍候...", true);
                repoQueryRedbag = RedbagModel.getInstance().queryRedbag(bean.id);
                addObservable(repoQueryRedbag, new Updatable() {
                    @Override
                    public void update() {
                        updateQueryRedbag(bean);
                    }
                });
            }
        }

        /**
         * Maps the recv code to a screen: 1 can be claimed, 4 is expired, 3 is already claimed,
         * and any other value cannot be claimed. For example, recv 3 gives a detail bundle with
         * isEverRecive true, the claimed amount and from set to "chat".
         */
        private void updateQueryRedbag(final Event.QueryRedbag bean) {
            repoQueryRedbag.get().ifSucceededSendTo(new Receiver<QueryRedbagBean>() {
                @Override
                public void accept(@NonNull QueryRedbagBean value) {
                    int recv = value.getRecv();
                    Bundle intent = new Bundle();
                    if (recv == 1) {//可以领取
                        intent.putString("from", "isSingleSelf");
                        intent.putString("ownerWords", bean.words);
                        intent.putString("creator_name", bean.nick);
                        intent.putString("creator_avatar", bean.author);
                        // A packet the user sent to themselves opens the detail screen directly;
                        // any other claimable packet opens the unpack screen with the numeric id.
                        if (bean.isSingleSelf) {//单拼无拼手气自行领取
                            intent.putString("from", "isSingleSelf");
                            mView.navRedbagDetail(intent);
                        } else {
                            intent.putString("owner_id", bean.creator);
                            // bean.id must be a decimal number, or Long.parseLong throws inside
                            // this receiver.
                            intent.putLong("redbag_id", Long.parseLong(bean.id));
                            mView.navRedbagUnpack(intent);
                        }
                        OwnerModel.getInstance().clearOwnerDataCache();
                    } else if (recv == 4) {
                        mView.onFail(AgeraException.msg("该红包已过期"));
                    } else {//不能领取
                        if (recv == 3) {//已领取
                            intent.putBoolean("isEverRecive", true);
                            intent.putString("amount", value.getResult().getAmount());
                        } else {
                            intent.putBoolean("isEverRecive", false);
                        }
                        intent.putString("from", "chat");
                        intent.putSerializable("detailList", (Serializable) value.getList());
                        intent.putString("ownerWords", bean.words);
                        intent.putString("owner_id", bean.creator);
                        mView.navRedbagDetail(intent);
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            // The repository is detached and the field cleared on success and on failure alike,
            // which lets the next queryRedbag start a new request.
            removeObservable(repoQueryRedbag);
            repoQueryRedbag = null;
            mView.hideProgress();
        }


        private void goPk(final long pk_id) {
            // Same in-flight guard as queryRedbag: repoGoPk is reset only in updateGoPk.
            if (repoGoPk == null) {
                mView.showProgress("查询中", true);
                repoGoPk = PkModel.getInstance().goPk(pk_id);
                addObservable(repoGoPk, new Updatable() {
                    @Override
                    public void update() {
                        updateGoPk();
                    }
                });
            }
        }

        /**
         * The checks are ordered, so status -3 wins over the pk flag, and status 2 with an empty
         * or null list counts as expired. After that, pk 1 joins the PK and pk 0 shows the result;
         * any other combination does nothing visible.
         */
        private void updateGoPk() {
            repoGoPk.get().ifSucceededSendTo(new Receiver<GoPkBean>() {
                @Override
                public void accept(@NonNull GoPkBean value) {
                    if (value.getStatus() == -3) {
                        mView.showNoPkDialog();
                    } else if (value.getStatus() == 2
                            && (value.getList() == null || value.getList().size() == 0)) {
                        mView.showMiddleToast("PK已过期");
                    } else if (value.getPk() == 1) {//可以进入PK
                        GoPkBean.GoPkItem item = value.getResult();
                        String creatorNick = item.getCreatorNn();
                        int partner_amount = (int) item.getAmount();
                        int owner_amount = (int) item.getCamount();
                        OwnerModel.getInstance().clearOwnerDataCache();
                        // The feedback message is sent before the PK screen opens; if sending
                        // fails, dealFeedbackMsg resends it.
                        final PkFeedbackMessage pkfbMsg = new PkFeedbackMessage(item);
                        sendMessage(pkfbMsg.getMessage());
                        mView.startPkGoActivity(partner_amount, owner_amount, creatorNick);
                    } else if (value.getPk() == 0) {//check结果
                        mView.navToPkResult(value);
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoGoPk);
            repoGoPk = null;
            mView.hideProgress();
        }

        /**
         * 查询pk
         */
        public void queryPks() {
            // Unlike goPk there is no in-flight guard: each call builds a new repository and
            // overwrites repoQueryPks, and the field is not cleared afterwards.
            mView.showProgress("查询中", true);
            repoQueryPks = PkModel.getInstance().queryPks();
            addObservable(repoQueryPks, new Updatable() {
                @Override
                public void update() {
                    updateQueryPks();
                }
            });
        }

        private void updateQueryPks() {
            // Progress is hidden before the Result is read, so it also closes when the request
            // fails.
            mView.hideProgress();
            repoQueryPks.get()
                    .ifSucceededSendTo(new Receiver<QueryPkBean>() {
                        @Override
                        public void accept(@NonNull QueryPkBean value) {
                            mView.startPkActivity(value);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoQueryPks);
        }

        /**
         * 发起单拼
         */
        public void sendPk(int pkTimes) {
            mView.showProgress("发起pk中", true);
            // pkTimes goes straight to the model; on success updateSendPk posts the created PK
            // into this conversation as a PkMessage.
            repoSendPk = PkModel.getInstance().sendPk(pkTimes);
            addObservable(repoSendPk, new Updatable() {
                @Override
                public void update() {
                    updateSendPk();
                }
            });
        }

        private void updateSendPk() {
            mView.hideProgress();
            final Result<SendPkBean> res = repoSendPk.get();
            res
                    .ifSucceededSendTo(new Receiver<SendPkBean>() {
                        @Override
                        public void accept(@NonNull SendPkBean value) {
                            PkMessage pkMsg =
                                    new PkMessage(value);
                            sendMessage(pkMsg.getMessage());
                        }
                    }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoSendPk);
        }


        /**
         * 发送消息
         */
        public void sendMessage(final TIMMessage msg) {
            // MessageFactory decides whether the message type is supported; if it returns null,
            // nothing is sent and nothing is shown.
            final TxMessage tMsg = MessageFactory.getMessage(msg);
            if (tMsg == null) return;
            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    // Posting null makes observers only redraw the list, so the item already shown
                    // can update its send state.
                    MessageEvent.getInstance().onNewMessage(null);
                    dealFeedbackMsg(msg);
                    if (mView != null) {
                        mView.onSendMessageFail(i, s);
                    }
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    MessageEvent.getInstance().onNewMessage(null);
                }
            });
            // The message goes into the list as soon as the send starts, before the SDK reports a
            // result; the callbacks above then only trigger redraws.
            MessageEvent.getInstance().onNewMessage(msg);
            // Any message that is not text hides the chat input view; the tMsg null check always
            // holds here because of the early return above.
            if (tMsg != null && !(tMsg instanceof TextMessage)) {
                mView.hideChatView();
            }
        }

        /**
         * Only PK and red-packet feedback messages are retried. Trace: failures one to three find
         * counts 0, 1 and 2 below 3, so the message is resent and the count rises; the fourth
         * failure finds 3 and drops the entry, leaving the failed item in the list.
         */
        private void dealFeedbackMsg(final TIMMessage msg) {
            if (mView == null) {
                return;
            }
            TxMessage tMsg = MessageFactory.getMessage(msg);
            if (tMsg == null) return;
            if (tMsg instanceof PkFeedbackMessage ||
                    tMsg instanceof RedbagFeedbackMessage) {//红包或PK反馈,发送失败重试3次
                if (!failMsgMap.containsKey(msg)) {
                    failMsgMap.put(msg, 0);
                }
                int failCount = failMsgMap.get(msg);
                if (failCount < 3) {
                    // The search runs from the newest item and matches by reference, removing the
                    // stale copy so the resend's echo does not duplicate it.
                    for (int i = mMsgList.size() - 1; i >= 0; i--) {
                        if (mMsgList.get(i).getMessage() == msg) {
                            mMsgList.remove(i);
                            break;
                        }
                    }
                    sendMessage(msg);
                    failMsgMap.put(msg, failCount + 1);
                } else {
                    failMsgMap.remove(msg);//重发失败，无效消息移除
                }
            }
        }

        /**
         * 获取消息接口
         */
        public void getMessage(@Nullable TIMMessage message) {
            // With a null anchor this loads the newest page; with a message it loads the page
            // before it. On error the list is left unchanged.
            conversation.getMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    showMessage(timMessages);
                }
            });
        }

        /**
         * 显示单条新消息
         */
        public synchronized void showMessage(TIMMessage message) {
            // A null message is the refresh signal from the send callbacks: nothing is added, only
            // redrawn.
            if (message == null) {
                mAdapter.notifyDataSetChanged();
            } else {
                TxMessage mMessage = MessageFactory.getMessage(message);
                if (mMessage == null) return;
                // setHasTime receives the previous message, or null for the first item, so the
                // adapter can decide whether to show a timestamp.
                if (mMsgList.size() == 0) {
                    mMessage.setHasTime(null);
                } else {
                    mMessage.setHasTime(mMsgList.get(mMsgList.size() - 1).getMessage());
                }
                mMsgList.add(mMessage);
                mAdapter.notifyDataSetChanged();
                // Only the user's own messages scroll the list to the bottom; incoming ones leave
                // the scroll position as it is.
                if (message.isSelf() && mView != null) {
                    mView.setListSelection(mAdapter.getCount() - 1);
                }
            }
        }

        /**
         * 向上翻页显示聊天记录
         */
        public void showMessage(List<TIMMessage> messages) {
            // Each message is inserted at index 0, so the SDK list must come newest first.
            // Example: [C, B, A] becomes A, B, C ahead of the old items. C and B are compared with
            // their older neighbours, while A, the oldest, is not given a neighbour.
            int newMsgNum = 0;
            for (int i = 0; i < messages.size(); ++i) {
                TxMessage mMessage = MessageFactory.getMessage(messages.get(i));
                if (mMessage == null) continue;
                ++newMsgNum;
                if (i != messages.size() - 1) {
                    mMessage.setHasTime(messages.get(i + 1));
                    mMsgList.add(0, mMessage);
                } else {
                    mMsgList.add(0, mMessage);
                }
            }
            mAdapter.notifyDataSetChanged();
            if (mView != null) {
                // newMsgNum counts only the messages that converted, so this index is the item
                // that was at the top before the page was added, and the view stays in place.
                mView.setListSelection(newMsgNum);
            }
        }


        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof MessageEvent) {
                // MessageEvent data is either a TIMMessage or null; messages from other
                // conversations are ignored by the peer and type check.
                TIMMessage message = (TIMMessage) data;
                if (message == null) {
                    showMessage(message);
                } else {
                    if (message.getConversation().getPeer().equals(conversation.getPeer()) &&
                            message.getConversation().getType() == conversation.getType()) {
                        showMessage(message);
                    }
                }
            } else if (observable instanceof GroupEvent) {
                // For DEL, data is compared with the peer as a group id; for UPDATE, data is cast
                // to TIMGroupCacheInfo. Any other data type for these commands would throw
                // ClassCastException.
                GroupEvent.NotifyCmd cmd = (GroupEvent.NotifyCmd) data;
                switch (cmd.type) {
                    case DEL:
                        if (conversation.getPeer().equals(cmd.data)) {
                            mView.finish();
                        }
                        break;
                    case UPDATE:
                        TIMGroupCacheInfo infoCache = (TIMGroupCacheInfo) cmd.data;
                        if (conversation.getPeer().equals(infoCache.getGroupInfo().getGroupId())) {
                            mView.setAppbarGroupName(infoCache.getGroupInfo().getGroupName());
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * 清除当前conversation未读消息
         */
        public void readMessages() {
            // Posts CODE_READ_MSG so the conversation list refreshes this entry's unread state.
            Event.ImEvent event = new Event.ImEvent(Event.ImEvent.CODE_READ_MSG);
            event.obj = conversation;
            EventBus.getDefault().post(event);
            conversation.setReadMessage();
        }

        /**
         * This is the live list the adapter uses, not a copy, so changes made by callers appear on
         * the next redraw.
         */
        public List<TxMessage> getMessageList() {
            return mMsgList;
        }

        public TIMConversation getConversation() {
            return conversation;
        }

        /**
         * Sends without a presenter and shows the message at once through MessageEvent the same
         * way, then forwards the result to an optional callback. It skips MessageFactory
         * filtering, feedback resends and hiding the view.
         */
        public static void sendMessage(String peer, TIMConversationType type, TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
            TIMConversation conversation = TIMManager.getInstance().getConversation(type, peer);
            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    MessageEvent.getInstance().onNewMessage(null);
                    if (callback != null) {
                        callback.onError(i, s);
                    }
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    MessageEvent.getInstance().onNewMessage(null);
                    if (callback != null) {
                        callback.onSuccess(timMessage);
                    }
                }
            });
            MessageEvent.getInstance().onNewMessage(msg);
        }


        /**
         * Same send with no caller callback; only the MessageEvent redraws follow.
         */
        public static void sendMessage(String peer, TIMConversationType type, TIMMessage msg) {
            sendMessage(peer, type, msg, null);
        }
    }
}
