/*
 * Two folder tabs, local files and cloud files, each carrying its display label; by ordinal, local
 * comes before online.
 */
package com.obteria.macyandlarry.entity;

/**
 * 云盘文件夹分类
 */
public enum CategorysCF {
    LOCAL_FOLDER("本地文件"), ONLINE_FOLDER("云盘文件");

    private final String item_name;

    CategorysCF(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_name() {
        return item_name;
    }
}
