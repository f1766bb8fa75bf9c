/*
 * Debounces taps using one static record of the last accepted view id and time, shared by every
 * caller. A tap on a different view always passes and replaces the record. A blocked tap leaves
 * the time unchanged, so the 1000 ms window runs from the last accepted tap.
 */
package com.obteria.macyandlarry.util;

import android.view.View;

/**
 * 防止重复点击
 */
public class ClickUtil {

    /** 两次点击的最小间隔 */
    private static final long MIN_INTERVAL_MS = 1000;

    private static long lastClickTime;
    private static int lastViewId;

    /** 同一个 View 在间隔内再次点击时返回 true */
    public static boolean isRepeatClick(View view) {
        long now = System.currentTimeMillis();
        if (view.getId() == lastViewId && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        lastViewId = view.getId();
        return false;
    }
}
