/*
 * Thin wrappers over android.util.Log that supply the default tag and pass messages through
 * String.valueOf, so a null message logs as "null" instead of making Log throw.
 */
package com.obteria.macyandlarry.util;

import android.util.Log;

/**
 * 日志工具, 没有tag的方法使用默认tag
 */
public class LogUtil {

    private static final String TAG = "uxin";

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Accepts any object and logs its string form.
     */
    public static void i(Object msg) {
        i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(Throwable tr) {
        // Logs the stack trace along with the throwable's message; tr must not be null.
        Log.e(TAG, String.valueOf(tr.getMessage()), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
