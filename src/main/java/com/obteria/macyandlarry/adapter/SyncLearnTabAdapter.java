/*
 * Draws a row of selectable tabs from a list of SyncLearnTabEntity objects, painting selected ones
 * with red text and a red bottom bar and the rest with black text and a transparent bar. Each
 * row's holder is also its click listener and reports the row's position to a TabSelectListener.
 * The adapter never changes the selected flags itself; the highlight moves only when the
 * callback's handler updates the entities and refreshes the adapter.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.SyncLearnTabEntity;

import java.util.List;

public class SyncLearnTabAdapter extends BaseAdapter {

    Context context;

    /**
     * Held by reference and must be non-null, because getCount calls size on it directly.
     */
    List<SyncLearnTabEntity> tabs;

    public SyncLearnTabAdapter(Context context, List<SyncLearnTabEntity> tabs) {
        this.context = context;
        this.tabs = tabs;
    }

    TabSelectListener listener;

    public void setOnTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int i) {
        return tabs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TabViewHolder tabViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sync_learn_tab_item, null);
            tabViewHolder = new TabViewHolder();
            tabViewHolder.titleView = (TextView) view.findViewById(R.id.tab_text_tv);
            tabViewHolder.bottomView = view.findViewById(R.id.bottom_color_view);
            tabViewHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.content_rl);
            // The listener is attached only once, when the row is created, so the holder has to
            // learn its current position on every bind.
            view.setOnClickListener(tabViewHolder);
            view.setTag(tabViewHolder);
        }else {
            tabViewHolder = (TabViewHolder)view.getTag();
        }
        // Recycled rows keep their holder, so without this a click would report the position the
        // row was first built for.
        tabViewHolder.setPosition(i);
        SyncLearnTabEntity tabEntity = tabs.get(i);
        tabViewHolder.titleView.setText(tabEntity.getTitle());
        if (tabEntity.isSelected()){
            tabViewHolder.titleView.setTextColor(Color.RED);
            tabViewHolder.bottomView.setBackgroundColor(Color.RED);
        }else {
            tabViewHolder.titleView.setTextColor(Color.BLACK);
            tabViewHolder.bottomView.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    public interface TabSelectListener {
        public void onTabSelected(int position);
    }

    class TabViewHolder implements View.OnClickListener {

        TextView titleView;

        View bottomView;

        RelativeLayout contentLayout;

        int position;
        public void setPosition(int position){
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            // With no listener set, clicks are ignored.
            if (listener!=null)
                listener.onTabSelected(position);
        }
    }
}
