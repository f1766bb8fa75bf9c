/*
 * Shows favorites as rows with a title and a thumbnail, which the Universal Image Loader singleton
 * loads using thumbnail display options built once in the constructor. setFavorites replaces the
 * data and refreshes the list. getCount and getItem treat a null list as empty. getView inflates a
 * new row or reuses an old one, caching the child views in a holder stored as the row's tag.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.Favorites;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 收藏夹
 */
public class FavoriteAdapter extends BaseAdapter {
    private Context        context;

    private LayoutInflater inflater;

    private ImageLoader         imageLoader;

    private DisplayImageOptions displayOptions;

    private List<Favorites> favorites;

    public FavoriteAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every row shares one loader instance and one options object, so each bind only starts a
        // display request.
        imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImgOptionBuilder.getThumbImgOptions();

    }

    public void setFavorites(List<Favorites> favorites) {
        this.favorites = favorites;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == favorites ? 0 : favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return null == favorites ? null : favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_favorite_item, null);
            holder = new ViewHolder2();
            holder.subjectView = (TextView) convertView.findViewById(R.id.subject);
            holder.pictureView = (ImageView) convertView.findViewById(R.id.picture);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteAdapter.ViewHolder2) convertView.getTag();
        }

        // Reads the list directly instead of through getItem. getView is only reached while
        // getCount is positive, which needs a non-null list.
        Favorites favorite = favorites.get(position);
        String iconUri = favorite.getIcon();
        // Puts the icon URI on the image view itself, separate from the holder tag on the row
        // view.
        holder.pictureView.setTag(iconUri);
        // Runs on every bind, including reused rows, so a recycled image view asks for the current
        // row's icon instead of keeping the one it showed before.
        imageLoader.displayImage(iconUri, holder.pictureView, displayOptions);
        holder.subjectView.setText(favorite.getTitle());

        return convertView;
    }

    static class ViewHolder2 {
        TextView  subjectView;
        ImageView pictureView;
        LinearLayout container;
    }
}
