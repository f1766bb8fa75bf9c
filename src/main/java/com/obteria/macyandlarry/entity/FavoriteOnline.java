/*
 * Online favorite resource with a title, a form and a URL. It has getters only, so its values come
 * from parsed data.
 */
package com.obteria.macyandlarry.entity;

/**
 * 在线收藏
 */
public class FavoriteOnline {
    private String resTitle;
    private String resForm;
    private String resUrl;

    public String getResTitle() { return resTitle; }
    public String getResForm() { return resForm; }
    public String getResUrl() { return resUrl; }
}
