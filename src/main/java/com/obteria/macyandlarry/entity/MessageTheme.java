/*
 * Persists one theme row through ORMLite and carries its comments, likes and attachments in
 * memory. Attachments exist in two forms: attach_json is the stored column, and attach_list is a
 * lazily parsed cache that only setAttach_list keeps in step with it. parent_id collects reader
 * ids as a comma list through addParentId. The other helpers build the send payload and the
 * colored approval and release labels from leave_status and is_release.
 */
package com.obteria.macyandlarry.entity;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 主题（通知、讨论、请假、作业提交），存于 message_theme 表
 */
@DatabaseTable(tableName = "message_theme")
public class MessageTheme implements ICircle, Serializable {
    private static final long serialVersionUID = 1L;

    /** 服务器的消息 id */
    @DatabaseField(id = true)
    public String id;
    /** 所属消息 id */
    @DatabaseField
    public String message_id;
    @DatabaseField
    public int message_type;
    @DatabaseField
    public String text;
    @DatabaseField
    public String subject;
    @DatabaseField
    public String create_at;
    @DatabaseField
    public String sender_id;
    @DatabaseField
    public String receiver_id;
    @DatabaseField
    public String receivers;
    @DatabaseField
    public String submitter_id;
    @DatabaseField
    public String extension_field;
    @DatabaseField
    public String attach_json;
    /** 已阅家长 id，逗号分隔 */
    @DatabaseField
    public String parent_id;
    /**
     * Boxed, unlike the other flags, so it can be null.
     */
    @DatabaseField
    public Integer statu;
    @DatabaseField
    public int is_read;
    @DatabaseField
    public int is_come;
    @DatabaseField
    public int is_marking;
    @DatabaseField
    public int is_submit;
    @DatabaseField
    public int is_excellent;
    @DatabaseField
    public int is_red_flower;
    /** 0 待审批，1 同意，2 不同意 */
    @DatabaseField
    public int leave_status;
    @DatabaseField
    public int is_release;
    @DatabaseField
    public int is_post_read;
    @DatabaseField
    public int is_all_post_read;
    @DatabaseField
    public int no_read_num;
    @DatabaseField
    public int total_num;
    @DatabaseField
    public int cost_time;

    /**
     * Not a column; filled from attach_json on the first getAttach_list call or by setAttach_list.
     */
    public List<AttachDescription> attach_list;
    /**
     * In-memory only, not ORMLite columns, so these lists are not saved with the row.
     */
    public List<ThemeComment> commentList;
    public List<ThemeLike> likeList;

    public int getTotal_num() { return total_num; }

    @Override
    public String getSubmitId() {
        return id;
    }

    public List<AttachDescription> getAttach_list() {
        // Parses once: after a successful parse, the non-null list short-circuits later calls. A
        // null attach_json or a parse error returns null, and the next call tries again.
        if (attach_list == null && attach_json != null) {
            try {
                attach_list = new Gson().fromJson(attach_json, new TypeToken<List<AttachDescription>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        return attach_list;
    }

    public void setAttach_list(List<AttachDescription> attach_list) {
        this.attach_list = attach_list;
        // Writes the column as well so the cached list and the JSON never disagree; passing null
        // clears both.
        this.attach_json = attach_list == null ? null : new Gson().toJson(attach_list);
    }

    public Map<String, String> getExtensionList() {
        return HWContent.parseExtension(extension_field);
    }

    /** 发送用的内容 */
    public String getContent() {
        JsonObject json = new JsonObject();
        json.addProperty("content", text);
        // A null attachment list is encoded as a JSON null, so text "hi" with no attachments gives
        // {"content":"hi","url":null}.
        json.add("url", new Gson().toJsonTree(getAttach_list()));
        return json.toString();
    }

    public void addParentId(String userId) {
        if (userId == null || userId.length() == 0) {
            return;
        }
        if (parent_id == null || parent_id.length() == 0) {
            parent_id = userId;
        } else if (!("," + parent_id + ",").contains("," + userId + ",")) {
            parent_id = parent_id + "," + userId;
        }
    }

    public void removeComment(ThemeComment comment) {
        if (commentList == null || comment == null) {
            return;
        }
        // Removal goes through the iterator so the list can be changed while it is being walked.
        Iterator<ThemeComment> it = commentList.iterator();
        while (it.hasNext()) {
            ThemeComment c = it.next();
            // Matches by reference or by equal comment_id, so a separately built copy also removes
            // the stored comment; every match is removed, not only the first.
            if (c == comment || (c.comment_id != null && c.comment_id.equals(comment.comment_id))) {
                it.remove();
            }
        }
    }

    /** 标记为已读后更新状态 */
    public void updateStatus() {
        // Changes only the in-memory field; the row must be saved again for the change to persist.
        is_read = 1;
    }

    /** 审批结果，未审批时为 null */
    public SpannableStringBuilder getAcceptInfo() {
        // Status 0 and any value other than 1 or 2 fall through to null, so callers must handle
        // the pending case.
        if (leave_status == 1) {
            return coloredInfo("审批：", "同意", Color.parseColor("#33a63b"));
        } else if (leave_status == 2) {
            return coloredInfo("审批：", "不同意", Color.RED);
        }
        return null;
    }

    /** 销假信息，未销假时为 null */
    public SpannableStringBuilder getReleaseInfo() {
        if (is_release == 1) {
            return coloredInfo("销假：", "已销假", Color.parseColor("#33a63b"));
        }
        return null;
    }

    /**
     * Only the value is colored, because the span starts where the label ends: the 3-character
     * label "审批：" plus "同意" puts the span over positions 3 to 5.
     */
    private SpannableStringBuilder coloredInfo(String label, String value, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        int start = builder.length();
        builder.append(value);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
