/*
 * Static wrappers that build and queue HTTP requests for account data. Each method resolves an
 * endpoint URL through the inherited ApiHelper lookups, fills a VcomApi with parameters, wraps it
 * in a request that carries a parser for the expected entity, and hands it to RequestManager.
 * Every method returns void, so results and failures arrive only through the supplied Volley
 * listeners. The student and purchase queries pack their fields into one JSON string sent as the
 * single "data" parameter. The class list sends plain parameters, and the recording upload posts
 * multipart form data.
 */
package com.obteria.macyandlarry.account;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.BuyInfoParser;
import com.obteria.macyandlarry.api.parser.SchoolClassListParser;
import com.obteria.macyandlarry.parser.StudentInfoParser;
import com.obteria.macyandlarry.api.request.ClassListRequest;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.UserBuyInfo;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.UploadRequest;
import com.valrivel.common.http.request.VCRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi extends ApiHelper {

    /**
     * 查询全部学校班级列表，任课班级中获取
     */

    public static void getSchoolClasses(Context context, Response.Listener<List<SSOClassInfo>> onSuccessListener,
                                        Response.ErrorListener errorListener) {

        String url = getTmsResourceUrl(R.string.url_tms_querySchoolClass);
        VcomApi api = new VcomApi(url);

        // Asks for the classes taught by the current registered user; SchoolClassListParser turns
        // the response into the SSOClassInfo list passed to onSuccessListener.
        api.addParams("queryType", "schoolclassTeachedbyUserName");
        api.addParams("userName", getCurrentRegisterName());
        RequestManager.doRequest(new ClassListRequest(context, api, onSuccessListener, errorListener, new SchoolClassListParser()), context);
    }


    /**
     * 获取服务器上学生的信息
     */
    public static void getStudentDetail(Context context, String parentAccount, Response.Listener<StudentInfo> listener, Response.ErrorListener error) {
        String url = getSsoResourceUrl(R.string.url_student_detail_info);
        VcomApi api = new VcomApi(VcomApi.HttpMethod.GET, url);

        JSONObject jsonObj = new JSONObject();
        // put with a non-null key and a String value does not throw here, so the catch only logs
        // and the request still goes out.
        try {
            jsonObj.put("parentAccount", parentAccount);
            jsonObj.put("queryType", "detailByParent");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        api.addParams("data", jsonObj.toString());

        // hasError reports an error only when the reply is a JSON object with a non-empty "error"
        // field, e.g. {"error":"x"} gives true and {"name":"x"} gives false; a body that is not
        // valid JSON is logged and reported as no error.
        VCRequest verify_request = new VCRequest<StudentInfo>(context, api, listener, error, new StudentInfoParser()) {
            @Override
            protected boolean hasError(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String errorMsg = json.optString("error");
                    return !TextUtils.isEmpty(errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 错误解析
                return false;
            }
        };

        RequestManager.doRequest(verify_request, context);

    }


    /**
     * 查询购买状态接口
     */

    public static void queryBuyState(Context context, String mobile, String uxin_id, Response.Listener<UserBuyInfo> listener, Response.ErrorListener error) {
        String url = getSsoResourceUrl(R.string.url_query_buy_state);
        VcomApi api = new VcomApi(VcomApi.HttpMethod.GET, url);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("username", mobile);
            jsonObj.put("studentNumber", uxin_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // As in getStudentDetail, the whole query travels as one JSON-encoded "data" parameter,
        // here keyed by the mobile number and by uxin_id as studentNumber.
        api.addParams("data", jsonObj.toString());

        VCRequest verify_request = new VCRequest<UserBuyInfo>(context, api, listener, error, new BuyInfoParser());

        RequestManager.doRequest(verify_request, context);

    }

    //上传记录录音

    public static void uploadEnglishRecord(String url, Map<String, String> textParams, Map<String, File> fileParams, Response.Listener<String> listener, Response.ErrorListener errorListener) throws VolleyError {
        // A null or empty url falls back to the configured English-record upload endpoint.
        if (TextUtils.isEmpty(url)) {
            url = getEngResourceUrl(R.string.url_upload_english_record);
        }

        // The anonymous subclass lowers this upload to Priority.LOW, so Volley dispatches queued
        // higher-priority requests ahead of it.
        UploadRequest request = new UploadRequest(url, listener, errorListener) {
            @Override
            public Priority getPriority() {
                return Priority.LOW;
            }
        };

        if (textParams != null) {
            for (Map.Entry<String, String> entry : textParams.entrySet()) {
                request.addMultipartParam(entry.getKey(), entry.getValue());
            }
        }

        if (fileParams != null) {
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                File file = entry.getValue();
                // Every file is checked before the request is queued. A null, missing or
                // zero-length file throws VolleyError out of this method, so nothing is sent even
                // when earlier entries were valid. All files share the part name "filename", and
                // the map keys are not used.
                if (file == null || !file.exists() || file.length() <= 0) {
                    throw new VolleyError("音频文件不存在");
                }
                request.addFile("filename", file);
            }
        }

        RequestManager.doRequest(request);
    }

}
