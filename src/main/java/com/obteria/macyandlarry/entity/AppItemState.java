/*
 * ORMLite row in table AppItemState that keeps an integer state for each app item id.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 应用项的状态
 */
@DatabaseTable(tableName = "AppItemState")
public class AppItemState {
    /**
     * The caller supplies the primary key; it is not generated.
     */
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public int state;
}
