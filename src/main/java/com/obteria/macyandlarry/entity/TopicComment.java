/*
 * ORMLite-mapped class-circle comment, stored in the TopicComment table with id as primary key and
 * topic_id linking it to its post; buildComment renders it into a TextView.
 */
package com.obteria.macyandlarry.entity;

import android.content.Context;
import android.widget.TextView;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 班级圈评论
 */
@DatabaseTable(tableName = "TopicComment")
public class TopicComment implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String topic_id;
    @DatabaseField
    public String truename;
    @DatabaseField
    public String replytruename;
    @DatabaseField
    public String content;

    /**
     * The shown text comes from ThemeComment.buildText, which combines the commenter, the
     * replied-to name and the content.
     */
    public void buildComment(Context context, TextView textView) {
        textView.setText(ThemeComment.buildText(truename, replytruename, content));
    }
}
