/*
 * Enum of recommendation categories, currently a single value, each carrying its display title.
 */
package com.obteria.macyandlarry.entity;

/**
 * 推荐消息分类
 */
public enum Categorys {
    NEWEST("最新");

    private final String item_name;

    Categorys(String item_name) {
        this.item_name = item_name;
    }

    /** 分类页的标题 */
    public String getItem_name() {
        return item_name;
    }
}
