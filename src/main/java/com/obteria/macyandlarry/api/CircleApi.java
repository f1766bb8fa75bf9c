/*
 * Builds and sends the class-circle requests through RequestManager. Every call goes through
 * api(), which resolves a string-resource URL with getHdxxResourceUrl, adds the common params, and
 * then adds topic_id and content. getTopics parses into TopicList, and like, comment and delete
 * share post() and parse into BJQCodeMsg. Each request overrides hasError so that a fresh
 * CodeMsgErrorHandler judges the raw body.
 */
package com.obteria.macyandlarry.api;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.obteria.macyandlarry.entity.Topic;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.GsonRequest;

import java.util.List;

/**
 * 班级圈接口: 说说列表、点赞、评论、删除. 返回 {code, message, data}, code 非 0 为错误(CodeMsgErrorHandler)
 */
public class CircleApi extends ApiHelper {

    /**
     * Adds the data list to the BJQCodeMsg fields, matching the {code, message, data} body.
     */
    public static class TopicList extends BJQCodeMsg {
        public List<Topic> data;
    }

    /** 本班的说说, 新的在前 */
    public static void getTopics(Context context, Response.Listener<TopicList> listener, Response.ErrorListener errorListener) {
        // Passes null for both topic_id and content, so the list request carries only the common
        // params plus these two keys.
        RequestManager.doRequest(new GsonRequest<TopicList>(context, api(context, R.string.url_bjq_topic_list, null, null), listener, errorListener) {
            @Override
            protected boolean hasError(String response) {
                // A new handler is created for each response; no handler state is shared between
                // requests.
                return new CodeMsgErrorHandler().isErrorResponse(response);
            }
        }, context);
    }

    /**
     * Sends no content; post receives null for it.
     */
    public static void like(Context context, String topicId, Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {
        post(context, R.string.url_bjq_topic_like, topicId, null, listener, errorListener);
    }

    public static void comment(Context context, String topicId, String content, Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {
        post(context, R.string.url_bjq_topic_comment, topicId, content, listener, errorListener);
    }

    public static void delete(Context context, String topicId, Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {
        post(context, R.string.url_bjq_topic_delete, topicId, null, listener, errorListener);
    }

    /**
     * Shared by like, comment and delete; they differ only in the URL resource id and whether
     * content is given.
     */
    private static void post(Context context, int url, String topicId, String content, Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {
        RequestManager.doRequest(new GsonRequest<BJQCodeMsg>(context, api(context, url, topicId, content), listener, errorListener) {
            @Override
            protected boolean hasError(String response) {
                return new CodeMsgErrorHandler().isErrorResponse(response);
            }
        }, context);
    }

    private static VcomApi api(Context context, int url, String topicId, String content) {
        VcomApi api = new VcomApi(getHdxxResourceUrl(context, url));
        addCommonParams(api);
        // Both keys are added on every request, with whatever value the caller passed, null
        // included.
        api.addParams("topic_id", topicId);
        api.addParams("content", content);
        return api;
    }
}
