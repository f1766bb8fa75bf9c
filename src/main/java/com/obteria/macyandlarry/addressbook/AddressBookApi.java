/*
 * Builds address-book requests against the app's API and chains them so that groups and friend
 * profiles are fetched and written to the local database. syncGroups picks one of two chains by
 * user type: teachers go joined groups, then teacher groups, then all user profiles; other users
 * go joined groups, then parent groups. The joined groups travel forward as a Group<FriendGroup>,
 * and the second step's local processor hands GroupDao those groups merged with the groups it
 * fetched. Each step reports errors through a wrapper that skips a null errorListener, and each
 * chain ends by calling listener.onResponse(null). The remaining methods send single requests for
 * profiles and the address-book update flag.
 */
package com.obteria.macyandlarry.addressbook;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.parser.UsersProfileParser;
import com.obteria.macyandlarry.parser.CodeMessageParser;
import com.obteria.macyandlarry.parser.FriendParser;
import com.obteria.macyandlarry.parser.FriendGroupListParser;
import com.obteria.macyandlarry.parser.UserParser;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.TextReqest;
import com.valrivel.common.http.request.VCRequest;

/**
 * 同步通讯录请求： 主要同步群组和好友信息，并保存至本地。
 * */
public class AddressBookApi extends ApiHelper {
    /**
     * Value copied into api.time_out on every request built here except the one in
     * requestJoinedGroups, which leaves time_out as VcomApi sets it.
     */
    public static final int TIME_OUT_MS = 30000;

    /**
     * 更新群组成员关系
     * */
    public static void syncGroups(final Context context, final Response.Listener<Void> listener, final Response.ErrorListener errorListener) {
        // App hints are refreshed before any request is sent, so this happens even when the sync
        // later fails.
        CacheManager.updateAppHints();
        // The comparison calls equals on getCurrentUserType(), so a null user type throws here
        // rather than falling to the else branch. Only teachers reach requestAllUserProfiles; the
        // other chain stops after parent groups and does not refresh friend profiles.
        if (getCurrentUserType().equals(Init.getInstance().getRoleTeacher())) {
            requestJoinedGroupsForTeacher(context, listener, errorListener);
        } else {
            requestJoinedGroups(context, listener, errorListener);
        }
    }

    /**
     * 同步用户信息
     * */
    public static void refreshSubject(Context context, User user) {
        // The passed user only gates the call; the subject that is stored comes from the freshly
        // fetched profile, whose parameter shadows this one.
        if (user != null) {
            // No error listener or local processor is given, so updateSubject runs only on a
            // successful fetch and nothing else is saved.
            fetchUserProfileAsync(context, new Listener<User>() {
                @Override
                public void onResponse(User user) {
                    ProcessUtil.updateSubject(context, user.getSubject());
                }
            }, null, null);
        }
    }

    /**
     * 获取用户信息,异步
     * */
    public static void fetchUserProfileAsync(Context context,
                                             Response.Listener<User> listener,
                                             Response.ErrorListener errorListener,
                                             LocalProcessor<User> localProcessor) {
        // Identifies the user by the current register name plus a timestamp and the device type
        // and id; the reply is parsed by UserParser into a User for listener, with localProcessor
        // attached to the request.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_user_profile));
        api.time_out = TIME_OUT_MS;
        api.addParams("user_name", getCurrentRegisterName());
        api.addParams("time", getTimestamp());
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", getDeviceId());
        VCRequest<User> request = new VCRequest<User>(context, api, listener, errorListener, new UserParser());
        request.setLocalProccessor(localProcessor);
        RequestManager.doRequest(request, context);
    }

    /**
     * 用户信息
     * */
    public static void fetchUserProfile(Context context,
                                        Response.Listener<User> listener,
                                        Response.ErrorListener errorListener,
                                        LocalProcessor<User> localProcessor) {
        // Builds the same URL, parameters, parser and local processor as fetchUserProfileAsync.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_user_profile));
        api.time_out = TIME_OUT_MS;
        api.addParams("user_name", getCurrentRegisterName());
        api.addParams("time", getTimestamp());
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", getDeviceId());
        VCRequest<User> request = new VCRequest<User>(context, api, listener, errorListener, new UserParser());
        request.setLocalProccessor(localProcessor);
        RequestManager.doRequest(request, context);
    }

    /**
     * 好友信息
     * */
    public static void requestFriendProfile(Context context, String userName,
                                            Response.Listener<Friend> listener,
                                            Response.ErrorListener errorListener,
                                            LocalProcessor<Friend> localProcessor) {
        // Looks up any user by the given userName alone, with no timestamp or device fields, and
        // FriendParser turns the reply into a Friend.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_user_profile_forYjt));
        api.time_out = TIME_OUT_MS;
        api.addParams("user_name", userName);
        VCRequest<Friend> request = new VCRequest<Friend>(context, api, listener, errorListener, new FriendParser());
        request.setLocalProccessor(localProcessor);
        RequestManager.doRequest(request, context);
    }

    /**
     * 非老师用户获取已加入的群组信息
     * */
    public static void requestJoinedGroups(final Context context, final Response.Listener<Void> listener, final Response.ErrorListener errorListener) {
        // This request sets no time_out and no local processor, so the joined groups reach the
        // database only through requestParentGroups' local processor, merged with the parent
        // groups.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_joined_groups));
        addCommonParams(api);
        // parent_name carries the current register name for every user type; the teacher variant
        // sends the same value.
        api.addParams("parent_name", getCurrentRegisterName());
        api.addParams("only_new", "0");
        api.addParams("user_type", getCurrentUserType());
        api.addParams("school_id", getCurrentSchoolId());
        Listener<Group<FriendGroup>> successListener = new Listener<Group<FriendGroup>>() {
            @Override
            public void onResponse(Group<FriendGroup> response) {
                // An exception while starting the parent-group request is printed and swallowed,
                // so in that case neither listener nor errorListener is called and the sync
                // reports nothing.
                try{
                    requestParentGroups(context, listener, errorListener,response);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        // Forwards a failure only when the caller supplied an errorListener; with a null one,
        // errors end here silently.
        Response.ErrorListener errorListener2 = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        };

        VCRequest<Group<FriendGroup>> request = new VCRequest<Group<FriendGroup>>(context,
                api, successListener, errorListener2, new FriendGroupListParser());
        RequestManager.doRequest(request, context);
    }

    /**
     * 老师获取已加入的群组信息
     * */
    public static void requestJoinedGroupsForTeacher(final Context context,
                                                     final Listener<Void> listener, final ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_joined_groups));
        api.time_out = TIME_OUT_MS;
        addCommonParams(api);
        api.addParams("parent_name", getCurrentRegisterName());
        api.addParams("only_new", "0");
        api.addParams("user_type", getCurrentUserType());
        api.addParams("school_id", getCurrentSchoolId());
        Listener<Group<FriendGroup>> successListener = new Listener<Group<FriendGroup>>() {
            @Override
            public void onResponse(Group<FriendGroup> response) {
                // Copies the joined groups into a fresh Group, which requestTeacherGroups extends
                // with teacher groups before saving; the response object itself is not passed on.
                Group<FriendGroup> cloneFGroup = new Group<FriendGroup>();
                cloneFGroup.addAll(response);
                requestTeacherGroups(context, cloneFGroup, listener, errorListener);
            }
        };

        Response.ErrorListener errorListener2 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        };

        VCRequest<Group<FriendGroup>> request = new VCRequest<Group<FriendGroup>>(context,
                api, successListener, errorListener2, new FriendGroupListParser());
        RequestManager.doRequest(request, context);
    }

    public static void requestTeacherGroups(final Context context,
                                            final Group<FriendGroup> group,
                                            final Response.Listener<Void> listener,
                                            final Response.ErrorListener errorListener) {
        // Second teacher step: the parameters match the joined-groups request, but the URL is the
        // teacher-group resource.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_groups_for_teacher));
        api.time_out = TIME_OUT_MS;
        addCommonParams(api);
        api.addParams("parent_name", getCurrentRegisterName());
        api.addParams("only_new", "0");
        api.addParams("user_type", getCurrentUserType());
        api.addParams("school_id", getCurrentSchoolId());
        Listener<Group<FriendGroup>> successListener = new Listener<Group<FriendGroup>>() {

            @Override
            public void onResponse(Group<FriendGroup> response) {
                // The response is ignored here, since the local processor below is what merges and
                // saves the groups; the chain continues with friend profiles.
                requestAllUserProfiles(context, listener, errorListener);
            }
        };

        Response.ErrorListener errorListener2 = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        };

        VCRequest<Group<FriendGroup>> request = new VCRequest<Group<FriendGroup>>(context,
                api, successListener, errorListener2, new FriendGroupListParser());
        request.setLocalProccessor(new LocalProcessor<Group<FriendGroup>>() {

            @Override
            public void save2Local(Context context, Group<FriendGroup> t) throws DBError {
                saveGroups(context, t);
            }

            // Example: with 3 joined groups in group and 2 fetched teacher groups, group ends with
            // 5 entries and processFixedGroups receives all 5.
            private void saveGroups(Context context, Group<FriendGroup> fGroup) throws DBError {
                // 添加到Group
                group.addAll(fGroup);
                // Clearing leaves the fetched list empty after the merge; the success listener
                // above never reads its response, so nothing here depends on it.
                fGroup.clear();
                // 更新数据库
                GroupDao groupDao = new GroupDao();
                groupDao.processFixedGroups(context, group);
            }
        });
        RequestManager.doRequest(request, context);
    }

    public static void requestParentGroups(final Context context,
                                           final Response.Listener<Void> listener, final Response.ErrorListener errorListener,
                                           final Group<FriendGroup> group) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_groups_for_parent));
        api.time_out = TIME_OUT_MS;
        addCommonParams(api);
        api.addParams("parent_name", getCurrentRegisterName());
        api.addParams("only_new", "0");
        api.addParams("user_type", getCurrentUserType());
        api.addParams("school_id", getCurrentSchoolId());
        Listener<Group<FriendGroup>> successListener = new Listener<Group<FriendGroup>>() {

            @Override
            public void onResponse(Group<FriendGroup> response) {
                // Ends the non-teacher chain with no data; listener is called without a null
                // check, so callers must pass a non-null one.
                listener.onResponse(null);
            }
        };

        Response.ErrorListener errorListener2 = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        };

        VCRequest<Group<FriendGroup>> request = new VCRequest<Group<FriendGroup>>(context,
                api, successListener, errorListener2, new FriendGroupListParser());
        request.setLocalProccessor(new LocalProcessor<Group<FriendGroup>>() {

            @Override
            public void save2Local(Context context, Group<FriendGroup> t) throws DBError {
                saveGroups(context, t);
            }

            // Unlike the teacher variant, the fetched list is not cleared. Example: 2 joined
            // groups plus 4 parent groups gives processFixedGroups 6 entries.
            private void saveGroups(Context context, Group<FriendGroup> fGroup) throws DBError {
                // 添加到Group
                group.addAll(fGroup);
                // 更新数据库
                GroupDao groupDao = new GroupDao();
                groupDao.processFixedGroups(context, group);
            }
        });
        RequestManager.doRequest(request, context);
    }


    /**
     * 获取好友关系
     * */
    public static void requestAllUserProfiles(final Context context,
                                              final Listener<Void> listener, final ErrorListener errorListener) {

        Listener<Group<Friend>> successListener = new Listener<Group<Friend>>() {

            @Override
            public void onResponse(Group<Friend> response) {
                // Final step of the teacher chain; completion carries no data, and listener must
                // be non-null because it is called directly.
                listener.onResponse(null);
            }
        };
        Response.ErrorListener errorListener2 = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        };
        // Profiles are requested by user id rather than register name; grouop_id and class_id are
        // sent as null, and addParams decides how null values are encoded.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_all_user_profile));
        api.time_out = TIME_OUT_MS;
        api.addParams("user_id", getCurrentUserId());
        api.addParams("user_type", getCurrentUserType());
        api.addParams("school_id", getCurrentSchoolId());
        api.addParams("grouop_id", null);
        api.addParams("class_id", null);
        VCRequest<Group<Friend>> request = new VCRequest<Group<Friend>>(context,
                api, successListener, errorListener2, new UsersProfileParser());
        request.setLocalProccessor(new LocalProcessor<Group<Friend>>() {

            @Override
            public void save2Local(Context context, Group<Friend> group) throws DBError {
                saveProfiles(context, group);
            }

            private void saveProfiles(Context context, Group<Friend> group) throws DBError {
                // 更新数据库
                FriendDao friendDao_temp = new FriendDao();
                // saveSortedFriends receives the whole list of Friend entries that
                // UsersProfileParser produced from the reply.
                friendDao_temp.saveSortedFriends(context, group);
            }

        });
        RequestManager.doRequest(request, context);

    }

    /**
     * 检查更新
     * */
    public static void checkAddressBookUpdate(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // TextReqest takes no parser, so listener receives the reply as a String; only user_id is
        // sent.
        final VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_addressbook_check_update));
        api.time_out = TIME_OUT_MS;
        api.addParams("user_id", getCurrentUserId());
        TextReqest request = new TextReqest(context, api, listener, errorListener);
        RequestManager.doRequest(request, context);
    }

    /**
     * 清除更新标记
     * */
    public static void clearUpdatingFlag(Context context, Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener) {
        // getCurrentUser must not return null here, as its result is dereferenced straight away.
        User user = getCurrentUser();
        // The local flag is set to the string "false" and saved before the request is sent, so it
        // stays cleared even if the server call then fails.
        user.setFlag_of_updating("false");
        ProcessUtil.updateUser(context, user);
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_addressbook_update_flag));
        api.time_out = TIME_OUT_MS;
        // user_id comes from the same User object that was just updated and saved.
        api.addParams("user_id", user.getUserId());
        VCRequest<CodeMessage> request = new VCRequest<CodeMessage>(context, api, listener, errorListener, new CodeMessageParser());
        RequestManager.doRequest(request, context);
    }
}
