package com.obteria.macyandlarry.widget.comment;

import android.widget.BaseExpandableListAdapter;

/**
 * 主题评论列表的Adapter基类：数据变化后展开所有组，使评论都显示出来
 */
public abstract class CommentBaseAdapter extends BaseExpandableListAdapter {
    protected CommentExpandableListView listView;

    public CommentBaseAdapter(CommentExpandableListView listView) {
        this.listView = listView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        listView.expandAll();
    }
}
