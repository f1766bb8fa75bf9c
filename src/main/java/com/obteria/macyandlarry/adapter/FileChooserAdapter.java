/*
 * Backs a file-picker grid in which each cell shows a file name and an icon. The icon depends on
 * whether the entry is a directory, a PPT file or anything else. When setSelectable turns
 * selection on, each cell also shows a check mark that follows the file's own checked state, and
 * toggling the flag redraws every cell. The list comes in once through the constructor and is read
 * directly, so it must not be null.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.FileInfo;

import java.util.ArrayList;

public class FileChooserAdapter extends BaseAdapter {
    private LayoutInflater inflater   = null;

    /**
     * When false, check marks are hidden in every cell. The checked state itself lives on each
     * FileInfo, not in the adapter.
     */
    private boolean selectable = false;

    private ArrayList<FileInfo> files;

    public FileChooserAdapter(Context context, ArrayList<FileInfo> files) {
        this.files = files;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * An index outside the list throws IndexOutOfBoundsException, as ArrayList.get does.
     */
    public FileInfo getFile(int index){
        return this.files.get(index);
    }
    


    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell files apart. Entries are found by position
        // through getFile.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.filechooser_gridview_item, null);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        FileInfo file = (FileInfo) getFile(position);
        holder.nameView.setText(file.getFileName());
        // The checks run in this order, so a directory gets the folder icon even if isPPTFile
        // would also hold. Only PPT files get red text; the rest stay gray.
        if (file.isDirectory()) {
            holder.iconView.setImageResource(R.drawable.ic_folder);
            holder.nameView.setTextColor(Color.GRAY);
        } else if (file.isPPTFile()) {
            holder.iconView.setImageResource(R.drawable.ic_ppt);
            holder.nameView.setTextColor(Color.RED);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_file_unknown);
            holder.nameView.setTextColor(Color.GRAY);
        }

        // Both branches set visibility explicitly, because a recycled cell may still carry a check
        // mark from an earlier selectable state.
        if (selectable) {
            holder.checkView.setVisibility(View.VISIBLE);
            if (file.isChecked()) {
                holder.checkView.setImageResource(R.drawable.ucheck);
            } else {
                holder.checkView.setImageResource(R.drawable.uncheck);
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder2 {
        TextView  nameView;
        ImageView iconView;
        ImageView checkView;

        public ViewHolder2(View view) {
            iconView = (ImageView) view.findViewById(R.id.imgFileIcon);
            nameView = (TextView) view.findViewById(R.id.tvFileName);
            checkView = (ImageView) view.findViewById(R.id.iv_checked);
        }
    }
}
