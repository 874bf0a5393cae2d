/*
 * Observes MessageEvent and posts a system notification for each incoming message while no
 * activity is started. Messages sent by the user, null status updates, and group messages whose
 * stored option is ReceiveNotNotify are skipped. Group options come from the group list read in
 * init and from putGroupBlock; clear stops observing, empties them and cancels the notification.
 */
package com.jalnoren.txchat.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalnoren.txchat.activity.TxChatActivity;
import com.jalnoren.txchat.event.MessageEvent;
import com.jalnoren.txchat.message.MessageFactory;
import com.jalnoren.txchat.message.TxMessage;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 消息通知
 * While the app is in the background, each message received by the logged-in user shows a
 * notification that opens its chat, except the messages of groups set to ReceiveNotNotify.
 */
public class TxPushUtil implements Observer {

    private static final String CHANNEL_ID = "chat";
    /**
     * One fixed id, so each notification replaces the last and only the newest message is shown.
     */
    private static final int NOTIFY_ID = 0x7c;

    private static TxPushUtil instance = new TxPushUtil();

    // The receive option of each group, by group id.
    private final Map<String, TIMGroupReceiveMessageOpt> groupBlock = new HashMap<>();

    private TxPushUtil() {
    }

    public static TxPushUtil getInstance() {
        return instance;
    }

    /**
     * Starts notifying and reads the receive option of each of the user's groups.
     */
    public void init() {
        // Observing starts before the list arrives; until then no group has an option, and its
        // messages notify.
        MessageEvent.getInstance().addObserver(this);
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupCacheInfo>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMGroupCacheInfo> list) {
                for (TIMGroupCacheInfo info : list) {
                    // Entries are keyed by group id, so a later read or putGroupBlock call
                    // replaces the earlier option.
                    putGroupBlock(info.getGroupInfo().getGroupId(), info.getSelfInfo().getRecvOpt());
                }
            }
        });
    }

    public void clear() {
        MessageEvent.getInstance().deleteObserver(this);
        synchronized (groupBlock) {
            groupBlock.clear();
        }
        getManager().cancel(NOTIFY_ID);
    }

    public void putGroupBlock(String groupId, TIMGroupReceiveMessageOpt opt) {
        synchronized (groupBlock) {
            groupBlock.put(groupId, opt);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        TIMMessage msg = (TIMMessage) data;
        // Foreground means at least one activity is started, so notifications appear only once
        // every activity has stopped.
        if (msg == null || msg.isSelf() || Foreground.get().isForeground()) {
            return;
        }
        TIMConversation conversation = msg.getConversation();
        synchronized (groupBlock) {
            // Only group chats are filtered; a group with no entry gives null, which is not
            // ReceiveNotNotify, so it notifies.
            if (conversation.getType() == TIMConversationType.Group
                    && groupBlock.get(conversation.getPeer()) == TIMGroupReceiveMessageOpt.ReceiveNotNotify) {
                return;
            }
        }
        TxMessage tMsg = MessageFactory.getMessage(msg);
        if (tMsg == null) {
            return;
        }
        Context context = AlaApplication.getInstance();
        Intent intent = new Intent(context, TxChatActivity.class);
        intent.putExtra("identify", conversation.getPeer());
        intent.putExtra("type", conversation.getType());
        // The context is the application, not an activity, so starting an activity needs a new
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent and replace its extras,
        // so the notification opens the chat of the newest message; recent Android versions
        // require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(tMsg.getSummary())
                .setTicker(tMsg.getSummary())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Channels exist from API 26; creating one with an existing id does not add a second
        // channel, so doing it per message is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            getManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        getManager().notify(NOTIFY_ID, builder.build());
    }

    private NotificationManager getManager() {
        return (NotificationManager) AlaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
