/*
 * Sets the launcher icon badge count by broadcasting the badge-update action. The broadcast
 * carries the count plus the package and class name of the app's launch activity.
 */
package com.valrivel.common.shortcutBadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：发送启动器通用的角标广播
 */
public class ShortcutBadger {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void applyCount(Context context, int badgeCount) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity there is no icon to badge, so nothing is sent.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        ComponentName component = launchIntent.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
