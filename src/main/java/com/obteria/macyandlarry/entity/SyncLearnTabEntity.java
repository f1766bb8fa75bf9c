package com.obteria.macyandlarry.entity;

/**
 * 同步学习标签
 */
public class SyncLearnTabEntity {
    private String title;
    private boolean selected;

    public SyncLearnTabEntity(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() { return title; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
