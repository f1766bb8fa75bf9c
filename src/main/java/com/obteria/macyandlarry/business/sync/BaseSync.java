/*
 * Base handler for one push frame: the constructor keeps the context and JSON and reads the
 * frame's type, while sync, save and notifyUser are the steps subclasses override. The defaults
 * report success without work and only broadcast a chat list refresh.
 */
package com.obteria.macyandlarry.business.sync;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.util.BroadCastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送帧的同步处理: 按帧的 type 拉取(sync)、保存(save)、提示用户(notifyUser)
 */
public class BaseSync {
    protected Context context;
    protected JSONObject jsonObject;
    //推送帧的消息类型
    protected int messageType;

    public BaseSync(Context context, JSONObject jsonObject) {
        this.context = context;
        this.jsonObject = jsonObject;
        // optInt gives 0 when type is missing or not a number.
        this.messageType = jsonObject.optInt("type");
    }

    public boolean sync() throws VolleyError, JSONException {
        return true;
    }

    public boolean save() {
        return true;
    }

    /** 会话列表刷新(应用内广播); 子类再加通知栏和角标 */
    public void notifyUser() {
        BroadCastUtil.sendBroadInApp(context, new Intent("com.obteria.macyandlarry.activity.CHATLIST"));
    }
}
