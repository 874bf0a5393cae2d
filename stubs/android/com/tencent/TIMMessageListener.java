// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    /**
     * Gets the messages just received by the logged-in user. Returning true claims them, and the
     * listeners added after this one are not called.
     */
    boolean onNewMessages(List<TIMMessage> messages);
}
