/*
 * Singleton that reacts to connection changes. onConnected records the time, cancels the reconnect
 * alarm, zeroes the retry count and starts the heartbeat. onDisconnected logs how long the
 * connection lasted and resets the mark. Both methods lock on the instance.
 */
package com.obteria.macyandlarry.service.socket;

import android.content.Context;

import com.obteria.macyandlarry.util.WriteLogToFile;

/**
 * 连接状态记录: 建立成功时取消重连定时器、重置重连次数并开始心跳; 断开时记下本次连接的时长
 */
public class RtcManager {
    private static RtcManager instance = new RtcManager();
    private long connectedAt;

    private RtcManager() {
    }

    public static RtcManager getInstance() {
        return instance;
    }

    public synchronized void onConnected(Context context) {
        connectedAt = System.currentTimeMillis();
        ConnectionManager.getInstance().cancelReconnectAlarm(context);
        ConnectionManager.getInstance().setRetryCount(0);
        HeartbeatManager.getInstance().startHeartbeat(context);
    }

    public synchronized void onDisconnected(Context context) {
        // 0 means no connection is recorded, so a repeated disconnect logs nothing. For example,
        // 90 500 ms after connecting it logs 90 seconds, because of integer division.
        if (connectedAt > 0) {
            WriteLogToFile.saveLogToFile("长连接持续:" + (System.currentTimeMillis() - connectedAt) / 1000 + "秒");
            connectedAt = 0;
        }
    }
}
