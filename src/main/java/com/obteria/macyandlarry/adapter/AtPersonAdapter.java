/*
 * Binds a grouped list of friends into rows that show each friend's real name and header image.
 * Row views are reused through a holder that is stored as the view's tag. Each header image URL is
 * built by joining the download base URL with the friend's stored header path. The shared image
 * loader then displays that URL using options built around the lxr_head drawable.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.UriUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AtPersonAdapter extends GroupListAdapter<Friend> {

    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public AtPersonAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // One options object is built here and used for every row, so all header images share the
        // same loader settings.
        imageOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.lxr_head);
    }


    @Override
    public void setData(Group<Friend> mData) {
        super.setData(mData);
    }

    @Override
    public int getItemViewType(int i) {
        // Every row uses the same layout, so every position reports type 0, which stays inside the
        // single type declared by getViewTypeCount.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        getCount();
        ViewHolder2 holder = null;
        // A fresh row inflates the layout once and caches both child views in a holder set as its
        // tag. A recycled row takes them back from the tag, so findViewById is not repeated.
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_atperson_view, null);
            holder.headerImage = (ImageView) convertView.findViewById(R.id.iv_at_person_header);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_at_person_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        Friend item = (Friend) getItem(i);
        holder.nameText.setText(item.getRealName());
        // The URL starts empty and is only filled when the friend has a header path, so
        // displayImage is still called for every row.
        String url = "";
        if(!TextUtils.isEmpty(item.getHeader_image_url())){
            url = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(),item.getHeader_image_url());
        }
        imageLoader.displayImage(url,holder.headerImage,imageOptions);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Holds the two child views of one row so that a recycled row can be rebound without looking
     * them up again.
     */
    static class ViewHolder2 {
        ImageView headerImage;
        TextView nameText;
    }


}
