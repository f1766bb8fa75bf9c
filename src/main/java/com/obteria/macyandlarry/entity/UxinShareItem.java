/*
 * One share channel entry: a display title and an icon value.
 */
package com.obteria.macyandlarry.entity;

/**
 * 分享渠道
 */
public class UxinShareItem {
    public String title;
    public int icon;
}
