/*
 * ORMLite row for one locally saved favorite, with title and icon for display and message_json
 * holding the saved message as JSON text.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地收藏，存于 favorites_list 表
 */
@DatabaseTable(tableName = "favorites_list")
public class Favorites {
    /**
     * generatedId lets the database assign the key on insert, so a new object keeps id 0 until it
     * is saved.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String icon;
    @DatabaseField
    public String message_json;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
}
