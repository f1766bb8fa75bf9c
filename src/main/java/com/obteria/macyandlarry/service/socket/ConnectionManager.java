/*
 * Keeps one shared websocket client for the push service and drives its connect, close and retry
 * cycle. startMonitorThread stops the previous monitor thread, then on a new thread closes the
 * current client and calls startConnectThread. That method skips the attempt while a connect
 * thread started less than 15 seconds ago, and otherwise starts a thread running connectSocket.
 * connectSocket arms a repeating reconnect alarm, builds the client and connects it, then
 * increments retryCount, which getReconnectDelay turns into the alarm interval. The singleton's
 * fields (client, both threads, retryCount) are shared by all these threads and by the broadcast
 * handlers that reset the count and re-arm the alarm.
 */
package com.obteria.macyandlarry.service.socket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.service.ListenterClient;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.service.WorkIntentService;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.NetState;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UpdateUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

import java.net.URI;
import java.util.Date;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONObject;

/**
 * Socket连接管理类   用来管理socket的连接，断线重连、每次连接时的逻辑
 *
 */

public class ConnectionManager {
       private ConnectionManager(){}
    private static ConnectionManager instance = new ConnectionManager();
    public static ConnectionManager getInstance() {
        return instance;
    }
    private ListenterClient socketClient = null;
    private Thread monitorThread = null;
    private Thread connectThread = null;
    private String statusMessage;
    private int retryCount = 0;

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void init(Context mContext) {

    }

    /**
     * 设置spsocket开启时间
     */
    public void setReconnectAlarm(Context con, int Tm) {
        try {
            LogUtil.i("设置定时器时间间隔:" + Tm);
          // Request code 1 and the receiver class must match cancelReconnectAlarm, or the cancel
          // there would not find this alarm. Because the PendingIntent is the same each time,
          // setRepeating replaces any alarm already set instead of adding another.
          PendingIntent sender = PendingIntent.getBroadcast(con, 1, new Intent(con, MsgPushService.JianLiLianJieRTCReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + (long) Tm,
                    (long) Tm, sender);
            WriteLogToFile.saveLogToFile("设置建连接RTC定时器:" + Tm + " " + am);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Closes the client on its own thread, so connectSocket goes on building the new client
     * without waiting for the old close to finish. Close code 1111 marks a close made by the
     * client itself.
     */
    public void closeOldSocket(final ListenterClient client) {
        try {
            new Thread() {

                @Override
                public void run() {
                    if (client != null) {
                        client.setManualClose(true);
                        client.closeConnection(1111,"客户端创建连接前，主动关闭上个本地socket对象"); // 关闭本地
                    }else{
                        WriteLogToFile.saveLogToFile("socketClient is null 不强制关闭上个本地socket：");
                    }
                }
            }.start();
        } catch (Exception e1) {
            WriteLogToFile.saveLogToFile("关闭上个本地socket 发生异常  socketClient:" + client);
        }
    }

    /**
     * interrupt only signals the old monitor thread, which may still be inside closeSocket or
     * startConnectThread after the field is cleared.
     */
    private void stopMonitorThread() {
        try {
            if(getMonitorThread() != null){
                try {
                    getMonitorThread().interrupt();
                    this.setMonitorThread(null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        } catch (Exception e) {

        }
    }

    public void setMonitorThread(Thread monitorThread) {
        this.monitorThread = monitorThread;
    }

    /**
     * 中断当前建连接线程
     */
    public void stopConnectThread() {
        if (getConnectThread() != null) {
            try {
                WriteLogToFile.saveLogToFile("createSocketConnect 开始杀当前线程:" + getConnectThread().getId());
                getConnectThread().interrupt();
            } catch (Exception e) {
                WriteLogToFile.saveLogToFile("createSocketConnect 杀死当前线程出错" + getConnectThread().getId());
            }
        }
    }

    public void setSocketClient(ListenterClient socketClient) {
        this.socketClient = socketClient;
    }

    public Thread getMonitorThread() {
        return monitorThread;
    }

    public Thread getConnectThread() {
        return connectThread;
    }

    public void setConnectThread(Thread connectThread) {
        this.connectThread = connectThread;
    }



    /**
     * 出错后  进行重新连接
     */
    public void reconnect(Context context) {
        try {
            WriteLogToFile.saveLogToFile("errorReConnect函数:");
            if (ProcessUtil.getUser(context) != null) {
                RtcManager.getInstance().onDisconnected(context);



                HeartbeatManager.getInstance().cancelHeartbeat(context);

                getInstance().setReconnectAlarm(context, getInstance().getReconnectDelay());
            }else{
                WriteLogToFile.saveLogToFile("用户已经登出，停止所有服务");
                Intent mIntent= new Intent(context,
                        MsgPushService.class);
                context.stopService(mIntent);
            }
        } catch (Exception e) {
            WriteLogToFile.saveLogToFile("errorReconnect发生异常");
            e.printStackTrace();
        }

    }

    /**
     * 关闭socket
     */
    public void closeSocket(Context mContext) {
        try {
            WriteLogToFile.saveLogToFile("开始关闭上个socket,socket对象是:" + socketClient);
            if (socketClient != null) {
                WriteLogToFile.saveLogToFile("关闭上个socket begin:" + socketClient);
                if (NetState.getInstance().existCanUseNet(mContext)) {
                    // 当前有网的时候，才需要阻塞关闭，否则，不需要阻塞关闭
                    socketClient.setManualClose(true);
                    socketClient.closeBlocking();
                }
                WriteLogToFile.saveLogToFile("关闭上个socket end:" + socketClient);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    /**
     * 关闭上个socket后，创建连接
     */
    public void startMonitorThread(final Context mContext) {
        try {
            // 启动新线程前，先停止上次的线程
            stopMonitorThread();

            // Closing before connecting matters: the blocking close finishes before
            // startConnectThread creates and stores a replacement client.
            Runnable mr = new Runnable() {
                @Override
                public void run() {
                    closeSocket(mContext);
                    ConnectionManager.getInstance().startConnectThread(mContext);
                }
            };
            monitorThread = new Thread(mr);
            monitorThread.start();
        } catch (Exception e) {
            System.out.println("===============创建连接失败");
            e.printStackTrace();
        }
    }

    /**
     * socket重连方法
     */
    public synchronized void startConnectThread(final Context context) {

        // The attempt time is recorded even when the 15-second guard below returns early.
        ConnectWatcher.getInstance().setLastConnectTime(System.currentTimeMillis());
        if(connectThread!=null){
            // The start time comes from preferences (written at 248), not from the thread itself.
            // Example: a thread started 9000 ms ago gives 9000 < 15000, so the call returns; at
            // 16000 ms the old thread is interrupted and replaced.
            long sochuo = System.currentTimeMillis()-PreferencesUtils.getLong(context,"lastThreadTime");
            WriteLogToFile.saveLogToFile("线程不为空，检测建立连接线程存活时间:"+(sochuo));
            if( sochuo< 15*1000){//当前有在连接的线程  就不进行连接操作
                WriteLogToFile.saveLogToFile("createSocketConnect时线程不为空，直接返回  线程id:"+(connectThread.getId()));
                return;
            }
            try {
                WriteLogToFile.saveLogToFile("线程连接超时，开始杀死上个连接的线程");
                connectThread.interrupt();
                setConnectThread(null);
            } catch (Exception e) {
                WriteLogToFile.saveLogToFile("杀死上次线程异常");
            }
            // 超过15秒，开始新启动
        }else{
            WriteLogToFile.saveLogToFile("getCreateConnectThread is null");
        }
        WriteLogToFile.saveLogToFile("createConnectThread begin");
        connectThread = new Thread() {

            @Override
            public void run() {
                connectSocket(context);
            }
        };
        // Must be written before start(), so a concurrent caller sees the new time in the
        // 15-second check.
        PreferencesUtils.putLong(context,"lastThreadTime", System.currentTimeMillis());//存储最后创建线程的时间
        connectThread.start();
        WriteLogToFile.saveLogToFile("createConnectThread end");
    }

    public ListenterClient getSocketClient() {
        return socketClient;
    }

    /**
     * 检测网络广播
     */
    public void onNetworkBroadcast(Context context) {
        try {
            if (ProcessUtil.getUser(context)==null) {
                // 未登录状态下不用检测连接了
                ConnectWatcher.getInstance().stop(context);
                return;
            }

            if (NetState.getInstance().existCanUseNet(context)) {

                statusMessage = "网络广播：网络可用";
                WriteLogToFile.saveLogToFile(statusMessage);
                LogUtil.d(statusMessage);
                if (getInstance().getSocketClient() != null && getInstance().getSocketClient().isOpen()) {

                    statusMessage = "网络广播：监测websocket已经连接，不再处理";
                    WriteLogToFile.saveLogToFile(statusMessage);
                    LogUtil.d(statusMessage);
                    return;
                }

                // Throttles reconnects started by broadcasts. Example: a broadcast 12 seconds
                // after the last handled one gives 12000 < 20000 and is ignored.
                long lastTime = PreferencesUtils.getLong(context, "last_netbroad_time", 0);
                if (System.currentTimeMillis() - lastTime < 20 * 1000) {
                    statusMessage = "收到网络广播时间间隔小于20秒，直接返回";
                    WriteLogToFile.saveLogToFile(statusMessage);
                    return;
                }
                PreferencesUtils.putLong(context, "last_netbroad_time", System.currentTimeMillis());

                statusMessage = "网络广播：监测websocket连接断开";
                WriteLogToFile.saveLogToFile(statusMessage);
                // 有网络的时候
                getInstance().setRetryCount(1);
                getInstance().reconnect(context);
                WriteLogToFile.saveLogToFile("网络广播直接建立连接:"
                        + StringUtil.getDateStrFromDate(new Date(), "MM-dd HH:mm:ss"));
                getInstance().startWorkService(context);// 启动workservice
            } else {
                statusMessage = "网络广播：无网络可用，取消心跳，设置最大建立连接间隔";
                WriteLogToFile.saveLogToFile(statusMessage);

                // Storing now minus 20010 ms means the next broadcast already has a gap of at
                // least 20010 ms, so the 20-second throttle lets it through as soon as the network
                // returns.
                PreferencesUtils.putLong(context, "last_netbroad_time", System.currentTimeMillis()-20010);//模拟在20秒后有网络
                HeartbeatManager.getInstance().cancelHeartbeat(context);
                // 21 is at least 20, so getReconnectDelay gives 300000 ms, the same value passed
                // explicitly below.
                getInstance().setRetryCount(21); // 大于20，设置时间间隔为300秒
                getInstance().setReconnectAlarm(context,300000);
            }

        } catch (Exception e) {
            e.printStackTrace();
            statusMessage = "网络广播：监测连接出错，原因："+e.getMessage();
            WriteLogToFile.saveLogToFile(statusMessage);
            LogUtil.d(statusMessage);
        }
    }

    /**
     * 连接socket
     */
    private void connectSocket(Context context) {

        try {
            // 创建新socket前，先把上个socket关闭
            closeOldSocket(socketClient);

            String message;
            if (!NetState.getInstance().existCanUseNet(context)) {
                // 无网络直接退出
                getInstance().setRetryCount( 21);
                setReconnectAlarm(context,getInstance().getReconnectDelay());
                message = "createSocketConnect线程id:" + getConnectThread().getId()
                        + " 第1次连接,无网络退出for循环";
            } else {
                WriteLogToFile.saveLogToFile(" createSocketConnect线程id:" + getConnectThread().getId() + " 第1次连接");
                // The delay is read before the count is incremented in the finally block, so this
                // attempt's alarm uses the current tier.
                int reconnectDelay = getInstance().getReconnectDelay();

                HeartbeatManager.getInstance().cancelHeartbeat(context);
                RtcManager.getInstance().onDisconnected(context);

                // The alarm is armed before connecting, so a failed or hung connect is retried by
                // the receiver.
                setReconnectAlarm(context, reconnectDelay);

                String url = ProcessUtil.getUser(context).getDomain().getLp_url() + ":80/notification/listenWebSocket";
                LogUtil.i("url:" + url);
                socketClient = new ListenterClient(new URI(url), new Draft_17(),
                        3000);
                WriteLogToFile.saveLogToFile("创建新连接，socket对象是:"+socketClient);
                socketClient.setContext(context);
                socketClient.setManualClose(true);
                getInstance().setSocketClient(socketClient);
                WriteLogToFile.saveLogToFile("建连接执行connectBloacking");
                // Blocks this connect thread until the handshake succeeds or fails (Java-WebSocket
                // connectBlocking).
                socketClient.connectBlocking();

                message = "当前建连接函数执行结束";

            }
            WriteLogToFile.saveLogToFile(message);
        } catch (Exception e) {
            e.printStackTrace();
            WriteLogToFile.saveLogToFile("建连接函数发生异常：");

            LogUtil.i("创建socket连接失败");
        }finally{

            try {
                WriteLogToFile.saveLogToFile("建线程执行结束，设置建连接线程为null");
                synchronized (this) {
                    // Clears the field only if it still points to this thread. startConnectThread
                    // may already have interrupted this thread and stored a newer one, and
                    // clearing that would defeat its 15-second guard. Locking on this matches the
                    // synchronized startConnectThread.
                    if (connectThread == Thread.currentThread()) {
                        setConnectThread(null);
                    }
                }
                // Runs after every attempt, successful or not. Example: counts 0 to 9 keep a 5 s
                // delay, and from 10 the alarm grows to 10 s.
                getInstance().setRetryCount( getInstance().getRetryCount()+1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the login payload {"type":"login","value":{user_name, device_identifier, device_type
     * "2", version}}. It returns an empty string when there is no user or when building the JSON
     * throws.
     */
    public String buildAuthMessage(Context context) {
        String csConnectStr = "";
        try {
            User user = ProcessUtil.getUser(context);
            if(user != null){
                // 连接的验证信息
                String deviceCode = DeviceUtil.getId(context);
                String registCode = user.getRegisterName();
                JSONObject myselfObj = new JSONObject();
                myselfObj.put("type", "login"); // websocket连接时，发送login请求
                JSONObject myselfObj2 = new JSONObject();
                myselfObj2.put("user_name", registCode);
                myselfObj2.put("device_identifier", deviceCode);
                myselfObj2.put("device_type", "2");
                myselfObj2.put("version", UpdateUtil.getVersionName(context));
                myselfObj.put("value", myselfObj2);
                csConnectStr = myselfObj.toString();
                WriteLogToFile.saveLogToFile("长连接发送的认证信息:" + csConnectStr);
                WriteLogToFile.saveLogToFile("长连接发送的认证信息 用户参数:userid："+user.getUserId());
            }else{
                WriteLogToFile.saveLogToFile("长连接发送的认证信息 用户参数:user is nulll");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return csConnectStr;
    }

    /**
     * 取消spsocket定时器
     */
    public  void cancelReconnectAlarm(Context con) {
        try {
                Intent intent = new Intent(con,	MsgPushService.JianLiLianJieRTCReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(con, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);

            WriteLogToFile.saveLogToFile("CancleJianLiLianJieRTC AlarmManager："+am);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Maps retryCount to an interval: 0 to 9 gives 5000 ms, 10 to 19 gives 10000 ms, and 20 or
     * more gives 300000 ms. Example: retryCount 15 passes neither branch and keeps the 10000 ms
     * default.
     */
    public int getReconnectDelay() {
        int duration = (10 * 1000); // 第10至19次连接，10秒进行一次连接

        try {
            if (retryCount < 10) {
                duration = (5 * 1000); // 前10次连接，5秒进行一次连接
            } else if (retryCount >= 20) {
                duration = (5 * 60 * 1000);// 第20次连接开始，每5分钟尝试重连一次
            }
        } catch (Exception e) {
        }

        return duration;
    }


    /**
     * 启动workservice
     */
    public void startWorkService(Context context) {
        try {
            Intent serviceIntent = new Intent(context,WorkIntentService.class);
            Bundle extras = new Bundle();
            extras.putInt("type", 1);
            serviceIntent.putExtras(extras);
            WorkIntentService.enqueueWork(context, serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public int getRetryCount() {
        return retryCount;
    }
}
