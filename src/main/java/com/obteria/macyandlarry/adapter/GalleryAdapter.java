/*
 * Supplies a gallery view with thumbnails from a list of image URLs, each with its one-based index
 * shown beside it. getView reuses rows through a GalleryHolder stored as the view tag. Images load
 * through the shared ImageLoader with the thumbnail options built once in the constructor.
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
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;

    private DisplayImageOptions displayOptions;

    private List<String> imageUrls;
    private ImageLoader imageLoader;

    public GalleryAdapter(Context context, List<String> imageUrls)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImgOptionBuilder.getThumbImgOptions();
        this.imageUrls = imageUrls;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged afterwards for the view
     * to pick up the new list.
     */
    public void setImageUrls(List<String> imageUrls)
    {
        this.imageUrls = imageUrls;
    }

    /**
     * The list must be non-null here, since its size is read directly.
     */
    @Override
    public int getCount()
    {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position)
    {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // 判断缓存，加快刷新查询速度
        GalleryHolder gallerHolder = null;
        // The holder is created only when a row is freshly inflated and is kept as the view's tag,
        // so recycled views skip the findViewById lookups.
        if (convertView == null)
        {
            gallerHolder = new GalleryHolder();
            convertView = inflater.inflate(R.layout.activity_index_gallery_item,
                                           parent,
                                           false);
            gallerHolder.imageView = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
            gallerHolder.numberText = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(gallerHolder);
        }
        else
        {
            gallerHolder = (GalleryHolder) convertView.getTag();
        }
        // Skips binding when the list is null or not longer than position, leaving whatever the
        // recycled view last showed.
        if (imageUrls != null && imageUrls.size() > position)
        {
            imageLoader.displayImage(imageUrls.get(position),
                                     gallerHolder.imageView,
                                     displayOptions);
            // Positions count from zero but the label counts from one, so position 0 shows "1".
            gallerHolder.numberText.setText((position + 1) + "");
        }
        return convertView;
    }

    /**
     * 组件集合，对应 activity_index_gallery_item 中的控件
     */
    private class GalleryHolder
    {
        ImageView imageView;
        TextView numberText;

    }
}
