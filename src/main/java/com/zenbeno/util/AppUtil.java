/*
 * Opens another installed app's launch screen by package name, or toasts the given message when
 * that package has no launch intent.
 */
package com.zenbeno.util;

import android.content.Context;
import android.content.Intent;

/**
 * 应用相关
 */
public class AppUtil {

    /**
     * 打开其他应用的启动页, 没有安装时提示notInstalledMsg
     */
    public static void startOtherApp(Context context, String packageName, String notInstalledMsg) {
        // Null both for a package that isn't installed and for one without a launcher activity, so
        // both show the message.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            T.showShort(context, notInstalledMsg);
            return;
        }
        context.startActivity(intent);
    }

}
