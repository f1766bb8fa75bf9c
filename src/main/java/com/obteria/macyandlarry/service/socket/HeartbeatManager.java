/*
 * Keeps the socket alive with a repeating wake-up alarm that fires HeartbeatReceiver every
 * INTERVAL. Each firing sends the heartbeat frame if the client is open, and otherwise asks
 * ConnectionManager to reconnect. startHeartbeat and cancelHeartbeat reach the same alarm because
 * both build an identical PendingIntent. The singleton keeps no state of its own.
 */
package com.obteria.macyandlarry.service.socket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.obteria.macyandlarry.service.ListenterClient;
import com.obteria.macyandlarry.util.WriteLogToFile;

/**
 * 心跳: 连接建立后每分钟由定时器发送 {"type":"heartbeat"}, 服务器原样回复; 断开时取消
 */
public class HeartbeatManager {
    /**
     * 60 000 ms; the first beat comes one interval after startHeartbeat.
     */
    private static final int INTERVAL = 60 * 1000;
    private static final String HEARTBEAT = "{\"type\":\"heartbeat\"}";
    private static HeartbeatManager instance = new HeartbeatManager();

    private HeartbeatManager() {
    }

    public static HeartbeatManager getInstance() {
        return instance;
    }

    private PendingIntent heartbeatIntent(Context context) {
        // The same request code and target give an equal PendingIntent on each call, which cancel
        // needs in order to find the alarm that startHeartbeat set.
        return PendingIntent.getBroadcast(context, 2, new Intent(context, HeartbeatReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void startHeartbeat(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // setRepeating replaces an earlier alarm with an equal PendingIntent, so calling start
        // twice does not double the beats.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
                INTERVAL, heartbeatIntent(context));
    }

    public void cancelHeartbeat(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(heartbeatIntent(context));
    }

    /**
     * 连接已断开时不再发送, 改为重连
     */
    public void sendHeartbeat(Context context) {
        ListenterClient client = ConnectionManager.getInstance().getSocketClient();
        try {
            if (client != null && client.isOpen()) {
                client.send(HEARTBEAT);
                return;
            }
        } catch (Exception e) {
            WriteLogToFile.saveLogToFile("发送心跳失败:" + e);
        }
        // Reached when the client is null or closed, or when send threw; a successful send returns
        // early.
        ConnectionManager.getInstance().reconnect(context);
    }

    public static class HeartbeatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getInstance().sendHeartbeat(context.getApplicationContext());
        }
    }
}
