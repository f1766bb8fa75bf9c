/*
 * Asks the inner ExpandableListView for a new layout and redraw, then asks its pull-to-refresh
 * wrapper for a new layout so the wrapper measures the list again. The method has a return type,
 * so despite its name it is an ordinary method and must be called on an instance.
 */
package com.obteria.macyandlarry.util;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obteria.macyandlarry.entity.CircleListWapper;

/**
 * 下拉刷新里的 ExpandableListView 在数据条数变化后高度没有跟着更新时, 让它重新测量和布局
 */
public class FixExpendListView {

    /** list 是该列表显示的数据 */
    public void FixExpendListView(PullToRefreshBase<ExpandableListView> listView, CircleListWapper<?> list) {
        ExpandableListView inner = listView.getRefreshableView();
        inner.requestLayout();
        inner.invalidate();
        listView.requestLayout();
    }
}
