/*
 * A WebSocket client that, once open, sends an auth frame built by ConnectionManager and tells
 * RtcManager it is connected. Each non-heartbeat text frame is parsed and queued on one shared
 * background thread. There handleFrame picks a sync class by the frame's type and runs sync, save
 * and notifyUser in that order. On close it asks ConnectionManager to reconnect unless the close
 * was marked manual. Every successful open clears that flag again.
 */
package com.obteria.macyandlarry.service;

import android.content.Context;

import com.obteria.macyandlarry.business.sync.BaseSync;
import com.obteria.macyandlarry.business.sync.MessageGroupSync;
import com.obteria.macyandlarry.business.sync.SchoolMessageSync;
import com.obteria.macyandlarry.business.sync.SignStatusSync;
import com.obteria.macyandlarry.service.socket.ConnectionManager;
import com.obteria.macyandlarry.service.socket.RtcManager;
import com.obteria.macyandlarry.util.WriteLogToFile;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * 长连接客户端: 建立后发送登录帧; 收到的帧说明哪类消息有更新, 交给对应的同步类去拉取
 */
public class ListenterClient extends WebSocketClient {
    //同步逐个在后台线程执行, 不阻塞收帧
    private static final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

    /**
     * Application context, passed to the auth builder, RtcManager and the sync classes. It is null
     * until setContext runs, so set it before connecting.
     */
    private Context context;
    //手动关闭的连接断开后不重连
    private boolean manualClose;

    public ListenterClient(URI serverUri, Draft draft, int connectTimeout) {
        // null sends no extra HTTP headers with the handshake.
        super(serverUri, draft, null, connectTimeout);
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setManualClose(boolean manualClose) {
        this.manualClose = manualClose;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        WriteLogToFile.saveLogToFile("长连接建立成功:" + this);
        // 建立成功后, 之后的断开都要重连
        manualClose = false;
        // RtcManager.onConnected then cancels the reconnect alarm, resets the retry count and
        // starts the heartbeat alarm.
        send(ConnectionManager.getInstance().buildAuthMessage(context));
        RtcManager.getInstance().onConnected(context);
    }

    @Override
    public void onMessage(String message) {
        WriteLogToFile.saveLogToFile("收到推送:" + message);
        try {
            // A frame that is not valid JSON is printed in the catch and dropped.
            final JSONObject frame = new JSONObject(message);
            // Heartbeat replies only show the link is alive and trigger no sync.
            if ("heartbeat".equals(frame.optString("type"))) {
                return;
            }
            // The single-thread executor handles frames one at a time in arrival order. A slow
            // sync delays later frames but not the socket's receiving.
            syncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    handleFrame(context, frame);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 402 签收状态, 17 学校号消息, 其余按类型拉取消息组
     */
    static void handleFrame(Context context, JSONObject frame) {
        // Package-visible and static so WorkIntentService can replay synthetic frames. A missing
        // or non-numeric type reads as 0 and so falls to MessageGroupSync.
        int type = frame.optInt("type");
        BaseSync sync;
        if (type == 402) {
            sync = new SignStatusSync(context, frame);
        } else if (type == 17) {
            sync = new SchoolMessageSync(context, frame);
        } else {
            sync = new MessageGroupSync(context, frame);
        }
        try {
            // The && chain stops at the first false: false from sync skips save, and false from
            // save skips notifyUser.
            if (sync.sync() && sync.save()) {
                sync.notifyUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
            WriteLogToFile.saveLogToFile("同步失败 type:" + type + " " + e);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        WriteLogToFile.saveLogToFile("长连接断开 code:" + code + " reason:" + reason + " manualClose:" + manualClose);
        // After a manual close the flag stays true, so later closes of this object also skip
        // reconnecting until onOpen resets it.
        if (!manualClose) {
            ConnectionManager.getInstance().reconnect(context);
        }
    }

    @Override
    public void onError(Exception ex) {
        // Only logs; this method starts no reconnect itself.
        WriteLogToFile.saveLogToFile("长连接出错:" + ex);
    }
}
