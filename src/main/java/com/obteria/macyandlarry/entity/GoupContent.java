/*
 * Read-only id and name pair for a group, with getters only.
 */
package com.obteria.macyandlarry.entity;

/**
 * 分组名称
 */
public class GoupContent {
    private String group_id;
    private String group_name;

    public String getGroup_id() { return group_id; }
    public String getGroup_name() { return group_name; }
}
