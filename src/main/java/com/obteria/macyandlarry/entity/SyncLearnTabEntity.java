/*
 * Holds one tab's title and whether it is selected; the flag changes only through setSelected.
 */
package com.obteria.macyandlarry.entity;

/**
 * 同步学习标签
 */
public class SyncLearnTabEntity {
    private String title;
    private boolean selected;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
