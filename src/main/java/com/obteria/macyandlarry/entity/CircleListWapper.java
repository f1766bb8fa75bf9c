/*
 * Paged list holder whose items start empty and grow as older pages are appended.
 */
package com.obteria.macyandlarry.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载的列表数据
 */
public class CircleListWapper<T> {
    public List<T> items = new ArrayList<T>();

    /** 追加更早的数据 */
    public void addOldData(List<T> data) {
        // A null page is ignored instead of throwing.
        if (data != null) {
            items.addAll(data);
        }
    }
}
