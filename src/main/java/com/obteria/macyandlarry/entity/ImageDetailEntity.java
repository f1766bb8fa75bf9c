/*
 * Serializable pair of a full image URL and its thumbnail URL for the image viewer.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 大图浏览的图片
 */
public class ImageDetailEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String thumbnail;
}
