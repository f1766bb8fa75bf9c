package com.obteria.macyandlarry.business.sync;

import android.content.Context;

import com.android.volley.VolleyError;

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
        this.messageType = jsonObject.optInt("type");
    }

    public boolean sync() throws VolleyError, JSONException {
        return true;
    }

    public boolean save() {
        return true;
    }

    public void notifyUser() {
    }
}
