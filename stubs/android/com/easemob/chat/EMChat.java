// Stand-in for the Easemob chat SDK (com.easemob), written from this app's calls; keeps its server's state in this process.
package com.easemob.chat;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
