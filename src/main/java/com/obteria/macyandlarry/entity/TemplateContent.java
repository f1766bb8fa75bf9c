/*
 * ORMLite row for one message template with a caller-supplied string key, a type_id string, the
 * text and an int order_num.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息模板
 */
@DatabaseTable(tableName = "TemplateContent")
public class TemplateContent {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String type_id;
    @DatabaseField
    public String content;
    @DatabaseField
    public int order_num;
}
