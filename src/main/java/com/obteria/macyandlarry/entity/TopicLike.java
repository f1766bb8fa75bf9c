/*
 * ORMLite-mapped like on a class-circle post, stored in the TopicLike table with id as primary key
 * and topic_id tying it to the post.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 班级圈点赞
 */
@DatabaseTable(tableName = "TopicLike")
public class TopicLike implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String topic_id;
    @DatabaseField
    public String username;
    @DatabaseField
    public String truename;
}
