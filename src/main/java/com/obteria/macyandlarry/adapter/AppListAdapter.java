/*
 * Backs a list view with a list of AppItem objects, showing each item's title in a reused row.
 * Callers hand in the list through setAppItems, which also triggers a redraw; before that the
 * adapter reports zero rows.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AppItem;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

    private Context context;
    private List<AppItem> appItems;
    private LayoutInflater inflater;

    public AppListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<AppItem> getAppItems() {
        return appItems;
    }

    /**
     * Keeps the caller's list reference as given and notifies observers so the attached list
     * redraws with the new data.
     */
    public void setAppItems(List<AppItem> appItems) {
        this.appItems = appItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be attached before any data arrives.
        return appItems == null ? 0 : appItems.size();
    }

    @Override
    public Object getItem(int position) {
        return appItems == null ? null : appItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItemHolder holder;

        // Only new rows are inflated and given a holder in their tag; recycled rows reuse that
        // holder, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_status_switch, null);
            holder = new AppItemHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (AppItemHolder) convertView.getTag();
        }

        AppItem item = appItems.get(position);
        holder.titleView.setText(item.getTitle());

        return convertView;
    }

    static class AppItemHolder {

        TextView titleView;

    }
}
