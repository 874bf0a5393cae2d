/*
 * Reports whether the network is connected by asking NetUtil.isConnected with the given context.
 */
package com.jalnoren.mychat.utils;

import android.content.Context;

import com.zenbeno.util.NetUtil;

public class CommonUtils {

    /**
     * 检测网络是否可用
     */
    public static boolean isNetWorkConnected(Context context) {
        return NetUtil.isConnected(context);
    }
}
