/*
 * ORMLite row for one like on a theme, keyed by the digid string, with the theme id, the user id
 * and the user's display name.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 主题的点赞，存于 ThemeLike 表
 */
@DatabaseTable(tableName = "ThemeLike")
public class ThemeLike implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public String digid;
    @DatabaseField
    public String theme_id;
    @DatabaseField
    public String user_id;
    @DatabaseField
    public String true_name;
}
