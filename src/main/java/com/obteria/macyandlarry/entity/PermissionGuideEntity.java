package com.obteria.macyandlarry.entity;

/**
 * 权限引导项
 */
public class PermissionGuideEntity {
    private String title;
    private String content;
    private String action;

    public PermissionGuideEntity(String title, String content, String action) {
        this.title = title;
        this.content = content;
        this.action = action;
    }

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getAction() { return action; }
}
