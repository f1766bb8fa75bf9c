/*
 * Handles a 402 sign-status push, whose value field holds a JSON array of objects that each carry
 * a message_id. Each ID is marked signed in the local message table. Each success is announced
 * with an in-app sign_status_update broadcast carrying the ID, and each failure is saved as a
 * SignedItem record instead. sync() runs the base class sync first and then this handling,
 * returning true unless a JSON parse or missing-key error throws.
 */
package com.obteria.macyandlarry.business.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.SignedItemDao;
import com.obteria.macyandlarry.entity.SignedItem;
import com.obteria.macyandlarry.util.BroadCastUtil;
import com.obteria.macyandlarry.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
  处理 402 签收状态通知
  */
public class SignStatusSync extends BaseSync{
    public SignStatusSync(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }
    //消息类型：402 签收状态通知
    private boolean handleSignStatusNotification(Context context, JSONObject jsonObj) throws JSONException {
        LogUtil.i("received 402 notification: " + jsonObj.toString());
        //value 为 JSON 数组，每项包含 message_id
        String messageId = jsonObj.getString("value");
        //如果为空直接终止
        if(TextUtils.isEmpty(messageId)) {
            LogUtil.e("onSignStatusUpdate notification value is null.");
            // An empty value is logged and treated as handled, so the method returns true.
            return true;
        }
        // value is itself a JSON string, parsed here into the array.
        JSONArray array = new JSONArray(messageId);
        //通知参数不为空
        if(array.length()>0){
            for (int i = 0; i < array.length(); i++) {
                //取得消息ID
                String msgId = array.getJSONObject(i).getString("message_id");
                if(msgId != null) {
                    boolean ret = new MessageDao().markSigned(context, msgId);
                    //如果插入成功就发送广播
                    if(ret) {
                        Intent intent = new Intent("sign_status_update");
                        intent.putExtra("value", msgId);
                        BroadCastUtil.sendBroadInApp(context, intent);
                    }
                    else {
                        //如果插入数据库失败，缓存起来
                        LogUtil.e("onSignStatusUpdate insert database fail.");
                        SignedItem signedItem = new SignedItem();
                        signedItem.setMessageId(msgId);
                        // A failed mark is kept as a SignedItem record rather than dropped.
                        new SignedItemDao(context).save(signedItem);
                    }
                }
                else {
                    LogUtil.e("onSignStatusUpdate message_id is null.");
                }
            }
        }else{
            LogUtil.e("onSignStatusUpdate value is null.");
        }
        // True is returned no matter how many IDs succeeded.
        return true;
    }

    @Override
    public boolean sync() throws VolleyError, JSONException {
        super.sync();
        // The base class result is ignored; only this handler's result is returned.
        return handleSignStatusNotification(context,jsonObject);
    }

    @Override
    public boolean save() {
        // The base class result is ignored, and this method returns true every time.
        super.save();
        return  true;
    }
}
