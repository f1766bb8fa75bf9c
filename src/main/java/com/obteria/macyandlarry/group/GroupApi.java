/*
 * Sends single group-management requests: saving or removing a group in the address book,
 * fetching, creating, joining, renaming, leaving and deleting groups, and removing a member. Each
 * method builds a VcomApi from a string-resource URL, adds parameters, wraps it in a VCRequest
 * with CodeMessageParser for a result code or GroupInfoParser for a FriendGroup, and dispatches it
 * through RequestManager. No method sets time_out or chains a further request; only getGroup and
 * createGroup accept a LocalProcessor, which is attached to their request. The caller's identity
 * is taken from different sources per method.
 */
package com.obteria.macyandlarry.group;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.parser.CodeMessageParser;
import com.obteria.macyandlarry.parser.GroupInfoParser;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.VCRequest;

public class GroupApi extends ApiHelper {

    /**
     * ProcessUtil.getUser(context) must return a user here, as its id is read without a null
     * check.
     */
    public static void saveGroupToAddressBook(Context context, String groupId, Listener<CodeMessage> listener, ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_groupsavetoaddressbook));
        api.addParams("user_id", ProcessUtil.getUser(context).getUserId());
        api.addParams("group_id", groupId);
        VCRequest<CodeMessage> request = new VCRequest<CodeMessage>(context, api, listener, errorListener, new CodeMessageParser());
        RequestManager.doRequest(request, context);
    }

    /**
     * Relies on addCommonParams for the caller's identity and adds only the school and group ids;
     * GroupInfoParser turns the reply into a FriendGroup for listener.
     */
    public static void getGroup(Context context, String groupId, Response.Listener<FriendGroup> listener, Response.ErrorListener errorListener, LocalProcessor<FriendGroup> localProcessor) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_group));
        addCommonParams(api);
        api.addParams("school_id", getCurrentSchoolId());
        api.addParams("group_id", groupId);
        VCRequest<FriendGroup> request = new VCRequest<FriendGroup>(context, api, listener, errorListener, new GroupInfoParser());
        request.setLocalProccessor(localProcessor);
        RequestManager.doRequest(request, context);
    }

    /**
     * Unlike the other membership calls, the caller id comes from getCurrentUserId; memberIds is
     * sent as given, as one string.
     */
    public static void joinGroup(Context context, String groupId, String memberIds, Listener<CodeMessage> listener, ErrorListener errorListener) {

        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_groupjoin));
        api.addParams("user_id", getCurrentUserId());
        api.addParams("group_id", groupId);
        api.addParams("member_ids", memberIds);

        VCRequest<CodeMessage> request = new VCRequest<CodeMessage>(context, api, listener, errorListener, new CodeMessageParser());
        RequestManager.doRequest(request, context);
    }

    /**
     * Identifies the caller by register name, device fields and timestamp rather than by user id;
     * groupIds and userIds are passed through as single strings, and the created group comes back
     * as a FriendGroup.
     */
    public static void createGroup(Context context, String groupIds, String userIds, Response.Listener<FriendGroup> listener, Response.ErrorListener errorListener, LocalProcessor<FriendGroup> localProcessor) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_create_group));
        api.addParams("user_name", getCurrentRegisterName());
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", getDeviceId());
        api.addParams("time", getTimestamp());
        api.addParams("school_id", getCurrentSchoolId());
        api.addParams("group_ids", groupIds);
        api.addParams("user_ids", userIds);
        VCRequest<FriendGroup> request = new VCRequest<FriendGroup>(context, api, listener, errorListener, new GroupInfoParser());
        request.setLocalProccessor(localProcessor);
        RequestManager.doRequest(request, context);
    }

    public static void deleteGroupFromAddressBook(Context context, String groupId, Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener) {
        // Sends the same user_id and group_id pair as saveGroupToAddressBook, to a different URL.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_groupdeletefromaddressbook));
        api.addParams("user_id", ProcessUtil.getUser(context).getUserId());
        api.addParams("group_id", groupId);
        VCRequest<CodeMessage> request = new VCRequest<CodeMessage>(context, api, listener, errorListener, new CodeMessageParser());
        RequestManager.doRequest(request, context);
    }

    // 删除群成员
    public static void deleteMember(Context context, String groupId, String memberId, Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener) {
        // Sends the caller's id, the group and the single member to remove; the caller's id again
        // needs ProcessUtil.getUser(context) to be non-null.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_group_deleteMember));
        api.addParams("user_id", ProcessUtil.getUser(context).getUserId());
        api.addParams("group_id", groupId);
        api.addParams("member_id", memberId);
        VCRequest<CodeMessage> request = new VCRequest<CodeMessage>(context, api, listener, errorListener, new CodeMessageParser());
        RequestManager.doRequest(request, context);
    }

    // 删除群
    public static void deleteGroup(Context context, String groupId, Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener) {
        // Sends the same user_id and group_id pair as deleteGroupFromAddressBook, to a different
        // URL.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_group_deleteGroup));
        api.addParams("user_id", ProcessUtil.getUser(context).getUserId());
        api.addParams("group_id", groupId);
        VCRequest<CodeMessage> request = new VCRequest<CodeMessage>(context, api, listener, errorListener, new CodeMessageParser());
        RequestManager.doRequest(request, context);
    }

    // 重命名讨论组
    public static void renameGroup(Context context, String groupId, String groupName, Listener<CodeMessage> listener, ErrorListener errorListener) {
        // Identity comes from addCommonParams, as in getGroup; groupName is sent as given.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_rename_group));
        addCommonParams(api);
        api.addParams("group_id", groupId);
        api.addParams("group_name", groupName);
        VCRequest<CodeMessage> request = new VCRequest<CodeMessage>(context, api, listener, errorListener, new CodeMessageParser());
        RequestManager.doRequest(request, context);

    }

    public static void quitGroup(Context context, String groupId, Listener<CodeMessage> listener, ErrorListener errorListener) {
        // Sends only the caller's id and the group id; the reply is parsed into a CodeMessage.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_group_quit));
        api.addParams("user_id", ProcessUtil.getUser(context).getUserId());
        api.addParams("group_id", groupId);
        VCRequest<CodeMessage> request = new VCRequest<CodeMessage>(context, api, listener, errorListener, new CodeMessageParser());
        RequestManager.doRequest(request, context);
    }
}
