package com.obteria.macyandlarry.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class SystemUtil {

    /** 有应用能处理这个 Intent */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
