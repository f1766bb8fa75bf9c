/*
 * Lists share targets, each row showing a title and an icon taken from an UxinShareItem. The list
 * is supplied through setShareItems, which triggers a redraw; until then the adapter has no rows.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.UxinShareItem;

import java.util.List;

public class ShareListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<UxinShareItem> shareItems;
    private Context context;

    public ShareListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setShareItems(List<UxinShareItem> shareItems) {
        this.shareItems = shareItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shareItems == null ? 0 : shareItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shareItems == null ? null : shareItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareItemHolder view;

        // A recycled view without a holder tag is treated like a missing one and reinflated, so
        // the cast below only sees views this adapter built.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_share_list, null);
            view = new ShareItemHolder(convertView);
            convertView.setTag(view);
        } else {
            view = (ShareItemHolder) convertView.getTag();
        }

        UxinShareItem item = (UxinShareItem) this.getItem(position);
        view.title.setText(item.title);
        // icon is used as a drawable resource id, so the image is set directly without a loader.
        view.icon.setImageResource(item.icon);

        return convertView;
    }

    static class ShareItemHolder {

        TextView title;
        ImageView icon;

        /**
         * Looks up both child views once, when the row is inflated, so rebinding only sets text
         * and image.
         */
        public ShareItemHolder(View view) {
            this.title = (TextView) view.findViewById(R.id.tv_share_title);
            this.icon = (ImageView) view.findViewById(R.id.iv_share_icon);
        }
    }
}
