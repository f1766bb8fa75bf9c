/*
 * Feeds a list view with family phone entries, one row per entry showing a title and a mobile
 * number. Rows are inflated once and their two text views are cached in a holder kept in the view
 * tag, so recycled rows skip the lookups. setEntries swaps in a new list and asks the list to
 * redraw. getCount treats a null list as empty.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.FamilyNumAllEntity;

import java.util.List;

public class FamilyNumAdapter extends BaseAdapter {
    private Context context;
    private List<FamilyNumAllEntity> entries;
    private LayoutInflater inflater;

    /**
     * Caches the row's two text views so findViewById runs only when a row is first inflated; a
     * recycled row reads this holder back from its tag.
     */
    static class FamilyNumHolder {
        TextView titleView;
        TextView telView;
    }

    public FamilyNumAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<FamilyNumAllEntity> getEntries() {
        return entries;
    }

    /**
     * Stores the given list reference as is and notifies observers, so the list view queries
     * getCount and getView again.
     */
    public void setEntries(List<FamilyNumAllEntity> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Until setEntries runs, entries is null, so the count is 0 and the list requests no rows.
        if (entries == null) {
            return 0;
        }
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        if (entries == null) {
            return null;
        }
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FamilyNumHolder holder;
        // A null convertView means a brand-new row: inflate it, look up both text views once and
        // store them in the tag. Otherwise reuse the holder saved on the recycled row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_set_family, null);
            holder = new FamilyNumHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.telView = (TextView) convertView.findViewById(R.id.tv_tel);
            convertView.setTag(holder);
        } else {
            holder = (FamilyNumHolder) convertView.getTag();
        }
        FamilyNumAllEntity entry = entries.get(position);
        // A null or empty remark falls back to a fixed label plus the one-based position. For
        // example, the third row (position 2) with no remark shows the label followed by 3.
        String title = TextUtils.isEmpty(entry.getRemark()) ? "亲情号" + (position + 1) : entry.getRemark();
        holder.titleView.setText(title);
        holder.telView.setText(entry.getParent_mobile());

        return convertView;
    }

}
