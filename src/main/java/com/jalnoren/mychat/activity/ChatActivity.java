/*
 * Runs one chat screen over the Easemob chat SDK. initDatas reads the intent to choose the other
 * side and the title, opens the conversation and builds the adapter over messages; refreshMessages
 * then copies all of the conversation's messages into that list. SDK events are heard only between
 * onResume and onPause. A new message for this chat, like a successful send, leads back to
 * refreshMessages on the UI thread. Sending builds a text message that carries the user's nick and
 * avatar and is addressed to toChatUsername.
 */
package com.jalnoren.mychat.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jalnoren.R;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.jalnoren.mychat.utils.SmileUtils;
import com.jalnoren.mychat.utils.UserUtils;
import com.zenbeno.model.bean.ImContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面: one conversation of the chat server, with a user ("userId", his chat user name) or,
 * when "chatType" is 2, with a group ("groupId"). Shows its messages, sends the typed text and adds
 * the messages that arrive while it is open. "strangeName" titles a chat with one who is no contact.
 */
public class ChatActivity extends BaseActivity implements EMEventListener {

    /**
     * Values of the "chatType" extra; any value other than 2 is handled as a one-to-one chat.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    private int chatType;
    /**
     * The other side's chat user name, or the group id in a group chat; it is also the key of the
     * conversation.
     */
    private String toChatUsername;
    private EMConversation conversation;
    /**
     * Backing list of the adapter, refilled in place by refreshMessages so the adapter keeps the
     * same list.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private ArrayAdapter<EMMessage> adapter;
    private ListView listView;
    private EditText etMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        listView = (ListView) findViewById(R.id.list);
        etMessage = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etMessage.getText().toString();
                // A text made only of spaces is not sent, but a text that passes is sent as typed,
                // spaces included.
                if (!TextUtils.isEmpty(content.trim())) {
                    sendText(content);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        TextView title = (TextView) findViewById(R.id.name);
        if (chatType == CHATTYPE_GROUP) {
            toChatUsername = getIntent().getStringExtra("groupId");
            // A group that is not known locally is titled by its id.
            EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
            title.setText(group != null ? group.getGroupName() : toChatUsername);
        } else {
            toChatUsername = getIntent().getStringExtra("userId");
            ImContactBean user = UserUtils.getUserInfo(toChatUsername);
            String strangeName = getIntent().getStringExtra("strangeName");
            // The title is the contact name if there is one, then the "strangeName" extra, then
            // the chat user name.
            if (user != null) {
                title.setText(user.getName());
            } else {
                title.setText(strangeName != null ? strangeName : toChatUsername);
            }
        }
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        adapter = new ArrayAdapter<EMMessage>(this, R.layout.row_chat_message, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                            .inflate(R.layout.row_chat_message, parent, false);
                }
                EMMessage message = getItem(position);
                TextView tvName = (TextView) convertView.findViewById(R.id.tv_userid);
                TextView tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                // Own messages show the own nick; received messages show their "un" attribute, or
                // the sender's name when it is missing.
                if (message.direct == EMMessage.Direct.SEND) {
                    tvName.setText(OwnerDao.getInstance().getNickName());
                } else {
                    tvName.setText(message.getStringAttribute("un", message.getFrom()));
                }
                // Bodies that are not text show as empty text.
                String text = message.getBody() instanceof TextMessageBody
                        ? ((TextMessageBody) message.getBody()).getMessage() : "";
                tvContent.setText(SmileUtils.getSmiledText(getContext(), text), TextView.BufferType.SPANNABLE);
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // Needs both conversation and adapter, so it runs only after both are set above.
        refreshMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are heard only while the screen is resumed; the refresh that follows picks up
        // messages that arrived while it was paused.
        EMChatManager.getInstance().registerEventListener(this);
        refreshMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    /**
     * A message that arrives for this conversation is shown at once and counts as read.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
            EMMessage message = (EMMessage) event.getData();
            // Group messages are addressed to the group, so their recipient names the
            // conversation; one-to-one messages are matched on the sender.
            String from = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo()
                    : message.getFrom();
            if (toChatUsername.equals(from)) {
                // The list and the adapter are changed on the UI thread, whatever thread delivers
                // the event.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshMessages();
                    }
                });
            }
        }
    }

    /**
     * Shows the conversation's messages and marks them read.
     */
    private void refreshMessages() {
        // The unread count is zeroed first, so opening or refreshing the screen marks everything
        // as read.
        conversation.resetUnreadMsgCount();
        messages.clear();
        messages.addAll(conversation.getAllMessages());
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message, which is the last in the list.
        listView.setSelection(messages.size() - 1);
    }

    /**
     * Sends the text with the sender's nick and avatar thumbnail as the attributes "un" and
     * "avatar", as the app's other messages carry them.
     */
    private void sendText(String content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setAttribute("un", OwnerDao.getInstance().getNickName());
        message.setAttribute("avatar", OwnerDao.getInstance().getAvadarThumb());
        message.addBody(new TextMessageBody(content));
        // Sets the recipient: the user name, or the group id for a group message.
        message.setReceipt(toChatUsername);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The list is refreshed only once the send succeeds, so the sent message then
                // appears from the conversation's data.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshMessages();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A failed send only shows a toast; the input has already been cleared
                        // below.
                        Toast.makeText(ChatActivity.this, "send msg failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Cleared at once, before the send completes.
        etMessage.setText("");
    }
}
