/*
 * ORMLite row in table AppNewState that holds a new-message flag for each message type. The TYPE
 * constants are the type numbers that callers store in both id and type.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 各类新消息提示状态，id 与 type 均为消息类型
 */
@DatabaseTable(tableName = "AppNewState")
public class AppNewState {
    public static final int TYPE_NOTICE = 10;
    public static final int TYPE_HOMEWORK = 9;
    public static final int TYPE_ONLINE_HOMEWORK = 18;
    public static final int TYPE_PREVIEW_HOMEWORK = 16;
    public static final int TYPE_WEIKE_HOMEWORK = 21;

    /**
     * id is the primary key and holds the message type, so each type has at most one row.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * type repeats the id value, so a query may filter on either column.
     */
    @DatabaseField
    private int type;
    /** 1 表示有新消息 */
    @DatabaseField
    private int code;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
}
