/*
 * Lists topics as groups with their comments as children, and reports how far a row's bottom sits
 * below the list's top so a caller can scroll the row into view when replying. Both offset methods
 * turn a group/child pair into a packed position and pass it to rowBottom. rowBottom uses the
 * clicked view instead when that row is not currently laid out.
 */
package com.obteria.macyandlarry.widget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 主题和评论列表：组是主题，子项是它的评论，组总是展开、点击组不收起
 */
public class CommentListView extends ExpandableListView {

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGroupIndicator(null);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group never toggles its
                // expansion.
                return true;
            }
        });
    }

    /**
     * 回复主题时需要滚动的位置：该组最后一行（最后一条评论，没有评论时为组本身）的底部到列表顶部的距离
     */
    public int getGroupScrollOffset(View view, int groupPosition) {
        int children = getExpandableListAdapter().getChildrenCount(groupPosition);
        // With 3 comments the last row is child index 2; with no comments the group row itself is
        // used.
        long last = children > 0 ? getPackedPositionForChild(groupPosition, children - 1)
                : getPackedPositionForGroup(groupPosition);
        return rowBottom(last, view);
    }

    /**
     * 回复评论时需要滚动的位置：该评论行的底部到列表顶部的距离
     */
    public int getChildScrollOffset(View view, int groupPosition, int childPosition) {
        return rowBottom(getPackedPositionForChild(groupPosition, childPosition), view);
    }

    /** The row's bottom if it is on screen, otherwise the bottom of the clicked view. */
    private int rowBottom(long packedPosition, View view) {
        // The flat position minus the first visible position gives the index among the attached
        // child views; getChildAt returns null when the row is scrolled off-screen.
        View row = getChildAt(getFlatListPosition(packedPosition) - getFirstVisiblePosition());
        if (row == null) {
            row = view;
        }
        int[] rowLoc = new int[2];
        int[] listLoc = new int[2];
        row.getLocationInWindow(rowLoc);
        getLocationInWindow(listLoc);
        // Both locations are in window coordinates, so subtracting the list's top gives the row's
        // top inside the list, and adding its height gives the bottom.
        return rowLoc[1] - listLoc[1] + row.getHeight();
    }
}
