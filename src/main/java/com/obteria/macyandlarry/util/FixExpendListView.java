package com.obteria.macyandlarry.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.obteria.macyandlarry.entity.CircleListWapper;

/**
 * 按内容重新计算 ExpandableListView 的高度(嵌在滚动视图里时使用)
 */
public class FixExpendListView {

    /** 高度 = 所有分组行 + 已展开分组的子行 + 分隔线; list 是该列表显示的数据 */
    public void FixExpendListView(ExpandableListView listView, CircleListWapper<?> list) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0, rows = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View group = adapter.getGroupView(i, listView.isGroupExpanded(i), null, listView);
            group.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += group.getMeasuredHeight();
            rows++;
            if (listView.isGroupExpanded(i)) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    View child = adapter.getChildView(i, j, j == adapter.getChildrenCount(i) - 1, null, listView);
                    child.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += child.getMeasuredHeight();
                    rows++;
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(rows - 1, 0);
        listView.setLayoutParams(params);
    }
}
