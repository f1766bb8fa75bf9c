/*
 * Answers the app's HTTP calls from one shared Store: the constructor maps each path to a handler,
 * the CircleRoutes, NoticeRoutes and HomeworkRoutes constructors add theirs to the same map, and
 * the synchronized handle looks a path up there first. If no route matches, handle serves a file
 * of WEB_DIR for a /web/ path, then a stored upload, then a CMS entry, and gives null when none
 * matches. Handlers read parameters through StandInServer.Req, change Store records in place and
 * answer maps built by obj. Changes that other users must see either set their flag_of_updating or
 * go through push, which queues a GSON frame in the Store outbox and hands it to the Push hook
 * when one is set.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the school platform's servers: every endpoint the app calls, answered from the Store.
 * Paths are the values of the R.string url_* keys in src/main/res/values/urls.xml (the key is named
 * beside each route); ApiUrls' literal paths and the CMS files are served as they are. Every Domain URL
 * of the area config is the server's own base, unless the seed names one (a placeholder host reached
 * through the proxy), so a path is the same on every host; lp_url is the push server's ws:// address.
 */
public class Api {

    public interface Handler {
        Object handle(StandInServer.Req r) throws Exception;
    }

    /** Hook for the push connection (/notification/listenWebSocket): gets every frame put in the outbox. */
    public interface Push {
        void send(String userId, String frame);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** where the web pages are; runs start from the project folder */
    static final String WEB_DIR = System.getProperty("standin.web", "stubs/server/web");

    final Store store;
    final String base;
    final Map<String, Handler> routes = new LinkedHashMap<>();
    Push push;
    /** the push server's address, answered as every area's lp_url */
    String pushUrl;

    Api(Store store, String base) {
        this.store = store;
        this.base = base;
        // area config: "http://config.example/area_config" + url_get_dns
        on("url_get_dns", "/area_config/domain/list", this::domains);
        // session and profiles
        on("url_login", "/api/user/login", this::login);
        on("url_logout", "/api/user/logout", this::logout);
        on("url_check_account", "/api/user/checkAccount", this::checkAccount);
        on("url_get_user_profile", "/api/user/profile", r -> profile(user(r)));
        on("url_user_profile_forYjt", "/api/user/profileForYjt", r -> profile(user(r)));
        on("url_get_other_profie", "/api/user/otherProfile", r -> profile(store.userById(r.p("other_user_id"))));
        on("url_modify_profile", "/api/user/modifyProfile", this::modifyProfile);
        on("url_set_header", "/api/user/setHeader", this::setHeader);
        on("url_get_teacher_class_relation", "/api/user/teacherClassRelation", this::teacherClassRelation);
        // address book
        on("url_joined_groups", "/api/addressbook/joinedGroups", r -> groups(r, false));
        on("url_get_groups_for_teacher", "/api/addressbook/teacherGroups", r -> groups(r, true));
        on("url_get_groups_for_parent", "/api/addressbook/parentGroups", r -> groups(r, true));
        on("url_get_all_user_profile", "/api/addressbook/allUserProfile", this::allUserProfile);
        on("url_addressbook_check_update", "/api/addressbook/checkUpdate", this::checkUpdate);
        on("url_addressbook_update_flag", "/api/addressbook/clearUpdateFlag", this::clearUpdateFlag);
        // groups
        on("url_get_group", "/api/group/get", this::getGroup);
        on("url_create_group", "/api/group/create", this::createGroup);
        on("url_groupjoin", "/api/group/join", this::joinGroup);
        on("url_rename_group", "/api/group/rename", this::renameGroup);
        on("url_group_quit", "/api/group/quit", this::quitGroup);
        on("url_group_deleteGroup", "/api/group/delete", this::deleteGroup);
        on("url_group_deleteMember", "/api/group/deleteMember", this::deleteMember);
        on("url_groupsavetoaddressbook", "/api/group/saveToAddressBook", r -> saveGroup(r, true));
        on("url_groupdeletefromaddressbook", "/api/group/removeFromAddressBook", r -> saveGroup(r, false));
        // messages
        on("url_send_message", "/api/message/send", this::sendMessage);
        on("url_forward_message_to_friend", "/api/message/forwardToFriend", r -> forward(r, false));
        on("url_forward_message_to_group", "/api/message/forwardToGroup", r -> forward(r, true));
        on("url_send_for_unxin", "/api/message/sendToUsers", this::sendToUsers);
        on("url_send_individuation_sms", "/api/message/sendIndividuationSms", this::sendToUsers);
        on("url_post_static", "/api/message/postStatus", this::postStatus);
        on("url_msg_static", "/api/message/statistics", this::statistics);
        on("url_get_message_group", "/api/message/sync", this::syncMessages);
        on("url_get_messages", "/api/message/list", this::listMessages);
        on("url_get_school_messages", "/api/message/schoolNo", this::schoolMessages);
        on("url_get_school_nos", "/api/message/schoolNos", this::schoolNos);
        on("url_get_message_tpltype", "/api/template/types", this::templateTypes);
        on("url_get_message_tpl_by_id", "/api/template/byType", this::templates);
        // themes and leave notes
        on("ApiUrls.replyUrl", "/homework/reply", this::reply);
        on("url_leave_post_statu", "/api/leave/postStatus", this::postLeaveStatus);
        on("url_leave_status_list", "/api/leave/statusList", this::leaveStatuses);
        // SSO, TMS and classes
        on("url_sso_login", "/sso/login", this::ssoLogin);
        on("url_student_detail_info", "/sso/studentDetail", this::studentDetail);
        on("url_query_buy_state", "/sso/buyState", this::buyState);
        on("url_tms_querySchoolClass", "/tms/querySchoolClass", r -> classInfos(store.userByName(r.p("userName"))));
        on("url_tms_addTeacherToClassI", "/tms/addTeacherToClass", r -> teacherInClass(r.p("userName"), r.p("classCode"), true));
        on("url_tms_delTeacherFromClassI", "/tms/delTeacherFromClass", r -> teacherInClass(r.p("userName"), r.p("classId"), false));
        on("url_tms_replaceStudentInfo", "/tms/replaceStudentInfo", r -> moveStudent(r.p("student_account"), r.p("classCode")));
        on("url_api_changeTeacherClass", "/api/class/changeTeacherClass", r -> teacherInClass(r.p("teacher_account"), r.p("class_id"),
                !Arrays.asList("del", "delete", "remove").contains(r.p("command"))));
        on("url_api_changeStudentClass", "/api/class/changeStudentClass", r -> moveStudent(r.p("student_account"), r.p("class_id")));
        // family numbers (ApiUrls)
        on("ApiUrls.modifyFamilyNumUrl", "/registe/modifyFamilyNum", this::modifyFamilyNum);
        on("ApiUrls.queryFamilyNumUrl", "/registe/queryFamilyNum", this::queryFamilyNum);
        on("ApiUrls.replaceStudentInfoUrl", "/user/replaceStudentInfo", this::liveInSchool);
        on("ApiUrls.studentInfoUrl", "/user/getStudentInfo", r -> studentOrError(r, false));
        on("ApiUrls.cardInfoUrl", "/user/getCardInfo", r -> studentOrError(r, true));
        // uploads
        on("url_upload_token", "/upload/token", this::uploadToken);
        on("url_upload", "/upload/file", r -> upload(r, false));
        on("url_upload_english_record", "/eng/uploadRecord", r -> upload(r, true));
        // ads for the web pages, teaching resources (pls_url)
        on("url_get_ads", "/api/ads", r -> store.ads);
        on("url_get_resource", "/pls/resource", this::resource);
        // versions and CMS
        on("url_get_new_versionNo", "/api/version/latest", this::latestVersion);
        on("url_get_zip_versions", "/api/version/zipVersions", r -> store.zip_versions);
        on("version_desp_url", "/cms/readfile", r -> cmsFile(r.p("readfile")));
        // the teaching cloud disk (CloudFolderApi)
        on("url_cloud_files", "/api/cloud/files", r -> cloudFiles(r));
        on("url_cloud_add", "/api/cloud/add", r -> {
            Map<String, String> file = new LinkedHashMap<>();
            for (String key : new String[]{"resTitle", "resForm", "resUrl"}) {
                file.put(key, r.p(key));
            }
            cloudFiles(r).add(file);
            return obj("result", "1");
        });
        // teaching apps the user may not open (JiaoXueYingYongDBO)
        on("url_get_app_authority", "/api/app/authority",
                r -> store.unauthorizedApps.getOrDefault(String.valueOf(r.p("user_name")), new ArrayList<>()));
        // the class circle (url_bjq_*)
        new CircleRoutes(store, routes);
        // notice themes, read counts and reminders
        new NoticeRoutes(this, routes);
        // homework contents, handed-in works, marking and likes
        new HomeworkRoutes(this, routes);
    }

    private List<Map<String, String>> cloudFiles(StandInServer.Req r) {
        return store.cloud_files.computeIfAbsent(String.valueOf(r.p("user_name")), k -> new ArrayList<>());
    }

    private void on(String key, String path, Handler h) {
        routes.put(path, h);
    }

    /** Answers one request; null means no such path. */
    synchronized Object handle(StandInServer.Req r) throws Exception {
        Handler h = routes.get(r.path);
        if (h != null) {
            return h.handle(r);
        }
        if (r.path.startsWith("/web/") && !r.path.contains("..")) {
            // the pages the web container opens: files of stubs/server/web
            java.io.File page = new java.io.File(WEB_DIR, r.path.substring(5));
            return page.isFile() ? java.nio.file.Files.readAllBytes(page.toPath()) : null;
        }
        if (store.uploads.containsKey(r.path)) {
            return store.uploads.get(r.path).data;
        }
        return store.cms.get(r.path);
    }

    // ---- answers ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> error(int code, String message) {
        return obj("error", obj("code", code, "message", message));
    }

    static Map<String, Object> ok() {
        return obj("status", obj("code", "0", "message", "成功"));
    }

    static Map<String, Object> list(Collection<?> items) {
        return obj("data", items);
    }

    private static List<String> ids(String s) {
        List<String> list = new ArrayList<>();
        if (s != null) {
            for (String id : s.split("[,;]")) {
                if (!id.trim().isEmpty() && !list.contains(id.trim())) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    /** the calling user, named by user_name, user_id or sender_id */
    private Store.User user(StandInServer.Req r) {
        Store.User u = store.userByName(r.p("user_name"));
        if (u == null) {
            u = store.userById(r.p("user_id") != null ? r.p("user_id") : r.p("sender_id"));
        }
        return u;
    }

    private Map<String, Object> friend(Store.User u) {
        StringBuilder children = new StringBuilder();
        for (Store.Student s : store.children(u)) {
            children.append(children.length() > 0 ? "," : "").append(s.studentNumber);
        }
        return obj("id", u.id, "name", u.name, "user_type", u.user_type, "real_name", u.real_name,
                "nick_name", u.nick_name, "sex", u.sex, "header_image_url", u.header_image_url, "mobile", u.mobile,
                "sign", u.sign, "school_id", u.school_id, "area_id", u.area_id, "subject", u.subject,
                "verify_when_follow", u.verify_when_follow, "permission_level", u.permission_level,
                "flag_of_updating", u.flag_of_updating, "children_account", children.toString(),
                "relation_account", children.toString());
    }

    private Object profile(Store.User u) {
        return u == null ? error(404, "用户不存在") : obj("profile", friend(u));
    }

    private Map<String, Object> groupJson(Store.Group g, Store.User viewer) {
        List<Object> members = new ArrayList<>();
        for (String id : g.members) {
            Store.User m = store.userById(id);
            if (m != null) {
                members.add(friend(m));
            }
        }
        return obj("id", g.id, "name", g.name, "set_name", g.name, "creator_id", g.creator_id,
                "members_count", String.valueOf(members.size()), "created_at", g.created_at,
                "save", viewer != null && g.saved_by.contains(viewer.id) ? "1" : "0",
                "header_image_url", g.header_image_url, "group_type", g.group_type, "school_id", g.school_id,
                "class_id", g.class_id, "grade_id", g.grade_id, "teacher_in_charge", g.teacher_in_charge,
                "yjt_group_id", g.yjt_group_id, "members", members);
    }

    /** a message with the keys parser.MessageParser reads (text, audio, picture) and the Message entity's own */
    private Map<String, Object> messageJson(Store.Message m, String viewer) {
        String text = m.text;
        JsonObject homework = parseObject(m.text);
        if (java.util.List.of(9, 16, 18, 21).contains(m.message_type) && homework.size() > 0) {
            // a homework message carries the count of its recipients, as the platform's do
            homework.addProperty("total_num", store.recipients(m).size());
            text = homework.toString();
        }
        Map<String, Object> json = obj("message_id", m.message_id, "sender_id", m.sender_id,
                "receiver_id", m.receivers != null && viewer != null ? viewer : m.receiver_id,
                "receiver_type", m.group_id != null ? 1 : 0, "message_type", m.message_type,
                "text", text, "content", text, "created_at", m.created_at,
                "message_source", m.group_id != null ? "2" : "1");
        if (m.group_id != null) {
            json.put("group_id", m.group_id);
        }
        if (viewer != null && !viewer.equals(m.sender_id)) {
            // pulled by a receiver: a received message, not yet played
            json.put("is_come", 1);
            json.put("send_state", 0);
        }
        if (m.audio != null) {
            json.put("audio", m.audio);
            json.put("audio_path", m.audio);
        }
        if (m.picture != null) {
            json.put("picture", m.picture);
            JsonObject picture = parseObject(m.picture);
            for (String key : new String[]{"thumb_image_url", "source_image_url"}) {
                if (picture.has(key)) {
                    json.put(key, picture.get(key).getAsString());
                }
            }
        }
        return json;
    }

    private Map<String, Object> classInfo(Store.SchoolClass c) {
        return obj("classId", c.id, "className", c.name, "gradeCode", c.grade_id, "schoolId", c.school_id);
    }

    private List<Object> classInfos(Store.User u) {
        List<Object> list = new ArrayList<>();
        if (u != null) {
            for (Store.SchoolClass c : store.classesOf(u)) {
                list.add(classInfo(c));
            }
        }
        return list;
    }

    /** queues a push frame for a user and hands it to the push hook */
    void push(String userId, Map<String, Object> frame) {
        String json = GSON.toJson(frame);
        store.outbox.computeIfAbsent(userId, k -> new ArrayList<>()).add(json);
        if (push != null) {
            push.send(userId, json);
        }
    }

    private void markUpdating(Collection<String> userIds, Store.User except) {
        for (String id : userIds) {
            Store.User u = store.userById(id);
            if (u != null && u != except) {
                u.flag_of_updating = "true";
            }
        }
    }

    // ---- area config and session ----

    private Object domains(StandInServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> d : store.domains) {
            Map<String, Object> domain = obj("areaCode", d.get("areaCode"), "areaName", d.get("areaName"));
            // a URL the seed gives stays (api_url, to which the app appends ":8080/publish")
            for (String key : new String[]{"api_url", "upload_url", "sso_url", "tms_url", "tqms_url", "pls_url",
                    "eng_url", "hdxx_url", "cms_url", "download_url"}) {
                domain.put(key, d.getOrDefault(key, base));
            }
            domain.put("lp_url", pushUrl);
            // url_json: the domain's addresses as JSON, which getDomainInfo hands to a page
            domain.put("url_json", d.getOrDefault("url_json", GSON.toJson(domain)));
            list.add(domain);
        }
        return list;
    }

    private Object login(StandInServer.Req r) {
        Store.User u = store.userByName(r.p("user_name"));
        if (u == null || !u.password.equalsIgnoreCase(String.valueOf(r.p("user_password")))) {
            return error(401, "用户名或密码错误");
        }
        store.devices.put(u.id, r.p("device_identifier"));
        return profile(u);
    }

    private Object logout(StandInServer.Req r) {
        Store.User u = user(r);
        if (u != null) {
            store.devices.remove(u.id);
        }
        return ok();
    }

    private Object checkAccount(StandInServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.User u : store.users) {
            if (u.mobile.equals(r.p("mobile"))) {
                list.add(friend(u));
            }
        }
        return obj("friends", list);
    }

    private Object modifyProfile(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null) {
            return error(404, "用户不存在");
        }
        u.real_name = r.p("real_name") != null ? r.p("real_name") : u.real_name;
        u.nick_name = r.p("nick_name") != null ? r.p("nick_name") : u.nick_name;
        u.verify_when_follow = r.p("verify_when_follow") != null ? r.p("verify_when_follow") : u.verify_when_follow;
        u.sex = r.p("sex") != null ? r.p("sex") : u.sex;
        u.sign = r.p("sign") != null ? r.p("sign") : u.sign;
        return profile(u);
    }

    private Object setHeader(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null) {
            return error(404, "用户不存在");
        }
        u.header_image_url = r.p("header_image_url");
        return ok();
    }

    private Object teacherClassRelation(StandInServer.Req r) {
        List<Object> list = new ArrayList<>();
        Store.User u = user(r);
        if (u != null) {
            for (Store.SchoolClass c : store.classesOf(u)) {
                list.add(obj("class_id", c.id, "class_name", c.name, "grade_id", c.grade_id, "school_id",
                        c.school_id, "subject", u.subject));
            }
        }
        return list;
    }

    // ---- address book and groups ----

    /** class groups ("GG") for the teacher/parent lists, the other groups for the joined list */
    private Object groups(StandInServer.Req r, boolean classGroups) {
        Store.User u = user(r);
        List<Object> list = new ArrayList<>();
        if (u != null) {
            for (Store.Group g : store.groupsOf(u)) {
                if ("GG".equals(g.group_type) == classGroups) {
                    list.add(groupJson(g, u));
                }
            }
        }
        return obj("groups", list);
    }

    private Object allUserProfile(StandInServer.Req r) {
        Store.User u = user(r);
        List<String> seen = new ArrayList<>();
        List<Object> list = new ArrayList<>();
        if (u != null) {
            for (Store.Group g : store.groupsOf(u)) {
                for (String id : g.members) {
                    Store.User m = store.userById(id);
                    if (m != null && m != u && !seen.contains(id)) {
                        seen.add(id);
                        list.add(friend(m));
                    }
                }
            }
        }
        return obj("users_profile", list);
    }

    private Object checkUpdate(StandInServer.Req r) {
        Store.User u = user(r);
        return obj("result", u != null && "true".equals(u.flag_of_updating) ? "1" : "0");
    }

    private Object clearUpdateFlag(StandInServer.Req r) {
        Store.User u = user(r);
        if (u != null) {
            u.flag_of_updating = "false";
        }
        return ok();
    }

    private Object getGroup(StandInServer.Req r) {
        Store.Group g = store.group(r.p("group_id"));
        return g == null ? error(404, "群组不存在") : groupJson(g, user(r));
    }

    /** a discussion group ("PG") of the creator, the given users and the members of the given groups */
    private Object createGroup(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null) {
            return error(404, "用户不存在");
        }
        Store.Group g = new Store.Group();
        g.id = store.newId();
        g.group_type = "PG";
        g.creator_id = u.id;
        g.school_id = u.school_id;
        g.created_at = Store.format(store.newTime());
        g.members.add(u.id);
        for (String gid : ids(r.p("group_ids"))) {
            Store.Group from = store.group(gid);
            if (from != null) {
                for (String id : from.members) {
                    if (!g.members.contains(id)) {
                        g.members.add(id);
                    }
                }
            }
        }
        for (String id : ids(r.p("user_ids"))) {
            if (store.userById(id) != null && !g.members.contains(id)) {
                g.members.add(id);
            }
        }
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < g.members.size() && i < 3; i++) {
            name.append(i > 0 ? "、" : "").append(store.userById(g.members.get(i)).real_name);
        }
        g.name = name.toString();
        store.groups.add(g);
        markUpdating(g.members, u);
        return groupJson(g, u);
    }

    private Object joinGroup(StandInServer.Req r) {
        Store.Group g = store.group(r.p("group_id"));
        if (g == null) {
            return error(404, "群组不存在");
        }
        for (String id : ids(r.p("member_ids"))) {
            if (store.userById(id) != null && !g.members.contains(id)) {
                g.members.add(id);
            }
        }
        markUpdating(g.members, user(r));
        return ok();
    }

    private Object renameGroup(StandInServer.Req r) {
        Store.Group g = store.group(r.p("group_id"));
        if (g == null) {
            return error(404, "群组不存在");
        }
        g.name = r.p("group_name");
        markUpdating(g.members, user(r));
        return ok();
    }

    private Object quitGroup(StandInServer.Req r) {
        Store.Group g = store.group(r.p("group_id"));
        Store.User u = user(r);
        if (g == null || u == null || !g.members.remove(u.id)) {
            return error(404, "不在该群组中");
        }
        if (g.members.isEmpty()) {
            store.groups.remove(g);
        }
        markUpdating(g.members, u);
        return ok();
    }

    private Object deleteGroup(StandInServer.Req r) {
        Store.Group g = store.group(r.p("group_id"));
        Store.User u = user(r);
        if (g == null) {
            return error(404, "群组不存在");
        }
        if (u == null || !u.id.equals(g.creator_id)) {
            return error(403, "只有群主可以解散群组");
        }
        store.groups.remove(g);
        markUpdating(g.members, u);
        return ok();
    }

    private Object deleteMember(StandInServer.Req r) {
        Store.Group g = store.group(r.p("group_id"));
        Store.User u = user(r);
        if (g == null) {
            return error(404, "群组不存在");
        }
        if (u == null || !u.id.equals(g.creator_id)) {
            return error(403, "只有群主可以删除成员");
        }
        markUpdating(g.members, u);
        g.members.remove(r.p("member_id"));
        return ok();
    }

    private Object saveGroup(StandInServer.Req r, boolean save) {
        Store.Group g = store.group(r.p("group_id"));
        Store.User u = user(r);
        if (g == null || u == null) {
            return error(404, "群组不存在");
        }
        if (save) {
            g.saved_by.add(u.id);
        } else {
            g.saved_by.remove(u.id);
        }
        return ok();
    }

    // ---- messages ----

    /** stores a message and tells every receiver's push connection to pull its type */
    Store.Message store(Store.Message m) {
        m.message_id = store.newId();
        m.at = store.newTime();
        m.created_at = Store.format(m.at);
        store.messages.add(m);
        for (String id : store.recipients(m)) {
            push(id, obj("type", m.message_type));
        }
        return m;
    }

    private Object sendMessage(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null) {
            return error(404, "用户不存在");
        }
        Store.Message m = new Store.Message();
        m.sender_id = u.id;
        m.receiver_id = r.p("receiver_id");
        m.receiver_type = r.i("receiver_type");
        if (m.receiver_type == 1) {
            if (store.group(m.receiver_id) == null) {
                return error(404, "群组不存在");
            }
            m.group_id = m.receiver_id;
        } else if (store.userById(m.receiver_id) == null) {
            return error(404, "用户不存在");
        }
        m.message_type = r.i("message_type");
        if (m.message_type == 8 && m.group_id != null) {
            // a leave request to a class goes to its class teacher only
            m.receiver_id = store.group(m.group_id).teacher_in_charge;
            m.group_id = null;
        }
        m.text = r.p("text");
        m.audio = r.p("audio");
        m.picture = r.p("picture");
        m.school_id = r.p("school_id") != null ? r.p("school_id") : u.school_id;
        return messageJson(store(m), null);
    }

    private Object forward(StandInServer.Req r, boolean toGroup) {
        Store.User u = user(r);
        Store.Message from = store.message(r.p("message_id"));
        String target = r.p(toGroup ? "group_id" : "friend_id");
        if (u == null || from == null) {
            return error(404, "消息不存在");
        }
        if (toGroup ? store.group(target) == null : store.userById(target) == null) {
            return error(404, toGroup ? "群组不存在" : "用户不存在");
        }
        Store.Message m = new Store.Message();
        m.sender_id = u.id;
        m.receiver_id = target;
        m.receiver_type = toGroup ? 1 : 0;
        m.group_id = toGroup ? target : null;
        // a forwarded notice arrives as a chat text whose content carries the notice's subject
        m.message_type = from.message_type <= 4 ? from.message_type : 1;
        m.text = from.text;
        m.picture = from.picture;
        m.audio = from.audio;
        m.school_id = from.school_id;
        return messageJson(store(m), null);
    }

    /** a notice sent to a list of users */
    private Object sendToUsers(StandInServer.Req r) {
        Store.User u = user(r);
        List<String> receivers = ids(r.p("receiver_user_ids"));
        receivers.removeIf(id -> store.userById(id) == null);
        if (u == null || receivers.isEmpty()) {
            return error(404, "没有接收人");
        }
        Store.Message m = new Store.Message();
        m.sender_id = u.id;
        m.receivers = receivers;
        m.receiver_id = String.join(",", receivers);
        m.message_type = r.i("message_type");
        m.text = r.p("text");
        m.school_id = r.p("school_id");
        return messageJson(store(m), null);
    }

    private Object postStatus(StandInServer.Req r) {
        Store.Message m = store.message(r.p("message_id"));
        String reader = r.p("reciver_id");
        if (m == null || !store.recipients(m).contains(reader)) {
            return error(404, "消息不存在");
        }
        Store.Receipt receipt = store.receipts.computeIfAbsent(m.message_id, k -> new LinkedHashMap<>())
                .computeIfAbsent(reader, k -> new Store.Receipt());
        int signed = receipt.is_sign;
        receipt.is_read = Math.max(receipt.is_read, r.i("is_read"));
        receipt.is_receive = Math.max(receipt.is_receive, r.i("is_receive"));
        receipt.is_sign = Math.max(receipt.is_sign, r.i("is_sign"));
        if (signed == 0 && receipt.is_sign == 1) {
            push(m.sender_id, obj("type", 402, "value", GSON.toJson(Arrays.asList(obj("message_id", m.message_id)))));
        }
        return ok();
    }

    private Object statistics(StandInServer.Req r) {
        Store.Message m = store.message(r.p("message_id"));
        if (m == null) {
            return error(404, "消息不存在");
        }
        List<Object> list = new ArrayList<>();
        Map<String, Store.Receipt> receipts = store.receipts.getOrDefault(m.message_id, new LinkedHashMap<>());
        for (String id : store.recipients(m)) {
            Store.User u = store.userById(id);
            Store.Receipt receipt = receipts.getOrDefault(id, new Store.Receipt());
            list.add(obj("user_id", id, "real_name", u.real_name, "is_read", receipt.is_read,
                    "is_sign", receipt.is_sign));
        }
        return list;
    }

    /** whether the user is one of the message's receivers */
    private boolean receives(Store.Message m, Store.User u) {
        return store.recipients(m).contains(u.id);
    }

    /**
     * The new messages of a user (MessageGroupInfo): those after the client's sync times
     * (p2p_message_sync_at / group_message_sync_at, in ms as answered here; none sent is from the start).
     * Every type is answered, so no message is skipped when the sync times move on.
     */
    private Object syncMessages(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null) {
            return error(404, "用户不存在");
        }
        long p2pAt = Store.parseTime(r.p("p2p_message_sync_at"));
        long groupAt = Store.parseTime(r.p("group_message_sync_at"));
        List<Object> list = new ArrayList<>();
        for (Store.Message m : store.messages) {
            if (receives(m, u) && m.at > (m.group_id == null ? p2pAt : groupAt)) {
                list.add(messageJson(m, u.id));
                p2pAt = m.group_id == null ? m.at : p2pAt;
                groupAt = m.group_id != null ? m.at : groupAt;
            }
        }
        return obj("p2p_message_sync_at", p2pAt > 0 ? String.valueOf(p2pAt) : "",
                "group_message_sync_at", groupAt > 0 ? String.valueOf(groupAt) : "", "msgList", list);
    }

    /** one page of a type's messages the user sent or received, newer (direction 1) or older than last_create_at */
    private Object listMessages(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null) {
            return error(404, "用户不存在");
        }
        String anchor = r.p("last_create_at");
        boolean newer = !"0".equals(r.p("direction"));
        int size = r.p("page_size") != null ? r.i("page_size") : 30;
        List<Object> list = new ArrayList<>();
        for (int i = store.messages.size() - 1; i >= 0 && list.size() < size; i--) {
            Store.Message m = store.messages.get(i);
            boolean mine = u.id.equals(m.sender_id) || receives(m, u);
            boolean inPage = anchor == null || anchor.isEmpty()
                    || (newer ? m.created_at.compareTo(anchor) > 0 : m.created_at.compareTo(anchor) < 0);
            if (mine && inPage && (r.p("message_type") == null || m.message_type == r.i("message_type"))) {
                list.add(messageJson(m, u.id));
            }
        }
        return list;
    }

    /** school-number messages of the user's school since the client's sync time */
    private Object schoolMessages(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null || !u.password.equalsIgnoreCase(String.valueOf(r.p("user_password")))) {
            return error(401, "用户名或密码错误");
        }
        long at = Store.parseTime(r.p("public_no_message_sync_at"));
        List<Object> list = new ArrayList<>();
        for (Store.SchoolMessage m : store.school_messages) {
            JsonElement first = m.content.getAsJsonArray().size() > 0 ? m.content.getAsJsonArray().get(0) : null;
            boolean ofSchool = first != null && u.school_id.equals(first.getAsJsonObject().get("schoolId").getAsString());
            if (ofSchool && m.at > at) {
                list.add(obj("message_id", m.message_id, "sender_id", m.sender_id, "created_at", m.created_at,
                        "content", m.content.toString()));
                at = m.at;
            }
        }
        return obj("public_no_message_sync_at", at > 0 ? String.valueOf(at) : "", "public_no_messages", list);
    }

    /** the school accounts of the user: his own school's, with its name and logo */
    private Object schoolNos(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null || !u.password.equalsIgnoreCase(String.valueOf(r.p("user_password")))) {
            return error(401, "用户名或密码错误");
        }
        Store.School s = store.school(u.school_id);
        return obj("schools", s == null ? new ArrayList<>()
                : Arrays.asList(obj("schoolId", s.id, "schoolName", s.name, "schoolLogo", s.logo)));
    }

    private Object templateTypes(StandInServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Template t : store.templates) {
            list.add(obj("course_category_id", t.course_category_id, "course_category_name", t.course_category_name,
                    "order_num", t.order_num));
        }
        return list(list);
    }

    private Object templates(StandInServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Template t : store.templates) {
            if (t.course_category_id.equals(r.p("type_id"))) {
                for (Store.TemplateText c : t.contents) {
                    list.add(obj("id", c.id, "type_id", t.course_category_id, "content", c.content, "order_num", c.order_num));
                }
            }
        }
        return list(list);
    }

    // ---- themes and leave notes ----

    private Object reply(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null) {
            return error(404, "用户不存在");
        }
        Store.Comment c = new Store.Comment();
        c.comment_id = store.newId();
        c.theme_id = r.p("message_id");
        // the client's content is {content, relation_id, relation_user_id}: the text and whom it answers
        JsonObject body = parseObject(r.p("content"));
        c.content = text(body, "content", r.p("content"));
        c.relation_id = text(body, "relation_id", null);
        c.relation_user_id = text(body, "relation_user_id", null);
        c.user_id = u.id;
        c.type = r.p("type");
        c.create_at = Store.format(store.newTime());
        store.comments.add(c);
        Store.Message m = store.message(c.theme_id);
        if (m != null && receives(m, u)) {
            // a receiver who comments has read it
            store.receipts.computeIfAbsent(m.message_id, k -> new LinkedHashMap<>())
                    .computeIfAbsent(u.id, k -> new Store.Receipt()).is_read = 1;
        }
        if (m != null && m.message_type == 8) {
            pushLeave(m, u.id);
        }
        return comment(c);
    }

    /** a text member of a JSON object, or the fallback */
    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    /** a comment as the client reads it, with whom it answers */
    Map<String, Object> comment(Store.Comment c) {
        Store.User answered = c.relation_user_id == null ? null : store.userById(c.relation_user_id);
        return obj("comment_id", c.comment_id, "theme_id", c.theme_id, "content", c.content, "user_id", c.user_id,
                "true_name", store.userById(c.user_id).real_name, "create_at", c.create_at, "relation_id", c.relation_id,
                "relation_user_id", c.relation_user_id, "reply_true_name", answered == null ? null : answered.real_name);
    }

    private Object postLeaveStatus(StandInServer.Req r) {
        if (r.p("message_id") == null) {
            return obj("code", 1, "message", "缺少假条");
        }
        if (r.i("type") == 3) {
            store.leaveReleased.add(r.p("message_id"));
        } else {
            store.leaveStatuses.put(r.p("message_id"), r.i("type"));
        }
        Store.Message m = store.message(r.p("message_id"));
        if (m != null) {
            // the parent ends the leave, the teacher approves it
            pushLeave(m, r.i("type") == 3 ? m.sender_id : m.receiver_id);
        }
        return obj("code", 0, "message", "成功");
    }

    /** a leave request changed: the other side's client is told to pull */
    private void pushLeave(Store.Message m, String actor) {
        List<String> parties = store.recipients(m);
        parties.add(m.sender_id);
        parties.remove(actor);
        for (String id : parties) {
            push(id, obj("type", m.message_type));
        }
    }

    private Object leaveStatuses(StandInServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (String id : ids(r.p("message_id"))) {
            if (store.leaveStatuses.containsKey(id)) {
                list.add(obj("message_id", id, "status", store.leaveStatuses.get(id)));
            }
            if (store.leaveReleased.contains(id)) {
                list.add(obj("message_id", id, "status", 3));
            }
        }
        return list;
    }

    // ---- SSO, TMS, classes ----

    private Object ssoLogin(StandInServer.Req r) {
        Store.User u = store.userByName(r.data().has("inputname") ? r.data().get("inputname").getAsString() : null);
        if (u == null) {
            return obj("authFlg", "1", "ut", "", "msg", "用户不存在");
        }
        String ut = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(ut, u.id);
        Store.School school = store.school(u.school_id);
        Map<String, String> area = store.domains.isEmpty() ? null : store.domains.get(0);
        for (Map<String, String> d : store.domains) {
            area = school != null && d.get("areaCode").equals(school.area_code) ? d : area;
        }
        return obj("authFlg", "0", "ut", ut, "schoolId", u.school_id,
                "areaInfo", area == null ? null : area.get("areaName"),
                "schoolClasses", classInfos(u), "phonePayUrl", "", "phoneLeftMoneyTip", "");
    }

    private Object studentDetail(StandInServer.Req r) {
        JsonObject data = r.data();
        Store.User parent = store.userByName(data.has("parentAccount") ? data.get("parentAccount").getAsString() : null);
        List<Object> list = new ArrayList<>();
        if (parent != null) {
            for (Store.Student s : store.children(parent)) {
                list.add(obj("student", obj("studentNumber", s.studentNumber, "studentAccount", s.studentNumber,
                        "studentName", s.name, "gradeCode", s.gradeCode, "classId", s.class_id, "cardType", s.cardType,
                        "patCard", s.patCard, "concatNumber", s.concatNumber),
                        "studyStage", obj("studyStageCode", s.studyStageCode, "studyStageName", s.studyStageName)));
            }
        }
        return list.isEmpty() ? obj("result", 0) : obj("result", 1, "rtnArray", list);
    }

    /** billing: answers the services bought, which stay empty (unpaid) unless a test puts one in */
    private Object buyState(StandInServer.Req r) {
        JsonObject data = r.data();
        String name = data.has("username") ? data.get("username").getAsString() : "";
        return obj("username", name, "studentNumber", data.has("studentNumber") ? data.get("studentNumber").getAsString() : "",
                "utService", store.utServices.getOrDefault(name, ""));
    }

    private Object teacherInClass(String userName, String classId, boolean add) {
        Store.User u = store.userByName(userName);
        Store.SchoolClass c = store.schoolClass(classId);
        Store.Group g = c == null ? null : store.group(c.group_id);
        if (u == null || g == null) {
            return error(404, "教师或班级不存在");
        }
        if (add && !g.members.contains(u.id)) {
            g.members.add(u.id);
        } else if (!add) {
            g.members.remove(u.id);
        }
        markUpdating(g.members, null);
        return ok();
    }

    /** moves a student to another class, and the parent to that class's group */
    private Object moveStudent(String account, String classId) {
        Store.Student s = store.student(account);
        Store.SchoolClass to = store.schoolClass(classId);
        if (s == null || to == null) {
            return error(404, "学生或班级不存在");
        }
        Store.SchoolClass from = store.schoolClass(s.class_id);
        s.class_id = to.id;
        s.gradeCode = to.grade_id;
        if (from != null && store.group(from.group_id) != null) {
            store.group(from.group_id).members.remove(s.parent);
        }
        Store.Group g = store.group(to.group_id);
        if (g != null && !g.members.contains(s.parent)) {
            g.members.add(s.parent);
            markUpdating(g.members, null);
        }
        return ok();
    }

    // ---- family numbers ----

    private Map<String, Object> studentJson(Store.Student s) {
        return obj("student_account", s.studentNumber, "student_name", s.name, "class_id", s.class_id,
                "live_in_school", s.live_in_school, "card_no", s.card_no, "cardType", s.cardType, "patCard", s.patCard,
                "concatNumber", s.concatNumber, "parents", s.parents);
    }

    private Object modifyFamilyNum(StandInServer.Req r) {
        Store.Student s = store.student(r.p("student_name"));
        if (s == null) {
            return error(404, "学生不存在");
        }
        s.card_no = r.p("card_no") != null ? r.p("card_no") : s.card_no;
        if (r.p("parents") != null) {
            s.parents = GSON.fromJson(r.p("parents"), new TypeToken<List<Map<String, String>>>() {
            }.getType());
        }
        return ok();
    }

    private Object queryFamilyNum(StandInServer.Req r) {
        Store.Student s = store.student(r.p("student_name"));
        return s == null ? error(404, "学生不存在") : obj("student_name", s.name, "data", s.parents);
    }

    private Object liveInSchool(StandInServer.Req r) {
        Store.Student s = store.student(r.p("student_account"));
        if (s == null) {
            return error(404, "学生不存在");
        }
        if ("liveInSchool".equals(r.p("replace_type"))) {
            s.live_in_school = r.i("live_in_school");
        }
        return ok();
    }

    private Object studentOrError(StandInServer.Req r, boolean cardOnly) {
        Store.Student s = store.student(r.p("student_account"));
        if (s == null) {
            return error(404, "学生不存在");
        }
        return cardOnly ? obj("cardType", s.cardType, "patCard", s.patCard, "concatNumber", s.concatNumber,
                "card_no", s.card_no) : obj("student", studentJson(s));
    }

    // ---- uploads ----

    private Object uploadToken(StandInServer.Req r) {
        Store.User u = store.userByName(r.p("user_name"));
        if (u == null || !u.password.equalsIgnoreCase(String.valueOf(r.p("user_password")))) {
            return error(401, "用户名或密码错误");
        }
        String ut = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(ut, u.id);
        return obj("ut", ut, "upload_type", "1");
    }

    /** keeps each file under /cache/<id>/<name> (the app treats /cache paths as server files); chat uploads answer the path, recordings an UploadResult */
    private Object upload(StandInServer.Req r, boolean record) {
        String path = null;
        for (StandInServer.Part part : r.files) {
            Store.Upload upload = new Store.Upload();
            upload.name = part.filename;
            upload.data = part.data;
            upload.owner = r.p("user_id") != null ? r.p("user_id") : store.tokens.get(r.p("u_upload_token"));
            path = "/cache/" + store.newId() + "/" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            store.uploads.put(path, upload);
        }
        if (!record) {
            return path == null ? error(400, "没有文件") : path;
        }
        return path == null ? obj("issuc", 0, "filename", "", "msg", "没有文件")
                : obj("issuc", 1, "filename", base + path, "msg", "");
    }

    // ---- resources, versions and CMS ----

    /** a resource description as VCOM xml (parser.ResDescriptionParser) */
    private Object resource(StandInServer.Req r) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VCOM>");
        JsonObject found = null;
        for (JsonObject res : store.resources) {
            found = res.get("RCode").getAsString().equals(r.p("rcode")) ? res : found;
        }
        if (found == null) {
            xml.append("<errorCode>1</errorCode><errorMessage>资源不存在</errorMessage>");
        } else {
            for (Map.Entry<String, JsonElement> e : found.entrySet()) {
                if (e.getValue().isJsonArray()) {
                    xml.append("<bodLists>");
                    for (JsonElement item : e.getValue().getAsJsonArray()) {
                        xml.append("<bodList>");
                        for (Map.Entry<String, JsonElement> f : item.getAsJsonObject().entrySet()) {
                            tag(xml, f.getKey(), f.getValue().getAsString());
                        }
                        xml.append("</bodList>");
                    }
                    xml.append("</bodLists>");
                } else {
                    tag(xml, e.getKey(), e.getValue().getAsString());
                }
            }
        }
        return xml.append("</VCOM>").toString();
    }

    private static void tag(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    private Object latestVersion(StandInServer.Req r) {
        JsonObject latest = null;
        JsonElement file = store.cms.get("/A01/A01043/A01043007/list.json");
        for (JsonElement v : file.getAsJsonArray()) {
            if (latest == null || v.getAsJsonObject().get("version_id").getAsInt() > latest.get("version_id").getAsInt()) {
                latest = v.getAsJsonObject();
            }
        }
        return latest == null ? error(404, "没有版本") : latest;
    }

    private Object cmsFile(String path) {
        JsonElement file = path == null ? null : store.cms.get(path);
        return file == null ? error(404, "文件不存在") : file;
    }

    static JsonObject parseObject(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }
}
