/*
 * ORMLite row for one chat or notice message, whose content column holds plain text, a JSON object
 * or a JSON array. The annotated fields persist, while subject, receivers, isFixed, fix_type and
 * detail exist only in memory. The helpers read content on demand: parseContent extracts the text,
 * getAttach_list and setAttach_list read and rewrite its url list, getContentDetail and getSubType
 * parse it as a ContentDetail, and parseDetailList reads it as recommendation details. None of
 * them caches, so each call reparses the current content, and setAttach_list changes content in
 * place.
 */
package com.obteria.macyandlarry.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天、通知等消息，存于 message 表
 */
@DatabaseTable(tableName = "message")
public class Message implements ApplicationEntity, Serializable, Cloneable, Comparable<Message> {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns id on insert, and message_id is a separate non-key column, so the table
     * does not stop duplicate message_id values.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String content;
    @DatabaseField
    public String created_at;
    @DatabaseField
    public String sender_id;
    @DatabaseField
    public String receiver_id;
    /** 为空表示单聊 */
    @DatabaseField
    public String group_id;
    @DatabaseField
    public int message_type;
    @DatabaseField
    public String message_id;
    @DatabaseField
    public String message_source;
    @DatabaseField
    public String audio_path;
    @DatabaseField
    public String audio_length;
    /**
     * is_come, is_all_read and send_state are Integer and may be null, while the int flags default
     * to 0.
     */
    @DatabaseField
    public Integer is_come;
    @DatabaseField
    public int is_read;
    @DatabaseField
    public int is_read_static;
    @DatabaseField
    public int is_sign;
    @DatabaseField
    public Integer is_all_read;
    @DatabaseField
    public Integer send_state;
    @DatabaseField
    public String source_image_url;
    @DatabaseField
    public String thumb_image_url;
    @DatabaseField
    public String select_info;
    @DatabaseField
    public int receiver_type;

    public String subject;
    public String receivers;
    /** 会话列表顶部的固定项 */
    public boolean isFixed;
    public String fix_type;
    public Detail detail;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getContent() { return content; }
    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
    public String getSender_id() { return sender_id; }
    public String getGroup_id() { return group_id; }
    public int getMessage_type() { return message_type; }
    public void setMessage_type(int message_type) { this.message_type = message_type; }
    public String getMessage_id() { return message_id; }
    public void setMessage_id(String message_id) { this.message_id = message_id; }
    public int getIs_sign() { return is_sign; }
    public void setSend_state(int send_state) { this.send_state = send_state; }
    public void setSelect_info(String select_info) { this.select_info = select_info; }
    public Detail getDetail() { return detail; }
    public void setDetail(Detail detail) { this.detail = detail; }

    public boolean isGroupChat() {
        // Any non-empty group_id counts as a group chat, even one made of spaces.
        return group_id != null && group_id.length() > 0;
    }

    /** 选择的接收人，select_info 为 JSON */
    public SelectInfo getSelect_info() {
        try {
            // Malformed select_info yields null, and Gson also returns null for null input.
            return new Gson().fromJson(select_info, SelectInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject contentJson() {
        try {
            // Only a JSON object is returned; arrays, primitives, plain text and null content all
            // give null.
            JsonElement e = new JsonParser().parse(content);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** content 为 JSON 时取其 "content"，否则原样返回 */
    public String parseContent() {
        JsonObject json = contentJson();
        // A JSON null value counts as absent and falls back to the raw content. Strings and
        // numbers return their text, so {"content":"hi"} gives hi, while an object or array
        // returns its JSON, so {"content":{"a":1}} gives {"a":1}.
        if (json != null && json.has("content") && !json.get("content").isJsonNull()) {
            JsonElement e = json.get("content");
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return content;
    }

    /** content 中 "url" 的附件列表 */
    public List<AttachDescription> getAttach_list() {
        JsonObject json = contentJson();
        // When content is not an object or has no url key, this returns null, not an empty list.
        if (json == null || !json.has("url")) {
            return null;
        }
        try {
            JsonElement url = json.get("url");
            // url may arrive as a string that itself holds JSON, such as "[{\"type\":\"1001\"}]",
            // so that string is parsed again before being mapped.
            if (url.isJsonPrimitive()) {
                url = new JsonParser().parse(url.getAsString());
            }
            return new Gson().fromJson(url, new TypeToken<List<AttachDescription>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** 将附件列表写回 content 的 "url" */
    public void setAttach_list(List<AttachDescription> attach_list) {
        JsonObject json = contentJson();
        // When content is not a JSON object, the old text is wrapped as {"content": old} so
        // parseContent still returns it; null content gives an object holding only url.
        if (json == null) {
            json = new JsonObject();
            if (content != null) {
                json.addProperty("content", content);
            }
        }
        // The url key is replaced by the list as JSON, or by a JSON null when the list is null,
        // and content is rewritten, so saving the message afterwards stores the new JSON.
        json.add("url", new Gson().toJsonTree(attach_list));
        content = json.toString();
    }

    public ContentDetail getContentDetail() {
        try {
            // Plain text or malformed content gives null; a JSON object that lacks some fields
            // leaves those fields null.
            return new Gson().fromJson(content, ContentDetail.class);
        } catch (Exception e) {
            return null;
        }
    }

    public int getSubType() {
        try {
            // Any failure, whether a null detail, a missing sub_type or non-numeric text, returns
            // 0, so 0 also stands for unknown.
            return Integer.parseInt(getContentDetail().sub_type);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 推荐消息的内容：JSON 数组或单个对象 */
    public List<Detail> parseDetailList() {
        List<Detail> details = new ArrayList<Detail>();
        try {
            JsonElement e = new JsonParser().parse(content);
            // An array maps each element to a Detail and a single object becomes a one-item list.
            // Anything else, or a parse failure, leaves the empty list.
            if (e.isJsonArray()) {
                details = new Gson().fromJson(e, new TypeToken<List<Detail>>() {
                }.getType());
            } else if (e.isJsonObject()) {
                details.add(new Gson().fromJson(e, Detail.class));
            }
        } catch (Exception e) {
        }
        return details;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone makes a shallow copy, so detail and any other referenced objects are shared
        // with the original.
        return super.clone();
    }

    /** 按发送时间倒序 */
    @Override
    public int compareTo(Message another) {
        // A null created_at counts as empty and sorts last. The order is textual and descending,
        // so it follows time only when every timestamp has the same fixed-width format; for
        // example "2" sorts before "10".
        String a = created_at == null ? "" : created_at;
        String b = another.created_at == null ? "" : another.created_at;
        return b.compareTo(a);
    }

    /**
     * 推荐内容详情
     */
    public static class Detail implements Serializable {
        private static final long serialVersionUID = 1L;

        public String title;
        public String content;
        public String message;
        public String subject;
        public String subjectCode;
        /**
         * The private fields have no setters apart from those shown, so in this code rcode,
         * studentId and sourceType get values only through Gson in parseDetailList.
         */
        private String image_url;
        private String content_url;
        private String batch_id;
        private String item_id;
        private String item_type;
        private String format;
        private String rcode;
        private String studentId;
        /**
         * sourceType stays 0 when the JSON lacks it.
         */
        private int sourceType;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getSubject() { return subject; }
        public String getImage_url() { return image_url; }
        public void setImage_url(String image_url) { this.image_url = image_url; }
        public String getContent_url() { return content_url; }
        public void setContent_url(String content_url) { this.content_url = content_url; }
        public String getBatch_id() { return batch_id; }
        public void setBatch_id(String batch_id) { this.batch_id = batch_id; }
        public String getItem_id() { return item_id; }
        public void setItem_id(String item_id) { this.item_id = item_id; }
        public String getItem_type() { return item_type; }
        public void setItem_type(String item_type) { this.item_type = item_type; }
        public String getFormat() { return format; }
        public void setFormat(String format) { this.format = format; }
        public String getRcode() { return rcode; }
        public String getStudentId() { return studentId; }
        public int getSourceType() { return sourceType; }
    }
}
