package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Homework: the contents of online (18), preview (16) and micro-lesson (21) homework from the stored
 * messages, and the works handed in for a homework message (作业圈, Store.works) with their submit
 * status, marking, excellent mark, likes and comments (comments come from /homework/reply). Paths are
 * the R.string url_homework_* values and ApiUrls' literal ones.
 */
class HomeworkRoutes {

    private final Api api;
    private final Store store;

    HomeworkRoutes(Api api, Map<String, Api.Handler> routes) {
        this.api = api;
        this.store = api.store;
        routes.put("/api/homework/list", r -> contents(r, 18));
        routes.put("/api/homework/detail", r -> contents(r, 16));
        routes.put("/api/homework/course", r -> contents(r, 21));
        routes.put("/homework/querySubmit", this::status);
        routes.put("/api/homework/circle", this::works);
        routes.put("/homework/submitHomework", this::submit);
        routes.put("/homework/updateHomework", this::submit);
        routes.put("/homework/correctOneHomework", r -> mark(r, false));
        routes.put("/homework/correctHomework", r -> mark(r, true));
        routes.put("/homework/redFlower", this::like);
    }

    private static Map<String, Object> answer(boolean ok) {
        return Api.obj("code", ok ? 0 : 1, "message", ok ? "成功" : "失败");
    }

    private Store.User user(StandInServer.Req r) {
        return store.userByName(r.p("user_name"));
    }

    private Store.Work work(String id) {
        for (Store.Work w : store.works) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        return null;
    }

    private List<Store.Work> worksOf(String messageId) {
        List<Store.Work> list = new ArrayList<>();
        for (Store.Work w : store.works) {
            if (w.message_id.equals(messageId)) {
                list.add(w);
            }
        }
        return list;
    }

    /**
     * The homework of a type that user_id (else the caller) sent or received, in class_id's group when
     * one is given, of batch_id when one is given; its fields as the app's content parsers fill them,
     * with the submit counts and the user's own submit and marking state.
     */
    private Object contents(StandInServer.Req r, int type) {
        Store.User u = user(r);
        String userId = r.i("user_id") != 0 ? r.p("user_id") : u == null ? null : u.id;
        Store.SchoolClass c = store.schoolClass(r.p("class_id"));
        List<Object> list = new ArrayList<>();
        for (Store.Message m : store.messages) {
            JsonObject content = Api.parseObject(m.text);
            boolean inClass = r.i("class_id") == 0 || c != null && c.group_id.equals(m.group_id);
            boolean inBatch = r.p("batch_id") == null || content.has("batch_id") && r.p("batch_id").equals(content.get("batch_id").getAsString());
            if (m.message_type != type || !inClass || !inBatch || userId == null
                    || !userId.equals(m.sender_id) && !store.recipients(m).contains(userId)) {
                continue;
            }
            JsonElement url = content.get("url");
            List<String> urls = new ArrayList<>();
            if (url != null && url.isJsonArray()) {
                url.getAsJsonArray().forEach(e -> urls.add(e.isJsonPrimitive() ? e.getAsString() : e.toString()));
            }
            List<Store.Work> works = worksOf(m.message_id);
            List<Store.Work> own = new ArrayList<>();
            for (Store.Work w : works) {
                if (userId.equals(m.sender_id) || userId.equals(w.submitter_id)) {
                    own.add(w);
                }
            }
            content.addProperty("message_id", m.message_id);
            content.addProperty("message_type", m.message_type);
            content.addProperty("create_at", m.created_at);
            content.addProperty("sender_id", m.sender_id);
            content.addProperty("receiver_id", m.group_id != null ? m.group_id : m.receiver_id);
            content.addProperty("text", content.has("content") ? content.get("content").getAsString() : m.text);
            content.addProperty("attach_json", url == null ? null : url.isJsonPrimitive() ? url.getAsString()
                    : type == 21 ? String.join(",", urls) : url.toString());
            content.addProperty("is_submit", own.isEmpty() ? 0 : 1);
            content.addProperty("is_correct", own.isEmpty() || own.stream().anyMatch(w -> w.is_marking == 0) ? 0 : 1);
            content.addProperty("submit_num", submitters(works).size());
            content.addProperty("total_num", store.recipients(m).size());
            list.add(content);
        }
        return list;
    }

    private static Set<String> submitters(List<Store.Work> works) {
        Set<String> ids = new LinkedHashSet<>();
        works.forEach(w -> ids.add(w.submitter_id));
        return ids;
    }

    /** for comma-separated homework message ids: who handed in, average time, all marked, read count */
    private Object status(StandInServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (String id : r.p("message_id") == null ? new String[0] : r.p("message_id").split(",")) {
            Store.Message m = store.message(id.trim());
            if (m == null) {
                continue;
            }
            List<Store.Work> works = worksOf(m.message_id);
            List<String> parents = new ArrayList<>();
            int time = 0;
            boolean marked = !works.isEmpty();
            for (Store.Work w : works) {
                Store.User s = store.userById(w.submitter_id);
                if (s != null && "1".equals(s.user_type) && !parents.contains(s.id)) {
                    parents.add(s.id);
                }
                time += w.cost_time;
                marked &= w.is_marking == 1;
            }
            int read = 0;
            for (Store.Receipt receipt : store.receipts.getOrDefault(m.message_id, Map.of()).values()) {
                read += receipt.is_read;
            }
            list.add(Api.obj("message_id", m.message_id, "submitter_ids", String.join(",", submitters(works)),
                    "parent_ids", String.join(",", parents), "avg_time", String.valueOf(works.isEmpty() ? 0 : time / works.size()),
                    "is_marking", marked ? "1" : "0", "is_submit", works.isEmpty() ? 0 : 1, "read_num", read));
        }
        return Api.obj("hw_msgs", list);
    }

    /** a work as a MessageTheme, with its comments and likes */
    private Map<String, Object> theme(Store.Work w, Store.User viewer) {
        List<Object> comments = new ArrayList<>();
        for (Store.Comment c : store.comments) {
            if (w.id.equals(c.theme_id)) {
                comments.add(api.comment(c));
            }
        }
        List<Object> likes = new ArrayList<>();
        for (Store.Like l : store.likes) {
            if (w.id.equals(l.theme_id)) {
                likes.add(like(l));
            }
        }
        return Api.obj("id", w.id, "message_id", w.message_id, "message_type", store.message(w.message_id).message_type,
                "text", w.text, "create_at", w.create_at, "sender_id", w.submitter_id, "submitter_id", w.submitter_id,
                "attach_json", w.attach_json, "cost_time", w.cost_time, "is_marking", w.is_marking,
                "is_excellent", store.excellent.contains(w.id) ? 1 : 0, "is_come", viewer.id.equals(w.submitter_id) ? 0 : 1,
                "commentList", comments, "likeList", likes);
    }

    /** the homework's sender sees every work; others their own first, then the excellent ones */
    private Object works(StandInServer.Req r) {
        Store.User u = user(r);
        Store.Message m = store.message(r.p("message_id"));
        if (u == null || m == null) {
            return Api.error(404, "作业不存在");
        }
        List<Object> own = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (Store.Work w : worksOf(m.message_id)) {
            if (u.id.equals(m.sender_id) || store.excellent.contains(w.id) && !u.id.equals(w.submitter_id)) {
                others.add(theme(w, u));
            } else if (u.id.equals(w.submitter_id)) {
                own.add(theme(w, u));
            }
        }
        own.addAll(others);
        return own;
    }

    /** hands in a work (no id) or changes one's own unmarked work; a new work tells the teacher's client */
    private Object submit(StandInServer.Req r) {
        Store.User u = user(r);
        Store.Message m = store.message(r.p("message_id"));
        Store.Work w = r.p("id") == null ? new Store.Work() : work(r.p("id"));
        if (u == null || m == null || w == null || w.id != null && (!u.id.equals(w.submitter_id) || w.is_marking == 1)) {
            return Api.error(404, "作业不存在");
        }
        w.message_id = m.message_id;
        w.submitter_id = r.p("submitter_id") != null ? r.p("submitter_id") : u.id;
        w.text = r.p("text");
        w.cost_time = r.i("cost_time");
        w.attach_json = r.p("attach_json");
        if (w.id == null) {
            w.id = store.newId();
            w.create_at = Store.format(store.newTime());
            store.works.add(w);
            api.push(m.sender_id, Api.obj("type", m.message_type));
        }
        return theme(w, u);
    }

    /** the homework's sender marks a work, or marks it excellent */
    private Object mark(StandInServer.Req r, boolean excellent) {
        Store.User u = user(r);
        Store.Work w = work(r.p("id"));
        if (u == null || w == null || !u.id.equals(store.message(w.message_id).sender_id)) {
            return answer(false);
        }
        if (excellent) {
            store.excellent.add(w.id);
        } else {
            w.is_marking = 1;
        }
        return answer(true);
    }

    private Map<String, Object> like(Store.Like l) {
        return Api.obj("digid", l.digid, "theme_id", l.theme_id, "user_id", l.user_id,
                "true_name", store.userById(l.user_id).real_name);
    }

    /** one like per user and work */
    private Object like(StandInServer.Req r) {
        Store.User u = user(r);
        if (u == null || work(r.p("id")) == null) {
            return Api.error(404, "作业不存在");
        }
        for (Store.Like l : store.likes) {
            if (l.theme_id.equals(r.p("id")) && l.user_id.equals(u.id)) {
                return like(l);
            }
        }
        Store.Like l = new Store.Like();
        l.digid = store.newId();
        l.theme_id = r.p("id");
        l.user_id = u.id;
        store.likes.add(l);
        return like(l);
    }
}
