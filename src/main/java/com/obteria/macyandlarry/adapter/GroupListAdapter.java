/*
 * Base BaseAdapter that backs its rows with a Group, leaving getView to subclasses. setData swaps
 * the data silently, setItems also tells the list to redraw, and getCount reports 0 while no data
 * is set.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obteria.macyandlarry.entity.Group;

/**
 * 以 Group 为数据的列表适配器基类
 */
public abstract class GroupListAdapter<T> extends BaseAdapter {

    protected Context  context;
    protected Group<T> data;

    public GroupListAdapter(Context context) {
        this.context = context;
    }

    public void setData(Group<T> data) {
        this.data = data;
    }

    /**
     * Use this instead of setData when the list is already on screen, since it triggers a redraw.
     */
    public void setItems(Group<T> data) {
        setData(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // The list only asks for positions below getCount, which is 0 while data is null.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever the data changes.
        return position;
    }
}
