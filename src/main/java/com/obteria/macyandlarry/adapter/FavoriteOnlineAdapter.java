/*
 * Lists online file favorites using the same row layout as local favorites. The title comes from
 * the resource title. The icon is a local drawable that FileOpenUtils picks from the resource's
 * form, so no image is downloaded. setOnlineFavorites replaces the whole list and refreshes the
 * rows, and a null list counts as empty.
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
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.entity.FavoriteOnline;

import java.util.List;

/**
 * 在线文件收藏
 */

public class FavoriteOnlineAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    /**
     * The backing list, package-private, read by getCount, getItem and getView. It stays null
     * until setOnlineFavorites is called.
     */
    List<FavoriteOnline> onlineFavorites;

    public FavoriteOnlineAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setOnlineFavorites(List<FavoriteOnline> onlineFavorites) {
        this.onlineFavorites = onlineFavorites;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == onlineFavorites ? 0 : onlineFavorites.size();
    }

    @Override
    public Object getItem(int position) {
        return null == onlineFavorites ? null : onlineFavorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        // Only a null convertView causes inflation. A reused view is expected to carry this
        // adapter's holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_favorite_item, null);
            holder = new ViewHolder2();
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.picture);
            holder.titleView = (TextView) convertView.findViewById(R.id.subject);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteOnlineAdapter.ViewHolder2) convertView.getTag();
        }

        FavoriteOnline item = (FavoriteOnline) getItem(position);
        holder.titleView.setText(item.getResTitle());
        // The icon depends only on the resource form, so favorites of the same form share one
        // icon.
        int fileIconRes = FileOpenUtils.getFileIconRes(item.getResForm());
        holder.typeIcon.setImageResource(fileIconRes);


        return convertView;
    }

    static class ViewHolder2 {
        ImageView typeIcon;
        TextView titleView;
    }
}
