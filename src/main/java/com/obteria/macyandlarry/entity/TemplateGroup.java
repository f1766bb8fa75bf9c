/*
 * ORMLite row for one template category with a string key, a name and an int order_num.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 消息模板分类
 */
@DatabaseTable(tableName = "TemplateGroup")
public class TemplateGroup {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public int order_num;
    /**
     * Not a column, so templates are not stored with the group and must be filled in separately.
     */
    public List<TemplateContent> content_list;
}
