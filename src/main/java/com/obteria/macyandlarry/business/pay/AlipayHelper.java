/*
 * Runs the Alipay PayTask on a new background thread, since payV2 blocks until the user finishes,
 * and hands the raw result map back through the given handler as message SDK_PAY_FLAG, to be read
 * with PayResult on the handler's thread.
 */
package com.obteria.macyandlarry.business.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付: 在工作线程调用支付宝, 结果(Map)以 what=SDK_PAY_FLAG 发给 handler
 */
public class AlipayHelper {

    public static final int SDK_PAY_FLAG = 512;

    private final Context context;
    private final Handler handler;

    public AlipayHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** @param orderInfo 服务器签好名的订单串 */
    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Context must be an Activity, or this cast throws on the worker thread.
                Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
                // The result Map travels in msg.obj.
                Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
