package com.obteria.macyandlarry.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 已安装版本的信息
 */
public class UpdateUtil {

    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /** versionName, 取不到时为 "" */
    public static String getVersionName(Context context) {
        try {
            String versionName = packageInfo(context).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** versionCode, 取不到时为 0 */
    public static int getCurSetupVersionId(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
