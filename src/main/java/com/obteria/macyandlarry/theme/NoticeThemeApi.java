/*
 * Blocking calls for notice themes, built on ApiHelper's resource urls, common parameters and app
 * context. Each call builds a VcomApi, adds the common and call-specific parameters, and runs it
 * through SynRequest. Writing each SynRequest as an anonymous {} subclass keeps its type argument
 * readable at run time through the superclass. The two private post overloads serve calls that
 * need only a success flag, which they read from a BaseEntity reply.
 */
package com.obteria.macyandlarry.theme;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.config.ApiUrls;
import com.obteria.macyandlarry.entity.BaseEntity;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;

import java.util.List;

/**
 * 通知主题(班级通知)的同步请求: 列表、点赞、精华、删除、删评论、阅读数、提醒未读。
 * 不能在主线程调用
 */
public class NoticeThemeApi extends ApiHelper {

    /** 本人发出或收到的某类主题(含评论、点赞、阅读数), 新的在前; ids、messageId 不为空时只取这些 */
    public static List<MessageTheme> listThemes(int messageType, int offset, String ids, String messageId) throws VolleyError {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_theme_list));
        addCommonParams(api);
        api.addParams("message_type", messageType);
        api.addParams("offset", offset);
        api.addParams("ids", ids);
        api.addParams("message_id", messageId);
        // Blocks until the reply is parsed into the list; request failures arrive as VolleyError.
        return new SynRequest<List<MessageTheme>>(appContext, api, RequestFuture.<List<MessageTheme>>newFuture()) {
        }.getResult();
    }

    public static ThemeLike like(String themeId) throws VolleyError {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_theme_like));
        addCommonParams(api);
        api.addParams("theme_id", themeId);
        return new SynRequest<ThemeLike>(appContext, api, RequestFuture.<ThemeLike>newFuture()) {
        }.getResult();
    }

    public static boolean deleteLike(String digid) throws VolleyError {
        // Needs no extra fields, so the String overload wraps the url in a new VcomApi.
        return post(getApiResourceUrl(R.string.url_theme_delete_like), "digid", digid);
    }

    public static boolean markExcellent(String themeId, boolean excellent) throws VolleyError {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_theme_excellent));
        // Parameters added before post are kept, so is_excellent (1 for true, 0 for false) goes
        // out with the common fields and id.
        api.addParams("is_excellent", excellent ? 1 : 0);
        return post(api, "id", themeId);
    }

    public static boolean deleteTheme(String themeId) throws VolleyError {
        return post(getApiResourceUrl(R.string.url_theme_delete), "id", themeId);
    }

    public static boolean deleteComment(String commentId) throws VolleyError {
        // Takes a fixed url from ApiUrls instead of a string resource.
        return post(ApiUrls.deleteCommentUrl, "comment_id", commentId);
    }

    /** 给未读的接收人再发一次提醒 */
    public static boolean remind(String messageId) throws VolleyError {
        return post(ApiUrls.sendRemindUrl, "message_id", messageId);
    }

    /** 逗号分隔的消息 id 的阅读数; is_marking "1" 表示本人已阅 */
    public static HWContentStatus readNums(String ids) throws VolleyError {
        // Several ids can be sent in one call, joined by commas in a single message_id value.
        VcomApi api = new VcomApi(ApiUrls.statisticalNumsUrl);
        addCommonParams(api);
        api.addParams("message_id", ids);
        return new SynRequest<HWContentStatus>(appContext, api, RequestFuture.<HWContentStatus>newFuture()) {
        }.getResult();
    }

    private static boolean post(String url, String key, String value) throws VolleyError {
        return post(new VcomApi(url), key, value);
    }

    private static boolean post(VcomApi api, String key, String value) throws VolleyError {
        // The common fields are added here, so callers of post do not add them.
        addCommonParams(api);
        api.addParams(key, value);
        // A refusal reported by the server comes back as false, while a request failure throws
        // instead.
        return new SynRequest<BaseEntity>(appContext, api, RequestFuture.<BaseEntity>newFuture()) {
        }.getResult().isSuccess();
    }
}
