/*
 * Blocking, account-scoped requests for background threads. Each method builds a VcomApi for a url
 * from string resources and adds the device type "2", the device identifier and credentials. It
 * runs the request through SynRequest with a text parser and parses the reply. getFriendInfo signs
 * its call with a time stamp and a SHA code over the user name, the MD5 of the password, the
 * device id and that time, and lets request and JSON errors propagate. fetchSchools and
 * fetchSchoolMessages send the MD5 password directly and turn any failure into null.
 */
package com.obteria.macyandlarry.net;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.TextParser;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.SnSchool;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.parser.FriendParser;
import com.obteria.macyandlarry.parser.PublicMessageParser;
import com.obteria.macyandlarry.util.Md5Util;
import com.obteria.macyandlarry.util.SHAUtil;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 后台线程里使用的同步接口，调用方传入账号、密码和设备号
 */
public class ApiClient {

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot build two
     * instances.
     */
    private static ApiClient instance;

    private Context context;

    private ApiClient(Context context) {
        // Keeps the application context so the process-wide instance does not hold on to an
        // Activity or other short-lived context.
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * 按用户 id 获取用户资料
     */
    public Friend getFriendInfo(String userName, String password, String deviceId, String userId)
            throws VolleyError, JSONException {
        // The one clock reading is used both as "time" and inside security_sign, so the two values
        // sent always match.
        long time = System.currentTimeMillis();
        VcomApi api = new VcomApi(ApiHelper.getApiResourceUrl(R.string.url_get_other_profie));
        api.addParams("user_name", userName);
        api.addParams("device_type", "2");
        api.addParams("device_identifier", deviceId);
        api.addParams("time", time);
        api.addParams("security_sign", SHAUtil.generateCode(userName, Md5Util.getMD5(password), deviceId, time));
        api.addParams("other_user_id", userId);
        // getResult waits for the reply, which is why these methods belong on background threads.
        String response = SynRequest.instance(context, api, new TextParser()).getResult();
        return new FriendParser().parseFriend(new JSONObject(response));
    }

    /**
     * 用户的学校号(名称、logo)，失败时返回 null
     */
    public List<SnSchool> fetchSchools(String userId, String password, String deviceId) {
        VcomApi api = new VcomApi(ApiHelper.getApiResourceUrl(R.string.url_get_school_nos));
        api.addParams("user_id", userId);
        api.addParams("user_password", Md5Util.getMD5(password));
        api.addParams("device_type", "2");
        api.addParams("device_identifier", deviceId);
        try {
            String response = SynRequest.instance(context, api, new TextParser()).getResult();
            // Reads the "schools" array and converts it to SnSchool objects with Gson. A missing
            // key or a non-JSON reply throws into the catch and yields null.
            return new Gson().fromJson(new JSONObject(response).getJSONArray("schools").toString(),
                    new TypeToken<List<SnSchool>>() { }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 拉取 syncAt 之后的学校号消息，失败时返回 null
     */
    public Group<SnSendmessagelog> fetchSchoolMessages(String syncAt, String userId, String password,
                                                       String deviceId, String messageType) {
        VcomApi api = new VcomApi(ApiHelper.getApiResourceUrl(R.string.url_get_school_messages));
        // Only messages after this sync mark are requested.
        api.addParams("public_no_message_sync_at", syncAt);
        api.addParams("user_id", userId);
        api.addParams("user_password", Md5Util.getMD5(password));
        api.addParams("device_type", "2");
        api.addParams("device_identifier", deviceId);
        api.addParams("message_type", messageType);
        try {
            String response = SynRequest.instance(context, api, new TextParser()).getResult();
            // Any exception from the request or from PublicMessageParser yields null, so callers
            // cannot tell a network failure from a bad reply.
            return new PublicMessageParser().parsePublicMessages(new JSONObject(response));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
