/*
 * Synchronous calls for the works submitted under one homework: list them, submit or update one,
 * mark one, mark one excellent, and like one. Each call builds a VcomApi, adds the common
 * parameters from ApiHelper and then its own fields, and blocks on a SynRequest until the typed
 * result arrives or a VolleyError is thrown. mark and markExcellent share post, which differs only
 * in URL and reduces the BaseEntity reply to its isSuccess flag.
 */
package com.obteria.macyandlarry.business.homework;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.config.ApiUrls;
import com.obteria.macyandlarry.entity.BaseEntity;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;

import java.util.List;

/**
 * 一次作业的提交作品（作业圈）：列表、提交/修改、批阅、评优、点赞。同步请求，不能在主线程调用
 */
public class HomeworkCircleApi extends ApiHelper {

    /** 作业 messageId 下提交的作品，含评论和点赞 */
    public static List<MessageTheme> listWorks(String messageId) throws VolleyError {
        // The endpoint comes from a string resource, resolved through getApiResourceUrl on each
        // call.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_homework_circle));
        addCommonParams(api);
        api.addParams("message_id", messageId);
        return new SynRequest<List<MessageTheme>>(appContext, api, RequestFuture.<List<MessageTheme>>newFuture()) {
        }.getResult();
    }

    /** 提交作品；work.id 不为空时为修改 */
    public static MessageTheme submit(MessageTheme work) throws VolleyError {
        // A null id selects the submit URL; any non-null id selects the update URL.
        VcomApi api = new VcomApi(work.id == null ? ApiUrls.submitHomeworkUrl : ApiUrls.updateHomeworkUrl);
        addCommonParams(api);
        // id is added for both submit and update, so for a new work it carries null.
        api.addParams("id", work.id);
        api.addParams("message_id", work.message_id);
        api.addParams("submitter_id", work.submitter_id);
        api.addParams("text", work.text);
        api.addParams("cost_time", work.cost_time);
        // Attachments travel as one JSON array string that Gson builds from getAttach_list().
        api.addParams("attach_json", new Gson().toJson(work.getAttach_list()));
        return new SynRequest<MessageTheme>(appContext, api, RequestFuture.<MessageTheme>newFuture()) {
        }.getResult();
    }

    /** 老师批阅一份作品 */
    public static boolean mark(String workId) throws VolleyError {
        return post(ApiUrls.correctOneHomeworkUrl, workId);
    }

    /** 老师把作品评为优秀 */
    public static boolean markExcellent(String workId) throws VolleyError {
        return post(ApiUrls.correctHomeworkUrl, workId);
    }

    /** 点赞，返回这条赞 */
    public static ThemeLike like(String workId) throws VolleyError {
        // Same request shape as post, but it returns the created ThemeLike instead of a success
        // flag.
        VcomApi api = new VcomApi(ApiUrls.redFlowerUrl);
        addCommonParams(api);
        api.addParams("id", workId);
        return new SynRequest<ThemeLike>(appContext, api, RequestFuture.<ThemeLike>newFuture()) {
        }.getResult();
    }

    private static boolean post(String url, String workId) throws VolleyError {
        VcomApi api = new VcomApi(url);
        addCommonParams(api);
        api.addParams("id", workId);
        // getResult throws VolleyError on a failed request, so false here comes from the reply's
        // isSuccess, not from a transport error.
        return new SynRequest<BaseEntity>(appContext, api, RequestFuture.<BaseEntity>newFuture()) {
        }.getResult().isSuccess();
    }
}
