package com.obteria.macyandlarry.util;

import android.content.Context;

import com.google.gson.Gson;
import com.obteria.macyandlarry.entity.User;

/**
 * 当前登录用户及消息同步时间的保存; 未登录时 getUser 返回 null
 */
public class ProcessUtil {

    private static final String KEY_USER = "current_user";
    private static final String KEY_PUBLIC_TIME = "public_message_sync_at";
    private static final String KEY_P2P_TIME = "p2p_message_sync_at";
    private static final String KEY_GROUP_TIME = "group_message_sync_at";
    private static final String KEY_SCHOOL_NO_TIME = "school_no_msg_sync_at";
    private static final String KEY_SEND_RECORD_TIME = "send_record_sync_at";

    /** 上次读出的用户及其保存的JSON; 保存的内容变化时重新读取 */
    private static User user;
    private static String userJson;

    public static synchronized User getUser(Context context) {
        String json = PreferencesUtils.getString(context, KEY_USER);
        if (json == null) {
            user = null;
        } else if (!json.equals(userJson)) {
            user = new Gson().fromJson(json, User.class);
        }
        userJson = json;
        return user;
    }

    /** 保存当前用户; user 为 null 时清除(退出登录) */
    public static synchronized void updateUser(Context context, User newUser) {
        user = newUser;
        userJson = newUser == null ? null : new Gson().toJson(newUser);
        PreferencesUtils.putString(context, KEY_USER, userJson);
    }

    public static void updateSubject(Context context, String subject) {
        User current = getUser(context);
        if (current != null) {
            current.setSubject(subject);
            updateUser(context, current);
        }
    }

    public static void updateNotifyBuy(Context context, boolean notifyBuy) {
        User current = getUser(context);
        if (current != null) {
            current.setNotifyBuy(notifyBuy);
            updateUser(context, current);
        }
    }

    public static void updatePublicTime(Context context, String time) {
        PreferencesUtils.putString(context, KEY_PUBLIC_TIME, time);
    }

    public static void updateP2PTime(Context context, String time) {
        PreferencesUtils.putString(context, KEY_P2P_TIME, time);
    }

    public static String getP2PTime(Context context) {
        return PreferencesUtils.getString(context, KEY_P2P_TIME, "");
    }

    public static void updateGroupTime(Context context, String time) {
        PreferencesUtils.putString(context, KEY_GROUP_TIME, time);
    }

    public static String getGroupTime(Context context) {
        return PreferencesUtils.getString(context, KEY_GROUP_TIME, "");
    }

    public static void updateSchoolNoTime(Context context, String time) {
        PreferencesUtils.putString(context, KEY_SCHOOL_NO_TIME, time);
    }

    public static String getSchoolNoTime(Context context) {
        return PreferencesUtils.getString(context, KEY_SCHOOL_NO_TIME, "");
    }

    public static void updateSendRecordTime(Context context, String time) {
        PreferencesUtils.putString(context, KEY_SEND_RECORD_TIME, time);
    }
}
