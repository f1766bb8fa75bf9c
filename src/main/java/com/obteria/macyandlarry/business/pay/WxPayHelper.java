/*
 * Builds a WeChat PayReq from the prepay fields the server supplied and sends it through an IWXAPI
 * registered for appId. Only a failed send is handled here, with a toast and an empty message 0 to
 * the handler; the payment result itself is not delivered by this class.
 */
package com.obteria.macyandlarry.business.pay;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付: 把服务器下的预支付单交给微信; 微信不在时提示并立即通知 handler 支付结束(未支付)
 */
public class WxPayHelper {

    private final Context context;
    private final Handler handler;

    public WxPayHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void pay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        // Registration with the same appId comes before sendReq.
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        // A false from sendReq is treated as WeChat being absent; the handler receives what=0 with
        // no payload.
        if (!api.sendReq(req)) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(0);
        }
    }
}
