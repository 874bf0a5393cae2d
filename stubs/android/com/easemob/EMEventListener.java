// Stand-in for the Easemob chat SDK (com.easemob), written from this app's calls; keeps its server's state in this process.
package com.easemob;

/**
 * Told of chat events on the main thread; registered with EMChatManager.registerEventListener.
 */
public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
