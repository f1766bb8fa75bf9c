/*
 * Wraps message-related server calls. The three fetch methods each build a VcomApi, add parameters
 * and block on a SynRequest, returning the parsed result or throwing VolleyError. refreshContact
 * and refreshGroup are asynchronous and write to the local database. refreshContact calls the
 * server only when FriendDao has no row for the user, and refreshGroup stores the group and its
 * members from the save2Local callback it passes to GroupApi.getGroup.
 */
package com.obteria.macyandlarry.api.message;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api2.UserApi;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.LeaveStatus;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageGroupInfo;
import com.obteria.macyandlarry.group.GroupApi;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.SynRequest;

import java.util.List;

/**
 * 按类型拉取消息、假条状态，以及收到消息后刷新联系人和群组。拉取方法是同步的，不能在主线程调用。
 */
public class LeaveStatusApi extends ApiHelper {

    /**
     * 分页拉取某类消息，返回 Message 的 json 数组
     *
     * @param lastCreateAt 分页锚点消息的创建时间，null 时从最新开始
     * @param direction    1 比锚点新，0 比锚点旧
     * @param userRole     1 老师，0 家长
     */
    public static List<Message> fetchMessages(Context context, int messageType, String lastCreateAt, int pageSize,
                                              int messageSource, int direction, int userRole, String classId)
            throws VolleyError {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_messages));
        addCommonParams(api);
        // Every argument is sent as a parameter, so callers must pass the anchor, direction and
        // role values in the meanings given above.
        api.addParams("message_type", messageType);
        api.addParams("last_create_at", lastCreateAt);
        api.addParams("page_size", pageSize);
        api.addParams("message_source", messageSource);
        api.addParams("direction", direction);
        api.addParams("user_role", userRole);
        api.addParams("class_id", classId);
        RequestFuture<List<Message>> future = RequestFuture.newFuture();
        return new SynRequest<List<Message>>(context, api, future) {
        }.getResult();
    }

    /**
     * 推送通知某类消息有更新后，拉取该类的新消息和同步时间，返回 MessageGroupInfo 的 json
     */
    public static MessageGroupInfo getMessageGroup(Context context, int messageType) throws VolleyError {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_message_group));
        addCommonParams(api);
        api.addParams("message_type", messageType);
        // Reads the locally stored p2p and group sync times on every call; this method does not
        // update them.
        api.addParams("p2p_message_sync_at", ProcessUtil.getP2PTime(context));
        api.addParams("group_message_sync_at", ProcessUtil.getGroupTime(context));
        RequestFuture<MessageGroupInfo> future = RequestFuture.newFuture();
        return new SynRequest<MessageGroupInfo>(context, api, future) {
        }.getResult();
    }

    /**
     * 假条状态列表，返回 LeaveStatus 的 json 数组
     */
    public static List<LeaveStatus> getLeaveStatusList(Context context, String leaveId) throws VolleyError {
        // Unlike the other two fetches, no common params are added, and leaveId is sent under the
        // key message_id.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_leave_status_list));
        api.addParams("message_id", leaveId);
        RequestFuture<List<LeaveStatus>> future = RequestFuture.newFuture();
        return new SynRequest<List<LeaveStatus>>(context, api, future) {
        }.getResult();
    }

    /**
     * 本地没有的发送者，从服务器取来存入通讯录
     */
    public static void refreshContact(final Context context, String userId) {
        // A contact already in the local table means no request is made at all.
        if (new FriendDao().getFriendByUserId(context, userId) != null) {
            return;
        }
        UserApi.getOtherUserProfile(context, userId, new Response.Listener<Friend>() {
            @Override
            public void onResponse(Friend friend) {
                // Only a non-null profile is inserted, and the insert runs in the response
                // callback, not before this method returns.
                if (friend != null) {
                    new FriendDao().insertFriend(context, friend);
                }
            }
        }, null, null);
    }

    /**
     * 重新获取群组及成员并入库
     */
    public static void refreshGroup(Context context, String groupId) {
        // No response or error listener is given, so the save2Local callback is the only work
        // attached to success.
        GroupApi.getGroup(context, groupId, null, null, new LocalProcessor<FriendGroup>() {
            @Override
            public void save2Local(Context context, FriendGroup group) throws DBError {
                // Writes the group together with its members; a DBError here propagates out of
                // save2Local as its signature allows.
                new GroupDao().saveGroupWithFriends(context, group);
            }
        });
    }
}
