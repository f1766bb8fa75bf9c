/*
 * Pairs a new page title with the Context of the window whose web page asked for it.
 */
package com.obteria.macyandlarry.business.event;

import android.content.Context;

/**
 * 网页重设标题
 */
public class WebTitleEvent {
    public String title;
    /** 要求改标题的网页所在的窗口 */
    public Context context;
}
