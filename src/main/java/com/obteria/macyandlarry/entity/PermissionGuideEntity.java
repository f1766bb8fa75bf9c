/*
 * Plain holder for one permission guide entry: a title, body text and an action string, each with
 * a getter and setter and no further logic.
 */
package com.obteria.macyandlarry.entity;

/**
 * 权限引导项
 */
public class PermissionGuideEntity {
    private String title;
    private String content;
    private String action;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
}
