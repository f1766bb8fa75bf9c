/*
 * Lists local files for selection, one row per FileInfo, showing a selection icon, the upper-cased
 * format, the name and a formatted size. Rows are recycled through a FileViewHolder kept in each
 * view's tag. The caller can read or replace the list and must refresh the adapter itself
 * afterwards.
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
import com.obteria.macyandlarry.entity.FileInfo;
import com.obteria.macyandlarry.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalFileAdapter extends BaseAdapter
{
    private Context context;
    /**
     * The initial empty list is always overwritten by the constructor argument, so getCount and
     * getItem work on whatever list the caller passed, which must be non-null.
     */
    private List<FileInfo> files = new ArrayList<FileInfo>();
    private LayoutInflater inflater;

    public LocalFileAdapter(Context context, List<FileInfo> files)
    {
        this.context = context;
        this.files = files;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<FileInfo> getFiles()
    {
        return files;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to change.
     */
    public void setFiles(List<FileInfo> files)
    {
        this.files = files;
    }

    @Override
    public int getCount()
    {
        return files.size();
    }

    @Override
    public Object getItem(int position)
    {
        return files.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Any exception while binding is printed, and the view is returned as far as it got bound.
        try
        {
            FileViewHolder viewHolder = null;
            // A recycled view carries its holder in the tag; a new view is inflated and its four
            // child views are cached once.
            if (convertView != null)
            {
                viewHolder = (FileViewHolder) convertView.getTag();
            }
            else
            {
                convertView = inflater.inflate(R.layout.item_localfile, null);
                viewHolder = new FileViewHolder();
                viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
                viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_filetype);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_filename);
                viewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_filesize);
                convertView.setTag(viewHolder);
            }
            FileInfo info = (FileInfo) getItem(position);
            // The icon shows the item's checked flag through its selected state, so toggling a
            // FileInfo and refreshing the adapter updates it.
            viewHolder.selectIcon.setSelected(info.isChecked());
            // The format is shown upper-cased, so "pdf" displays as "PDF".
            viewHolder.typeText.setText(info.getFileFormat().toUpperCase());
            viewHolder.nameText.setText(info.getFileName());
            viewHolder.sizeText.setText(FileUtil.formatFileSize(info.getFilesize()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }

    static class FileViewHolder
    {
        ImageView selectIcon;
        TextView typeText;
        TextView nameText;
        TextView sizeText;
    }
}
