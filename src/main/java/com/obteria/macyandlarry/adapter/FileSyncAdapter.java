/*
 * Shows files being uploaded as rows with a name, a percentage label and a progress bar, both
 * filled from FileInfo.getProgress. Callers update progress on the FileInfo objects, then call
 * setFiles or notifyDataSetChanged to redraw the rows. A null list counts as empty. Every row
 * shows the same video file icon, whatever the file's type.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.FileInfo;

import java.util.List;

public class FileSyncAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<FileInfo> files;

    public FileSyncAdapter(Context context, List<FileInfo> files) {
        this.files = files;
        // LayoutInflater.from gets the same system inflater service that the other adapters
        // request by name.
        inflater = LayoutInflater.from(context);
    }

    public void setFiles(List<FileInfo> files) {
        this.files = files;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return files != null ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder2 holder2 = null;
        if (convertView == null) {
            holder2 = new ViewHolder2();
            // Passing the parent with attachToRoot false lets the row's layout parameters be
            // resolved against the list without adding the row to the list.
            convertView = inflater.inflate(R.layout.filesync_listview_item, parent, false);
            holder2.typeView = (ImageView) convertView.findViewById(R.id.iv_type);
            holder2.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder2.progressView = (TextView) convertView.findViewById(R.id.tv_progress);
            holder2.progressBar = (ProgressBar) convertView.findViewById(R.id.pgb_upload);
            convertView.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) convertView.getTag();
        }

        FileInfo file = (FileInfo) getItem(position);
        holder2.typeView.setImageResource(R.drawable.ico_file_video);
        holder2.nameView.setText(file.getFileName());
        // Example: a progress of 45 shows the label 45% and sets the bar to 45, which fills it
        // about halfway when the bar keeps its default maximum of 100.
        holder2.progressView.setText(file.getProgress() + "%");
        holder2.progressBar.setProgress(file.getProgress());

        return convertView;
    }

    static class ViewHolder2 {
        ImageView   typeView;
        TextView    nameView;
        TextView    progressView;
        ProgressBar progressBar;
    }

}
