/*
 * Stores one class-circle post through ORMLite, with attachments, likes and comments held only in
 * memory. cattList starts as an empty list, commentList is created on the first getTotalComment
 * call, and plList may stay null. setLikeUsers turns the like list into one line of colored names,
 * using ThemeComment's name color.
 */
package com.obteria.macyandlarry.entity;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈说说
 */
@DatabaseTable(tableName = "Topic")
public class Topic implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public String id;
    /** 发布者账号 */
    @DatabaseField
    public String username;
    @DatabaseField
    public String truename;
    @DatabaseField
    public String content;
    /** yyyyMMddHHmmss */
    @DatabaseField
    public String createtime;
    /**
     * Counts are stored as strings, not ints.
     */
    @DatabaseField
    public String likenum;
    @DatabaseField
    public String replynum;
    /** 有新内容 */
    public boolean isnet;
    /** 附件，不为 null */
    public List<TopicAttach> cattList = new ArrayList<TopicAttach>();
    /** 点赞 */
    public List<TopicLike> plList;
    public List<TopicComment> commentList;

    /**
     * Creates the list on first use so callers can add to it without a null check; later calls
     * return the same list.
     */
    public List<TopicComment> getTotalComment() {
        if (commentList == null) {
            commentList = new ArrayList<TopicComment>();
        }
        return commentList;
    }

    /** 点赞人名单，以“、”分隔 */
    public void setLikeUsers(Context context, TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A null like list leaves the builder empty, so the TextView is cleared.
        if (plList != null) {
            for (TopicLike like : plList) {
                // The separator goes before every name but the first, so likes A and B give "A、B".
                if (builder.length() > 0) {
                    builder.append("、");
                }
                int start = builder.length();
                builder.append(like.truename == null ? "" : like.truename);
                builder.setSpan(new ForegroundColorSpan(ThemeComment.NAME_COLOR), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
    }
}
