/*
 * Returns a device id, preferring the system ANDROID_ID. Otherwise it uses a dash-free random UUID
 * stored in preferences, so the fallback id stays the same across calls until that preference is
 * cleared.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtil {

    private static final String KEY_DEVICE_ID = "device_identifier";

    /** ANDROID_ID; 取不到时用第一次生成并保存的 UUID */
    public static String getId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = PreferencesUtils.getString(context, KEY_DEVICE_ID);
        // A new UUID is generated and saved only when nothing is stored yet.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtils.putString(context, KEY_DEVICE_ID, id);
        }
        return id;
    }
}
