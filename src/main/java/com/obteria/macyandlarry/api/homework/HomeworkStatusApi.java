/*
 * Provides two helpers that run on ApiHelper's appContext. uploadFile wraps one local file in a
 * map and passes it to MessageSender.uploadFiles, which answers through the listeners. fetchStatus
 * blocks the calling thread on a SynRequest until the status for one message id is parsed or a
 * VolleyError is thrown.
 */
package com.obteria.macyandlarry.api.homework;

import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.upload.MessageSender;
import com.obteria.macyandlarry.config.ApiUrls;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;

import java.io.File;
import java.util.Map;

/**
 * 作业附件上传和作业提交状态
 */
public class HomeworkStatusApi extends ApiHelper {

    /**
     * 上传本地文件，返回服务器上的路径
     */
    public static void uploadFile(String localPath, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String, File> files = new ArrayMap<String, File>();
        // The file goes under the form key "picture", and the path is not checked for existence
        // here.
        files.put("picture", new File(localPath));
        MessageSender.uploadFiles(appContext, null, files, listener, errorListener);
    }

    /**
     * 同步查询作业的提交/批改/阅读状态，返回 HWContentStatus 的 json
     */
    public static HWContentStatus fetchStatus(String messageId) throws VolleyError {
        // Only message_id is sent; no common params are added, unlike most other calls.
        VcomApi api = new VcomApi(ApiUrls.querySubmitUrl);
        api.addParams("message_id", messageId);
        // The future is handed to SynRequest, and getResult waits on it, so this must not run on
        // the main thread.
        RequestFuture<HWContentStatus> future = RequestFuture.newFuture();
        return new SynRequest<HWContentStatus>(appContext, api, future) {
        }.getResult();
    }
}
