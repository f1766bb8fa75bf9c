/*
 * Stores one comment on a theme through ORMLite and renders it. The request sent to the server is
 * JSON built from content and the two relation fields, while buildText builds the on-screen form
 * and colors each name with NAME_COLOR. Attachments are kept only as attach_json and are parsed
 * again on every getAttach_list call.
 */
package com.obteria.macyandlarry.entity;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 主题的评论，存于 ThemeComment 表
 */
@DatabaseTable(tableName = "ThemeComment")
public class ThemeComment implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Package-private so Topic can reuse it for the names of likers.
     */
    static final int NAME_COLOR = Color.parseColor("#576b95");

    /**
     * Local key generated on insert; the server's id is kept separately in comment_id.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String comment_id;
    @DatabaseField
    public String theme_id;
    @DatabaseField
    public String content;
    @DatabaseField
    public String create_at;
    @DatabaseField
    public String user_id;
    @DatabaseField
    public String true_name;
    /** 被回复的评论 */
    @DatabaseField
    public String relation_id;
    @DatabaseField
    public String relation_user_id;
    @DatabaseField
    public String reply_true_name;
    @DatabaseField
    public int is_read;
    @DatabaseField
    public int message_type;
    @DatabaseField
    public String attach_json;

    public List<AttachDescription> getAttach_list() {
        // No caching: each call parses attach_json again, and any parse error gives null.
        try {
            return new Gson().fromJson(attach_json, new TypeToken<List<AttachDescription>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** 提交到服务器的评论内容: 文字和所回复的评论、人 */
    public String getRequestCotent() {
        JsonObject json = new JsonObject();
        json.addProperty("content", content);
        // A null relation_id or relation_user_id is written as a JSON null, not left out.
        json.addProperty("relation_id", relation_id);
        json.addProperty("relation_user_id", relation_user_id);
        return json.toString();
    }

    /** “甲:内容”或“甲回复乙:内容”，名字着色 */
    public void buildComment(Context context, TextView textView) {
        // context is not used; the text comes only from the two name fields and content.
        textView.setText(buildText(true_name, reply_true_name, content));
    }

    static SpannableStringBuilder buildText(String name, String replyName, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendName(builder, name);
        // Only a non-empty reply name adds the reply part: name "A", reply "B" and content "hi"
        // give "A回复B:hi" with A and B colored, while an empty reply gives "A:hi".
        if (!TextUtils.isEmpty(replyName)) {
            builder.append("回复");
            appendName(builder, replyName);
        }
        builder.append(":");
        if (content != null) {
            builder.append(content);
        }
        return builder;
    }

    private static void appendName(SpannableStringBuilder builder, String name) {
        int start = builder.length();
        // A null name becomes an empty string, so append never receives null.
        builder.append(name == null ? "" : name);
        builder.setSpan(new ForegroundColorSpan(NAME_COLOR), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
