package com.obteria.macyandlarry.business.event;

/**
 * 网页重设标题
 */
public class WebTitleEvent {
    public String title;
}
