/*
 * Receives WeChat SDK callbacks by passing each incoming intent to the SDK's handleIntent, with
 * this activity as the handler. Only a successful authorization response is sent on, as a
 * WxLoginEvent on the default EventBus. Other requests and responses, including failed logins, are
 * ignored.
 */
package com.obteria.macyandlarry.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.business.event.WxLoginEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信回调(微信要求放在 包名.wxapi 下): 登录授权成功时发出 WxLoginEvent(code, state), 分享结果不处理
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_appId), false);
        api.handleIntent(getIntent(), this);
        // The activity has no screen of its own and closes as soon as the intent is dispatched.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent returns the latest intent, not the one the activity was created
        // with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            EventBus.getDefault().post(new WxLoginEvent(auth.code, auth.state));
        }
    }
}
