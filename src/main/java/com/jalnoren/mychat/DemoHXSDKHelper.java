package com.jalnoren.mychat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * The app's entry to the Easemob chat SDK: login state and logout.
 */
public class DemoHXSDKHelper {

    /**
     * There is a single instance, created when the class loads.
     */
    private static final DemoHXSDKHelper INSTANCE = new DemoHXSDKHelper();

    public static DemoHXSDKHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Logged in means the chat SDK has a current user.
     */
    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public void logout(EMCallBack callBack) {
        EMChatManager.getInstance().logout(callBack);
    }
}
