package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class circle (班级圈) of the hdxx host, on Store.topics: a user sees the topics posted by the users
 * of his school, likes and comments on them and deletes his own. Answers {code, message[, data]}, code 0
 * being success (the app's CodeMsgErrorHandler). Paths are the R.string url_bjq_* values.
 */
class CircleRoutes {

    private final Store store;

    CircleRoutes(Store store, Map<String, Api.Handler> routes) {
        this.store = store;
        routes.put("/bjq/topic/list", this::list);
        routes.put("/bjq/topic/like", this::like);
        routes.put("/bjq/topic/comment", this::comment);
        routes.put("/bjq/topic/delete", this::delete);
    }

    private static Map<String, Object> answer(int code, String message) {
        return Api.obj("code", code, "message", message);
    }

    private JsonObject topic(StandInServer.Req r) {
        for (JsonObject t : store.topics) {
            if (t.get("id").getAsString().equals(r.p("topic_id"))) {
                return t;
            }
        }
        return null;
    }

    /** newest first, with the like and comment counts */
    private Object list(StandInServer.Req r) {
        Store.User u = store.userByName(r.p("user_name"));
        if (u == null) {
            return answer(401, "用户不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : store.topics) {
            Store.User poster = store.userByName(t.get("username").getAsString());
            if (poster != null && u.school_id.equals(poster.school_id)) {
                JsonObject copy = t.deepCopy();
                copy.addProperty("likenum", String.valueOf(t.getAsJsonArray("plList").size()));
                copy.addProperty("replynum", String.valueOf(t.getAsJsonArray("commentList").size()));
                list.add(copy);
            }
        }
        list.sort((a, b) -> b.get("createtime").getAsString().compareTo(a.get("createtime").getAsString()));
        Map<String, Object> answer = answer(0, "成功");
        answer.put("data", list);
        return answer;
    }

    /** one like per user */
    private Object like(StandInServer.Req r) {
        Store.User u = store.userByName(r.p("user_name"));
        JsonObject t = topic(r);
        if (u == null || t == null) {
            return answer(404, "说说不存在");
        }
        JsonArray likes = t.getAsJsonArray("plList");
        for (int i = 0; i < likes.size(); i++) {
            if (u.name.equals(likes.get(i).getAsJsonObject().get("username").getAsString())) {
                return answer(0, "成功");
            }
        }
        JsonObject like = new JsonObject();
        like.addProperty("id", store.newId());
        like.addProperty("topic_id", t.get("id").getAsString());
        like.addProperty("username", u.name);
        like.addProperty("truename", u.real_name);
        likes.add(like);
        return answer(0, "成功");
    }

    private Object comment(StandInServer.Req r) {
        Store.User u = store.userByName(r.p("user_name"));
        JsonObject t = topic(r);
        if (u == null || t == null || r.p("content") == null) {
            return answer(404, "说说不存在");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", store.newId());
        comment.addProperty("topic_id", t.get("id").getAsString());
        comment.addProperty("truename", u.real_name);
        comment.addProperty("content", r.p("content"));
        t.getAsJsonArray("commentList").add(comment);
        return answer(0, "成功");
    }

    /** only the poster may delete */
    private Object delete(StandInServer.Req r) {
        JsonObject t = topic(r);
        if (t == null || !t.get("username").getAsString().equals(r.p("user_name"))) {
            return answer(403, "只能删除自己的说说");
        }
        store.topics.remove(t);
        return answer(0, "成功");
    }
}
