package com.obteria.macyandlarry.entity;

/**
 * 分享渠道
 */
public class UxinShareItem {
    public String title;
    public int icon;

    public UxinShareItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
