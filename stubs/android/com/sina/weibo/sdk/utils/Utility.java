// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written from this app's calls: it accepts the share request and keeps it; no Weibo app here.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /**
     * A new unique id, 32 hex digits.
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
