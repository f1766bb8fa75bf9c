/*
 * Shows a list of class entries as single-line rows, each showing the entry's className. The list
 * can be replaced later through setClasses, which redraws the view.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.SSOClassInfo;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {
    private Context context;
    private List<SSOClassInfo> classes;

    public ClassListAdapter(Context context, List<SSOClassInfo> list) {
        this.context = context;
        this.classes = list;
    }

    /**
     * Replaces the backing list and redraws; null is accepted because getCount treats it as empty.
     */
    public void setClasses(List<SSOClassInfo> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for a position.
        return classes != null ? classes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder2 holder;
        // A recycled row already carries its holder as a tag, so the TextView lookup runs once per
        // inflated row.
        if (view == null) {
            view = View.inflate(context, R.layout.item_textview, null);
            holder = new ViewHolder2(view);
        } else {
            holder = (ViewHolder2) view.getTag();
        }
        SSOClassInfo classInfo = (SSOClassInfo) getItem(position);
        holder.nameText.setText(classInfo.className);
        return view;
    }

    class ViewHolder2 {
        TextView nameText;

        public ViewHolder2(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_name);
            // Storing the holder on the view is what lets getView fetch it back when the row is
            // reused.
            view.setTag(this);
        }
    }
}
