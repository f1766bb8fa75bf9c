/*
 * Puts a CommentListView inside the pull-to-refresh base as its refreshable view. setAdapter gives
 * the adapter to that inner list and then expands each of its groups.
 */
package com.obteria.macyandlarry.widget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 可上下拉刷新的主题评论列表，内部列表是 CommentListView
 */
public class CommentExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public CommentExpandableListView(Context context) {
        super(context);
    }

    public CommentExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // The base class calls this to build its inner list, so the list gets the same XML
        // attributes as this view.
        CommentListView lv = new CommentListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    public void setAdapter(ExpandableListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
        // This must run after the adapter is set, because expandAll returns early while the inner
        // list has no adapter.
        expandAll();
    }

    /** Comments are child rows, so every group stays expanded. */
    void expandAll() {
        ExpandableListView lv = getRefreshableView();
        if (lv.getExpandableListAdapter() == null) {
            return;
        }
        for (int i = 0; i < lv.getExpandableListAdapter().getGroupCount(); i++) {
            lv.expandGroup(i);
        }
    }
}
