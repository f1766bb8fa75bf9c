/*
 * Parameters for a web page's title bar: url, title, a reload flag kept as a string, and an
 * optional right-hand button described by RightItem.
 */
package com.obteria.macyandlarry.entity;

/**
 * 网页标题栏参数
 */
public class WebTitleParamsEntity {
    public String url;
    public String title;
    public String isNeedReloadThisPage;
    private RightItem rightItem;

    public RightItem getRightItem() { return rightItem; }
    public void setRightItem(RightItem rightItem) { this.rightItem = rightItem; }

    /**
     * 标题栏右侧按钮
     */
    public static class RightItem {
        public String ImageUrl;
        public String ItemTitle;
        public String ItemUrl;
    }
}
