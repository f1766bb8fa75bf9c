/*
 * Process-wide singleton that registers one connectivity receiver while the push service runs. It
 * forwards every network change to ConnectionManager.onNetworkBroadcast. start and stop are
 * synchronized and return early when already in that state, so repeated calls register or
 * unregister at most once. lastConnectTime is set from outside and only appears in the change log.
 */
package com.obteria.macyandlarry.service.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obteria.macyandlarry.util.BroadCastUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

/**
 * 网络变化监听: 推送服务运行期间把网络广播交给 ConnectionManager; 记录最近一次建连接的时间
 */
public class ConnectWatcher {
    private static ConnectWatcher instance = new ConnectWatcher();
    private BroadcastReceiver receiver;
    /**
     * Stays 0 until setLastConnectTime is called.
     */
    private long lastConnectTime;

    private ConnectWatcher() {
    }

    public static ConnectWatcher getInstance() {
        return instance;
    }

    public void setLastConnectTime(long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

    public synchronized void start(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WriteLogToFile.saveLogToFile("网络变化, 上次建连接时间:" + lastConnectTime);
                ConnectionManager.getInstance().onNetworkBroadcast(context);
            }
        };
        // Registered on the application context because stop unregisters from the application
        // context, and a receiver must be unregistered from the context it was registered with.
        BroadCastUtil.registerBroadCast(context.getApplicationContext(), receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stop(Context context) {
        if (receiver != null) {
            // Clearing the field lets a later start register again.
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
