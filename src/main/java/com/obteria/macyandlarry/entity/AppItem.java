/*
 * Immutable menu entry holding a title, a drawable resource id, a numeric id and an optional
 * subtitle, all fixed at construction.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 应用菜单项
 */
public class AppItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private int drawableRes;
    private int id;
    private String subtitle;

    public AppItem(String title, int drawableRes, int id) {
        // The three-argument form leaves subtitle null, so display code must treat null as having
        // no subtitle.
        this(title, drawableRes, id, null);
    }

    public AppItem(String title, int drawableRes, int id, String subtitle) {
        this.title = title;
        this.drawableRes = drawableRes;
        this.id = id;
        this.subtitle = subtitle;
    }

    public String getTitle() { return title; }
    public int getDrawableRes() { return drawableRes; }
    public int getId() { return id; }
    public String getSubtitle() { return subtitle; }
}
