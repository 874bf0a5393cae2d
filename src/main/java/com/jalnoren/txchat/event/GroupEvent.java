package com.jalnoren.txchat.event;

import com.jalnoren.txchat.model.TxGroupInfo;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 群组通知事件
 * Watches the group tips messages (members joined, removed or quit, group renamed). After each one
 * TxGroupInfo reads the user's groups again, and then the observers get a NotifyCmd: UPDATE with
 * the TIMGroupCacheInfo of the group, DEL with the group id when the user is no longer in it, or
 * REFRESH with the whole list after a full load.
 */
public class GroupEvent extends Observable implements TIMMessageListener {

    public enum NotifyType {
        REFRESH,
        UPDATE,
        DEL
    }

    /**
     * data depends on type: a List of TIMGroupCacheInfo for REFRESH, one TIMGroupCacheInfo for
     * UPDATE, or the group id String for DEL.
     */
    public static class NotifyCmd {
        public final NotifyType type;
        public final Object data;

        NotifyCmd(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Made when the class loads, so getInstance needs no lock.
     */
    private static GroupEvent instance = new GroupEvent();

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        return instance;
    }

    /**
     * Called before each IM login; the listener is taken off first so it is never added twice.
     */
    public void init() {
        TIMManager.getInstance().removeMessageListener(this);
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * Returns false so that MessageEvent still gets the tips messages and shows them in the chat.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage msg : list) {
            // Only element 0 decides. A message with no elements is skipped before getElement(0)
            // is reached.
            if (msg.getElementCount() > 0 && msg.getElement(0).getType() == TIMElemType.GroupTips) {
                // Each tips message reads the whole group list again, so a batch with three tips
                // starts three loads.
                TxGroupInfo.getInstance().load(msg.getConversation().getPeer());
            }
        }
        return false;
    }

    /**
     * groupId is the group that changed, or null after a full load.
     */
    public void onGroupsLoaded(String groupId, List<TIMGroupCacheInfo> list) {
        if (groupId == null) {
            // A full load carries no single group, so observers get the whole list.
            notify(NotifyType.REFRESH, list);
            return;
        }
        for (TIMGroupCacheInfo info : list) {
            if (info.getGroupInfo().getGroupId().equals(groupId)) {
                notify(NotifyType.UPDATE, info);
                return;
            }
        }
        // The group is absent from the fresh list, so the user is no longer in it.
        notify(NotifyType.DEL, groupId);
    }

    private void notify(NotifyType type, Object data) {
        // Without setChanged, notifyObservers tells no one.
        setChanged();
        notifyObservers(new NotifyCmd(type, data));
    }
}
