package com.obteria.macyandlarry.entity;

/**
 * 在线收藏
 */
public class FavoriteOnline {
    private String resTitle;
    private String resForm;

    public String getResTitle() { return resTitle; }
    public String getResForm() { return resForm; }
}
