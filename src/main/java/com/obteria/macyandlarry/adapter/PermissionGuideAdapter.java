/*
 * Shows a list of PermissionGuideEntity items as rows with a title, an action text and content
 * text, inflated from item_permission_set. Each row's title container gets a click listener that
 * reports that row's entity to the OnPermissionActionListener set through setActionListener. Row
 * views are reused through a PermissionViewHolder kept in the view's tag.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.PermissionGuideEntity;

import java.util.ArrayList;

public class PermissionGuideAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<PermissionGuideEntity> entities;

    public PermissionGuideAdapter(Context context, ArrayList<PermissionGuideEntity> ems) {
        this.entities = ems;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PermissionGuideEntity getEntity(int position) {
        return entities.get(position);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when entities are reordered.
        return position;
    }

    private OnPermissionActionListener actionListener;

    public void setActionListener(OnPermissionActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PermissionViewHolder holder = null;
        // A recycled view without a tag is inflated again, because the else branch casts the tag
        // to the holder.
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(R.layout.item_permission_set, null);
            holder = new PermissionViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PermissionViewHolder) view.getTag();
        }

        final PermissionGuideEntity entity = getEntity(position);
        // A null entity leaves a recycled row showing the texts and click listener of whatever it
        // displayed before.
        if (entity != null) {
            holder.titleView.setText(entity.getTitle());
            holder.actionView.setText(entity.getAction());
            holder.contentView.setText(entity.getContent());
            // A new listener is made on every bind and captures this position's entity, replacing
            // the one left by a previous use of the row.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // clicks.
                    if (actionListener != null) {
                        actionListener.onActionClick(entity);
                    }
                }
            });
        }

        return view;
    }

    public interface OnPermissionActionListener {
        public void onActionClick(PermissionGuideEntity entity);
    }

    /**
     * Looks up the four row views once, when the row is inflated.
     */
    static class PermissionViewHolder {
        RelativeLayout container;
        TextView titleView;
        TextView actionView;
        TextView contentView;

        public PermissionViewHolder(View v) {
            container = (RelativeLayout) v.findViewById(R.id.rl_title_container);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            actionView = (TextView) v.findViewById(R.id.tv_action);
            contentView = (TextView) v.findViewById(R.id.tv_content);
        }
    }

}
