/*
 * Static helpers for broadcasts that stay inside this app. Registration adds the not-exported flag
 * where the platform has it, and sending pins the intent to the app's own package.
 */
package com.obteria.macyandlarry.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 应用内广播: 发出的广播只送到本应用, 接收者只收本应用的广播
 */
public class BroadCastUtil {

    /** 用 context.registerReceiver 注册, 由同一 context 的 unregisterReceiver 注销 */
    public static void registerBroadCast(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts from reaching
        // the receiver; older versions register without a flag.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void sendBroadInApp(Context context, Intent intent) {
        // Setting the package limits delivery to this app's receivers, and it modifies the
        // caller's intent object.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
