/*
 * Keeps a process-wide list of live activities so that all of them can be closed at once, and
 * carries out logout. BaseActivity adds each screen in onCreate and removes it in onDestroy.
 * logout and handleAuthFailure use that list to finish every registered screen, then start the
 * login screen in a new task. Only the creation of the singleton is locked; push, remove and
 * finishAll take no lock of their own.
 */
package com.obteria.macyandlarry.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obteria.macyandlarry.activity.LoginActivity;
import com.obteria.macyandlarry.api2.UserApi;
import com.obteria.macyandlarry.business.session.UserSessionManager;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的界面栈; 退出登录时关闭全部界面并回到登录界面
 */
public class ActivityStackManager {

    private static ActivityStackManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * Synchronized so that two threads arriving together cannot each create their own instance.
     */
    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // A copy of the list is iterated, so a removal from the list during finishing cannot
        // disturb the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Cleared at once so that screens whose onDestroy has not run yet no longer count as open.
        activities.clear();
    }

    /** 通知服务器退出, 清除当前用户及其会话缓存, 关闭所有界面, 打开登录界面 */
    public void logout(Context context) {
        // The server is told only when a user is stored. The null listeners mean its answer and
        // any error are ignored.
        if (ProcessUtil.getUser(context) != null) {
            UserApi.logout(context, null, null);
        }
        new UserSessionManager(context).clearSession();
        ProcessUtil.updateUser(context, null);
        context.stopService(new Intent(context, MsgPushService.class));
        finishAll();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TASK empties the task, so
        // back cannot return to screens from the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** 登录凭证失效: 提示后重新登录 */
    public void handleAuthFailure(Context context) {
        // Uses the application context because logout finishes the activity that may have been
        // passed in.
        Toast.makeText(context.getApplicationContext(), "登录信息已失效, 请重新登录", Toast.LENGTH_SHORT).show();
        logout(context);
    }
}
