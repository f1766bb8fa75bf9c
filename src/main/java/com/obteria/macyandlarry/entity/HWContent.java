/*
 * ORMLite row for one homework-type message, holding read, submit and correction counters plus
 * JSON text columns for attachments, extensions and send info. The annotated fields are persisted.
 * attach_list, select_info, messageTheme and contentStatus have no DatabaseField, so they are
 * filled at runtime and lost on reload. getAttach_list parses attach_json on its first call and
 * caches the result, while getExtensionList turns extension_field into a string map on every call.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作业类消息内容（9 作业、16 预习、18 在线作答、21 微课），存于 hw_content 表
 */
@DatabaseTable(tableName = "hw_content")
public class HWContent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * message_id is the table key, so each message has one row, and saving a second object with
     * the same id addresses the same row.
     */
    @DatabaseField(id = true)
    public String message_id;
    @DatabaseField
    public int message_type;
    /**
     * statu, is_all_post and total_num are Integer and may be null when data lacks them; the int
     * counters default to 0.
     */
    @DatabaseField
    public Integer statu;
    @DatabaseField
    public String batch_id;
    @DatabaseField
    public String create_at;
    @DatabaseField
    public String text;
    @DatabaseField
    public String subject;
    @DatabaseField
    public String sender_id;
    @DatabaseField
    public String receiver_id;
    @DatabaseField
    public String receivers;
    /** 题目数量 */
    @DatabaseField
    public String group_id;
    @DatabaseField
    public int is_read;
    @DatabaseField
    public int is_submit;
    @DatabaseField
    public int is_correct;
    @DatabaseField
    public int is_all_correct;
    @DatabaseField
    public Integer is_all_post;
    @DatabaseField
    public int is_cuijiao;
    @DatabaseField
    public int submit_num;
    @DatabaseField
    public Integer total_num;
    /** 平均用时 */
    @DatabaseField
    public int cost_time;
    @DatabaseField
    public String class_info;
    @DatabaseField
    public String extension_field;
    @DatabaseField
    public String attach_json;
    @DatabaseField
    public String send_info_json;

    public List<AttachDescription> attach_list;
    public SelectInfo select_info;
    public MessageTheme messageTheme;
    public HWContentStatus.HwMsgsEntity contentStatus;

    public String getMessage_id() { return message_id; }
    public void setMessage_id(String message_id) { this.message_id = message_id; }
    public int getMessage_type() { return message_type; }
    public String getCreate_at() { return create_at; }
    public void setCreate_at(String create_at) { this.create_at = create_at; }
    public String getSender_id() { return sender_id; }
    public void setSender_id(String sender_id) { this.sender_id = sender_id; }
    public String getText() { return text; }
    public String getSubject() { return subject; }
    public String getGroup_id() { return group_id; }
    public void setIs_read(int is_read) { this.is_read = is_read; }
    public int getIs_correct() { return is_correct; }
    public int getSubmit_num() { return submit_num; }
    public Integer getTotal_num() { return total_num; }
    public int getCost_time() { return cost_time; }
    public SelectInfo getSelect_info() { return select_info; }

    /** 班级总人数 */
    public Integer getTotal_numInClass() {
        // Returns the same total_num value as getTotal_num, so it can also be null.
        return total_num;
    }

    public boolean isSubmit() {
        // Only exactly 1 counts; 0 or any other value reads as not submitted.
        return is_submit == 1;
    }

    public boolean isMarked() {
        return is_correct == 1;
    }

    /** 已有发送时间，可作为加载更新数据的起点 */
    public boolean isNewData() {
        // Any non-empty create_at is enough; its format is not checked.
        return create_at != null && create_at.length() > 0;
    }

    public List<AttachDescription> getAttach_list() {
        // The list is parsed once: after a successful parse, later calls return the cached list
        // even if attach_json changes. Malformed JSON is swallowed and leaves the list null, so
        // the next call tries again.
        if (attach_list == null && attach_json != null) {
            try {
                attach_list = new Gson().fromJson(attach_json, new TypeToken<List<AttachDescription>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        return attach_list;
    }

    /** 扩展字段，值保留其 JSON 形式 */
    public Map<String, String> getExtensionList() {
        return parseExtension(extension_field);
    }

    static Map<String, String> parseExtension(String json) {
        try {
            // A null, malformed or non-object extension_field throws inside the try and yields
            // null rather than an empty map.
            JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
            Map<String, String> map = new HashMap<String, String>();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                // toString keeps each value in JSON form, so {"a":"x","b":2} maps a to "x" with
                // its quotes included and b to 2 as text.
                map.put(e.getKey(), e.getValue().toString());
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
