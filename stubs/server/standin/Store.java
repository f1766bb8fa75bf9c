package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the school platform's servers: the in-memory state every answer is built from, seeded
 * from stubs/server/seed.json. Fields are public so tests may read or change the state (only a test
 * may put a paid service into utServices).
 */
public class Store {

    public static class User {
        public String id, name, password, user_type, real_name, nick_name, sex, mobile, sign,
                school_id, area_id, subject;
        public String header_image_url = "", verify_when_follow = "0", permission_level = "0",
                flag_of_updating = "false";
    }

    public static class Student {
        public String studentNumber, name, parent, class_id, gradeCode, cardType, patCard, concatNumber,
                studyStageCode, studyStageName;
        public String card_no = "";
        public int live_in_school;
        public List<Map<String, String>> parents = new ArrayList<>();
    }

    public static class School {
        public String id, name, area_code, logo;
    }

    public static class SchoolClass {
        public String id, school_id, grade_id, name, group_id;
    }

    public static class Group {
        public String id, name, group_type, creator_id, created_at;
        public String school_id = "", class_id = "", grade_id = "", teacher_in_charge = "",
                yjt_group_id = "", header_image_url = "";
        public List<String> members = new ArrayList<>();
        public Set<String> saved_by = new HashSet<>();
    }

    public static class Message {
        public String message_id, sender_id, receiver_id, group_id, text, picture, audio, created_at,
                school_id;
        public int receiver_type, message_type;
        public long at;
        /** set for notices sent to a list of users; each receiver pulls it as his own */
        public List<String> receivers;
    }

    public static class Receipt {
        public int is_read, is_receive, is_sign;
    }

    public static class Comment {
        public String comment_id, theme_id, content, user_id, type, create_at, relation_id, relation_user_id;
    }

    public static class Like {
        public String digid, theme_id, user_id;
    }

    /** a work handed in for a homework message (HomeworkRoutes); excellent ones are in excellent */
    public static class Work {
        public String id, message_id, submitter_id, text, attach_json, create_at;
        public int cost_time, is_marking;
    }

    public static class Template {
        public String course_category_id, course_category_name;
        public int order_num;
        public List<TemplateText> contents = new ArrayList<>();
    }

    public static class TemplateText {
        public String id, content;
        public int order_num;
    }

    public static class Upload {
        public String name, owner;
        public byte[] data;
    }

    public static class SchoolMessage {
        public String message_id, sender_id, created_at;
        public JsonElement content;
        public long at;
    }

    public List<Map<String, String>> domains = new ArrayList<>();
    public List<School> schools = new ArrayList<>();
    public List<SchoolClass> classes = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Student> students = new ArrayList<>();
    public List<Template> templates = new ArrayList<>();
    public List<Map<String, Object>> zip_versions = new ArrayList<>();
    public Map<String, JsonElement> cms = new LinkedHashMap<>();
    public List<SchoolMessage> school_messages = new ArrayList<>();
    public JsonElement ads;
    /** resource descriptions by RCode; an array value becomes the bodLists of the VCOM xml */
    public List<JsonObject> resources = new ArrayList<>();
    /** the teaching cloud disk, by user name: [{"resTitle", "resForm", "resUrl"}] */
    public Map<String, List<Map<String, String>>> cloud_files = new LinkedHashMap<>();
    /** class-circle topics (CircleRoutes): id, username, truename, content, createtime (yyyyMMddHHmmss), cattList, plList, commentList */
    public List<JsonObject> topics = new ArrayList<>();

    public final List<Message> messages = new ArrayList<>();
    /** message id -> receiver id -> receipt */
    public final Map<String, Map<String, Receipt>> receipts = new LinkedHashMap<>();
    /** leave message id -> status */
    public final Map<String, Integer> leaveStatuses = new LinkedHashMap<>();
    /** leave message ids whose leave is over (status 3), kept beside the approval */
    public final Set<String> leaveReleased = new HashSet<>();
    public final List<Comment> comments = new ArrayList<>();
    /** likes of notice themes, and the ids of themes marked excellent */
    public final List<Like> likes = new ArrayList<>();
    public final Set<String> excellent = new HashSet<>();
    /** works handed in for homework messages, oldest first */
    public final List<Work> works = new ArrayList<>();
    /** served path -> uploaded file */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** SSO and upload tokens -> user id */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** user id -> device identifier of the logged-in client */
    public final Map<String, String> devices = new LinkedHashMap<>();
    /** user name -> bought services; empty, so every buy state answers unpaid */
    public final Map<String, String> utServices = new LinkedHashMap<>();
    /** teaching apps a user may not open, by user name: [{"appName":..,"message":..}] */
    public final Map<String, List<Map<String, String>>> unauthorizedApps = new LinkedHashMap<>();
    /** user id -> push frames not yet taken by a push connection */
    public final Map<String, List<String>> outbox = new LinkedHashMap<>();

    private long nextId = 2000;
    private long lastAt;

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Store load() throws Exception {
        Reader reader;
        String path = System.getProperty("standin.seed");
        InputStream in = path == null ? Store.class.getResourceAsStream("/seed.json") : null;
        if (in != null) {
            reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        } else {
            File file = new File(path != null ? path : "stubs/server/seed.json");
            reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
        }
        // the parser is lenient, so the comment lines at the top of the file are skipped
        JsonElement seed;
        try (Reader r = reader) {
            seed = JsonParser.parseReader(r);
        }
        Store store = new Gson().fromJson(seed, Store.class);
        for (SchoolMessage m : store.school_messages) {
            m.at = parseTime(m.created_at);
        }
        return store;
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** strictly increasing, so a sync time never hides a later message */
    public synchronized long newTime() {
        lastAt = Math.max(System.currentTimeMillis(), lastAt + 1);
        return lastAt;
    }

    static String format(long ms) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(ms));
    }

    static long parseTime(String s) {
        if (s == null || s.trim().isEmpty()) {
            return 0;
        }
        if (s.matches("\\d+")) {
            return Long.parseLong(s);
        }
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public User userByName(String name) {
        for (User u : users) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    public Group group(String id) {
        for (Group g : groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    public SchoolClass schoolClass(String id) {
        for (SchoolClass c : classes) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public School school(String id) {
        for (School s : schools) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    public Student student(String account) {
        for (Student s : students) {
            if (s.studentNumber.equals(account) || s.name.equals(account)) {
                return s;
            }
        }
        return null;
    }

    public Message message(String id) {
        for (Message m : messages) {
            if (m.message_id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    public List<Student> children(User parent) {
        List<Student> list = new ArrayList<>();
        for (Student s : students) {
            if (parent.id.equals(s.parent)) {
                list.add(s);
            }
        }
        return list;
    }

    public List<Group> groupsOf(User u) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups) {
            if (g.members.contains(u.id)) {
                list.add(g);
            }
        }
        return list;
    }

    /** classes a teacher is in through the class group, or the classes of a parent's children */
    public List<SchoolClass> classesOf(User u) {
        List<SchoolClass> list = new ArrayList<>();
        for (SchoolClass c : classes) {
            Group g = group(c.group_id);
            boolean in = "2".equals(u.user_type) && g != null && g.members.contains(u.id);
            for (Student s : children(u)) {
                in |= c.id.equals(s.class_id);
            }
            if (in) {
                list.add(c);
            }
        }
        return list;
    }

    /** the users who receive a message: the listed users, the group members, or the one receiver */
    public List<String> recipients(Message m) {
        List<String> list = new ArrayList<>();
        if (m.receivers != null) {
            list.addAll(m.receivers);
        } else if (m.group_id != null) {
            Group g = group(m.group_id);
            if (g != null) {
                list.addAll(g.members);
            }
        } else {
            list.add(m.receiver_id);
        }
        list.remove(m.sender_id);
        return list;
    }
}
