/*
 * Posts comments, leave-status updates and theme messages for message themes. sendComment and
 * postLeaveStatus build a VcomApi and read the outcome from a SynRequest backed by a Volley
 * RequestFuture, returning it to the caller and declaring VolleyError. sendMessageTheme queues an
 * asynchronous VCRequest and reports through listeners.
 */
package com.obteria.macyandlarry.theme;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.message.LeaveStatusApi;
import com.obteria.macyandlarry.api.parser.ThemeCommentParser;
import com.obteria.macyandlarry.api.parser.MessageThemeParser;
import com.obteria.macyandlarry.config.ApiUrls;
import com.obteria.macyandlarry.entity.BaseEntity;
import com.obteria.macyandlarry.entity.LeaveStatus;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.User;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;

import java.util.List;

public class MessageThemeApi extends ApiHelper {

    public static ThemeComment sendComment(ThemeComment comment) throws VolleyError {
        VcomApi api = new VcomApi(ApiUrls.replyUrl);
        api.addParams("message_id", comment.theme_id);
        api.addParams("content", comment.getRequestCotent());

        User user = ApiHelper.getCurrentUser();

        api.addParams("user_id", user.getUserId());
        // type is "1" for a teacher and "2" for any other user.
        api.addParams("type", user.isTeacher() ? "1" : "2");

        RequestFuture<ThemeComment> future = RequestFuture.newFuture();
        SynRequest<ThemeComment> request = new SynRequest<ThemeComment>(appContext, api, future) {
        };
        request.setParser(new ThemeCommentParser());
        // The parsed comment is returned directly from getResult rather than through a listener.
        return request.getResult();
    }

    /**
     * 假条状态列表
     *
     * @param leaveId 假条消息主题Id
     */
    public static List<LeaveStatus> getLeaveStatuses(String leaveId) throws VolleyError {
        // Delegates to LeaveStatusApi with the shared appContext.
        return LeaveStatusApi.getLeaveStatusList(appContext, leaveId);
    }

    public static void sendMessageTheme(String schoolId, MessageTheme theme,
                                        Response.Listener<MessageTheme> listener,
                                        Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(ApiHelper.getApiResourceUrl(R.string.url_send_message));
        addCommonParams(api);
        api.addParams("receiver_id", theme.receiver_id);
        api.addParams("receiver_type", "1");
        // Theme messages use message_type 8 and receiver_type "1", with the school id added after
        // the common parameters.
        api.addParams("message_type", 8);
        api.addParams("text", theme.getContent());
        api.addParams("school_id", schoolId);


        // No context is passed here or to doRequest.
        VCRequest<MessageTheme> req = new VCRequest<MessageTheme>(null, api, listener, errorListener, new MessageThemeParser()) {
        };
        RequestManager.doRequest(req);

    }

    /**
     * 阅读假条时同步消息状态
     */
    public static boolean postLeaveStatus(String messageId, int type)
            throws VolleyError {
        VcomApi api = new VcomApi(ApiHelper.getApiResourceUrl(R.string.url_leave_post_statu));
        api.addParams("message_id", messageId);
        api.addParams("type", type);

        RequestFuture<BaseEntity> future = RequestFuture.newFuture();
        SynRequest<BaseEntity> request = new SynRequest<BaseEntity>(
                appContext, api, future) {
        };
        BaseEntity commonEntity = request.getResult();
        // Returns only the entity's success flag, not the entity.
        return commonEntity.isSuccess();
    }

}
