// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * A message: its elements in the order added, and what sending gave it (sender, conversation,
 * time in seconds, status). Each user's conversation holds its own copy, so isSelf and
 * getConversation answer for the user whose conversation it is in.
 */
public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private TIMMessageOfflinePushSettings offlinePushSettings;
    String sender;
    TIMConversation conversation;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    long time = System.currentTimeMillis() / 1000;
    boolean self = true;

    public TIMMessage() {
    }

    /** The copy that the server puts into the conversation of one receiver. */
    TIMMessage(TIMMessage sent, TIMConversation conversation) {
        elements.addAll(sent.elements);
        offlinePushSettings = sent.offlinePushSettings;
        sender = sent.sender;
        time = sent.time;
        status = TIMMessageStatus.SendSucc;
        this.conversation = conversation;
        self = sender.equals(conversation.owner);
    }

    public void addElement(TIMElem elem) {
        elements.add(elem);
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public long timestamp() {
        return time;
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMMessageStatus status() {
        return status;
    }
}
