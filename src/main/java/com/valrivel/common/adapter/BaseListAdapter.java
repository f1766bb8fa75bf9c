/*
 * Base for list adapters backed by a List. Subclasses build each row in bindView, and getView then
 * attaches click and long-click handlers to the row's inner views that were registered by view id.
 * Handlers sit in two id-keyed maps and are reapplied on every getView call. A recycled row
 * therefore always gets listeners bound to its current position and item.
 */
package com.valrivel.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类实现 bindView；可为行内的子 View 注册点击 / 长按回调
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> list;
    /**
     * Keyed by view id; registering again for the same id replaces the earlier listener.
     */
    private SparseArray<OnInternalClickListener> clickListeners = new SparseArray<OnInternalClickListener>();
    private SparseArray<OnInternalLongClickListener> longClickListeners = new SparseArray<OnInternalLongClickListener>();

    public BaseListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * The list is held by reference, so changes made here also appear in the caller's list;
     * notifyDataSetChanged makes the attached view redraw.
     */
    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView = bindView(position, convertView, parent);
        // Position and item are captured once per bind, so a click reports the values the row was
        // last bound to.
        final Integer pos = position;
        final Object item = getItem(position);
        for (int i = 0; i < clickListeners.size(); i++) {
            // A row whose layout lacks the registered id is skipped without error.
            View child = rowView.findViewById(clickListeners.keyAt(i));
            if (child != null) {
                final OnInternalClickListener listener = clickListeners.valueAt(i);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnInternalClick(rowView, v, pos, item);
                    }
                });
            }
        }
        for (int i = 0; i < longClickListeners.size(); i++) {
            View child = rowView.findViewById(longClickListeners.keyAt(i));
            if (child != null) {
                final OnInternalLongClickListener listener = longClickListeners.valueAt(i);
                child.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onInternalLongClick(rowView, v, pos, item);
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });
            }
        }
        return rowView;
    }

    protected abstract View bindView(int position, View convertView, ViewGroup parent);

    /**
     * Takes effect for rows bound after the call; rows already on screen keep their old handlers
     * until they are rebound.
     */
    public void setOnInViewClickListener(int viewId, OnInternalClickListener listener) {
        clickListeners.put(viewId, listener);
    }

    public void setOnInViewLongClickListener(int viewId, OnInternalLongClickListener listener) {
        longClickListeners.put(viewId, listener);
    }

    public interface OnInternalClickListener {
        void OnInternalClick(View rowView, View clickedView, Integer position, Object item);
    }

    public interface OnInternalLongClickListener {
        void onInternalLongClick(View rowView, View clickedView, Integer position, Object item);
    }
}
