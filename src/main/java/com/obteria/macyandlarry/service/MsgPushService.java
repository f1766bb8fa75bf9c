/*
 * A started, unbound service that keeps the push connection up while a user is signed in. onCreate
 * begins watching network changes. Each start command stops the service when there is no user;
 * otherwise it asks ConnectionManager to start its monitor thread unless the socket is already
 * open. onDestroy undoes this: it stops the watcher, cancels the reconnect and heartbeat alarms,
 * then closes the socket. The nested receiver handles the reconnect alarm.
 */
package com.obteria.macyandlarry.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obteria.macyandlarry.service.socket.ConnectWatcher;
import com.obteria.macyandlarry.service.socket.ConnectionManager;
import com.obteria.macyandlarry.service.socket.HeartbeatManager;
import com.obteria.macyandlarry.util.ProcessUtil;

/**
 * 消息推送服务: 登录后启动, 保持长连接; 退出登录时停止
 */
public class MsgPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectWatcher.getInstance().start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ProcessUtil.getUser(this) == null) {
            stopSelf();
            // NOT_STICKY stops the system from recreating a service that has no user to connect
            // for.
            return START_NOT_STICKY;
        }
        ListenterClient client = ConnectionManager.getInstance().getSocketClient();
        // 已连接时不重建连接
        if (client == null || !client.isOpen()) {
            ConnectionManager.getInstance().startMonitorThread(getApplicationContext());
        }
        // STICKY asks the system to recreate the service after it is killed, so onStartCommand
        // runs again and restores the connection.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        final Context context = getApplicationContext();
        ConnectWatcher.getInstance().stop(context);
        ConnectionManager.getInstance().cancelReconnectAlarm(context);
        HeartbeatManager.getInstance().cancelHeartbeat(context);
        // Closing is handed to a new thread so onDestroy, which runs on the main thread, does not
        // wait for it.
        new Thread() {
            @Override
            public void run() {
                ConnectionManager.getInstance().closeSocket(context);
            }
        }.start();
        super.onDestroy();
    }

    /**
     * 重连定时器的接收者: 已登录时建立连接, 否则取消定时器
     */
    public static class JianLiLianJieRTCReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no signed-in user the alarm cancels itself, so it stops firing after sign-out.
            if (ProcessUtil.getUser(context) == null) {
                ConnectionManager.getInstance().cancelReconnectAlarm(context);
            } else {
                ConnectionManager.getInstance().startConnectThread(context.getApplicationContext());
            }
        }
    }
}
