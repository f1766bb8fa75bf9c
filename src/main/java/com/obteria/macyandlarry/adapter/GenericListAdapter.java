/*
 * Adapts a list of any element type to an Android list view, with one row per element. Each row is
 * inflated from the item_title layout, and its TextView is cached in a TitleHolder stored as the
 * view's tag so recycled rows skip the lookup. The count and items come straight from the current
 * list, and the row id is simply the position.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

import java.util.ArrayList;
import java.util.List;

public class GenericListAdapter<T> extends BaseAdapter {
    private Context context;
    /**
     * This empty list is replaced by the constructor's argument, so a null list passed in makes
     * getCount throw.
     */
    private List<T> items = new ArrayList<T>();

    private LayoutInflater inflater;

    public GenericListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        // The inflater is looked up once from the context and reused for every new row.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // Only the reference is swapped here; notifyDataSetChanged is not called, so the view
        // refreshes only when something else triggers it.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move when elements are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleHolder holder = null;
        View view = convertView;
        try {
            // A recycled view always carries the TitleHolder set in the inflate branch, which
            // makes the cast valid.
            if (view != null) {
                holder = (TitleHolder) view.getTag();
            } else {
                // Inflating with a null root means the layout params of the XML root are not
                // applied to the row.
                view = inflater.inflate(R.layout.item_title, null);
                holder = new TitleHolder();
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Caches the row's name TextView so findViewById runs once per inflated row rather than on
     * every bind.
     */
    static class TitleHolder {
        TextView nameView;
    }

}
