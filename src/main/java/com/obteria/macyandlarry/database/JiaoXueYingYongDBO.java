/*
 * Fetches, stores and looks up the per-user list of teaching apps that the server marks as
 * unavailable. loadAuthorityData blocks on a request sent with the current user's register name
 * and returns the raw response body. The caller hands that string to saveAuthorityData, which
 * stores it under a key built from the user id. getUnAuthMessage later reads the same key back and
 * scans the stored JSON array, so stored data is read back only while the same user id is current.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.http.request.SynRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教学应用的使用权限. 服务器给出当前用户不能使用的应用: [{"appName": 应用名, "message": 提示}], 按用户保存
 */
public class JiaoXueYingYongDBO {

    /**
     * Prefix of the preference key; getKey appends the user id, so user id 42 maps to
     * teaching_app_authority_42.
     */
    private static final String KEY = "teaching_app_authority_";

    /** 同步请求, 不能在主线程调用 */
    public String loadAuthorityData(Context context) throws VolleyError {
        VcomApi api = new VcomApi(ApiHelper.getApiResourceUrl(R.string.url_get_app_authority));
        // A current user is required here, because the result of getUser is dereferenced directly.
        api.addParams("user_name", ProcessUtil.getUser(context).getRegisterName());
        // The parser passes the body through unchanged, so what gets saved is exactly what the
        // server sent; request failures surface as the declared VolleyError.
        return SynRequest.instance(context, api, new ResponseParser<String>() {
            @Override
            public String parse(String response) {
                return response;
            }
        }).getResult();
    }

    public void saveAuthorityData(Context context, String data) {
        PreferencesUtils.putString(context, getKey(context), data);
    }

    /** @return 该应用未授权时的提示, 可以使用时为 "" */
    public String getUnAuthMessage(Context context, String title) {
        try {
            // An absent entry defaults to "[]", so before any save every app is allowed. A
            // malformed stored string lands in the catch and also yields "".
            JSONArray apps = new JSONArray(PreferencesUtils.getString(context, getKey(context), "[]"));
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // Matching is exact between appName and the caller's title, and the first match
                // wins. An entry without "message" returns "", which reads the same as allowed.
                if (app.optString("appName").equals(title)) {
                    return app.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getKey(Context context) {
        User user = ProcessUtil.getUser(context);
        // With no user the key is the bare prefix, and every logged-out lookup shares it.
        return KEY + (user == null ? "" : user.getUserId());
    }
}
