package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Notice themes (班级通知, the messages of one type a user sent or received) with their comments, likes and
 * read counts, the excellent mark, and reminders to the receivers who have not read a notice yet. Read
 * counts come from the receipts of /api/message/postStatus. Answers {code, message} (BaseEntity), code 0
 * being success. Paths are the R.string url_theme_* values and ApiUrls' literal ones.
 */
class NoticeRoutes {

    private final Api api;
    private final Store store;

    NoticeRoutes(Api api, Map<String, Api.Handler> routes) {
        this.api = api;
        this.store = api.store;
        routes.put("/api/theme/list", this::themes);
        routes.put("/api/theme/like", this::like);
        routes.put("/api/theme/deleteLike", r -> answer(store.likes.removeIf(l -> l.digid.equals(r.p("digid")))));
        routes.put("/api/theme/excellent", this::excellent);
        routes.put("/api/theme/delete", this::delete);
        routes.put("/homework/deleteComment", r -> answer(store.comments.removeIf(c -> c.comment_id.equals(r.p("comment_id")))));
        routes.put("/message/sendRemind", this::remind);
        routes.put("/message/getStatisticalNums", this::readNums);
    }

    private static Map<String, Object> answer(boolean ok) {
        return Api.obj("code", ok ? 0 : 1, "message", ok ? "成功" : "失败");
    }

    private Store.User user(StandInServer.Req r) {
        return store.userByName(r.p("user_name"));
    }

    /** the receivers who have sent a read receipt */
    private List<String> readers(Store.Message m) {
        List<String> readers = new ArrayList<>();
        for (Map.Entry<String, Store.Receipt> e : store.receipts.getOrDefault(m.message_id, Map.of()).entrySet()) {
            if (e.getValue().is_read == 1) {
                readers.add(e.getKey());
            }
        }
        return readers;
    }

    private Map<String, Object> theme(Store.Message m, Store.User viewer) {
        JsonObject content = Api.parseObject(m.text);
        List<String> readers = readers(m);
        int total = store.recipients(m).size();
        List<Object> comments = new ArrayList<>();
        for (Store.Comment c : store.comments) {
            if (m.message_id.equals(c.theme_id)) {
                comments.add(api.comment(c));
            }
        }
        List<Object> likes = new ArrayList<>();
        for (Store.Like l : store.likes) {
            if (m.message_id.equals(l.theme_id)) {
                likes.add(like(l));
            }
        }
        // a leave request's times (yyyyMMddHHmm), as the client keeps them
        JsonObject leaveTimes = new JsonObject();
        for (String key : new String[]{"leavestarttime", "leaveendtime"}) {
            if (content.has(key)) {
                leaveTimes.add(key, content.get(key));
            }
        }
        return Api.obj("id", m.message_id, "message_id", m.message_id, "message_type", m.message_type,
                "extension_field", leaveTimes.size() > 0 ? leaveTimes.toString() : null,
                "text", content.has("content") ? content.get("content").getAsString() : m.text,
                "attach_json", content.has("url") ? content.get("url").toString() : null,
                "create_at", m.created_at, "sender_id", m.sender_id, "receiver_id", m.receiver_id, "statu", 2, "is_read", 1,
                "total_num", total, "no_read_num", readers.size(), "is_post_read", readers.contains(viewer.id) ? 1 : 0,
                "is_all_post_read", total > 0 && readers.size() >= total ? 1 : 0,
                "is_excellent", store.excellent.contains(m.message_id) ? 1 : 0, "commentList", comments, "likeList", likes);
    }

    /** ten themes of message_type, newest first, from offset; or only those named by ids / message_id */
    private Object themes(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null) {
            return Api.error(404, "用户不存在");
        }
        List<String> ids = r.p("ids") == null ? null : Arrays.asList(r.p("ids").split(","));
        int skip = r.p("offset") == null ? 0 : r.i("offset");
        List<Object> list = new ArrayList<>();
        for (int i = store.messages.size() - 1; i >= 0 && list.size() < 10; i--) {
            Store.Message m = store.messages.get(i);
            boolean mine = u.id.equals(m.sender_id) || store.recipients(m).contains(u.id);
            if (mine && m.message_type == r.i("message_type") && (ids == null || ids.contains(m.message_id))
                    && (r.p("message_id") == null || m.message_id.equals(r.p("message_id"))) && skip-- <= 0) {
                list.add(theme(m, u));
            }
        }
        return list;
    }

    private Map<String, Object> like(Store.Like l) {
        return Api.obj("digid", l.digid, "theme_id", l.theme_id, "user_id", l.user_id,
                "true_name", store.userById(l.user_id).real_name);
    }

    private Object like(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null || store.message(r.p("theme_id")) == null) {
            return Api.error(404, "通知不存在");
        }
        Store.Like l = new Store.Like();
        l.digid = store.newId();
        l.theme_id = r.p("theme_id");
        l.user_id = u.id;
        store.likes.add(l);
        return like(l);
    }

    private Object excellent(StandInServer.Req r) {
        if (store.message(r.p("id")) == null) {
            return answer(false);
        }
        if (r.i("is_excellent") == 1) {
            store.excellent.add(r.p("id"));
        } else {
            store.excellent.remove(r.p("id"));
        }
        return answer(true);
    }

    /** only the sender deletes a notice */
    private Object delete(StandInServer.Req r) {
        Store.Message m = store.message(r.p("id"));
        Store.User u = user(r);
        return answer(m != null && u != null && u.id.equals(m.sender_id) && store.messages.remove(m));
    }

    /** the sender reminds the receivers who have not read: each gets a notice (type 6) and a push */
    private Object remind(StandInServer.Req r) {
        Store.Message m = store.message(r.p("message_id"));
        Store.User u = user(r);
        if (m == null || u == null || !u.id.equals(m.sender_id)) {
            return answer(false);
        }
        List<String> unread = store.recipients(m);
        unread.removeAll(readers(m));
        for (String id : unread) {
            Store.Message remind = new Store.Message();
            remind.sender_id = u.id;
            remind.receivers = new ArrayList<>(List.of(id));
            remind.receiver_id = id;
            remind.message_type = 6;
            remind.school_id = m.school_id;
            remind.text = Api.GSON.toJson(Api.obj("subject", "通知", "content", "提醒：请阅读" + m.created_at + "发的通知", "url", List.of()));
            api.store(remind);
        }
        return answer(true);
    }

    /** read counts of comma-separated message ids; is_marking "1" when the caller has read it */
    private Object readNums(StandInServer.Req r) {
        Store.User u = user(r);
        List<Object> list = new ArrayList<>();
        for (String id : r.p("message_id") == null ? new String[0] : r.p("message_id").split(",")) {
            Store.Message m = store.message(id);
            if (m != null) {
                List<String> readers = readers(m);
                list.add(Api.obj("message_id", id, "read_num", readers.size(),
                        "is_marking", u != null && readers.contains(u.id) ? "1" : "0"));
            }
        }
        return Api.obj("hw_msgs", list);
    }
}
