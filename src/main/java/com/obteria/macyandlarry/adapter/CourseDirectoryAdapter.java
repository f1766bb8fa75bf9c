/*
 * Shows a list with one text row per course directory entry, using each entry's name field as the
 * row text. setCourses swaps in a new list and triggers a redraw. Until setCourses is called, the
 * count is zero. getView reuses recycled rows through a holder kept in each view's tag.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.CourseDirectoryEntity;

import java.util.List;

/**
 * 课本目录
 */
public class CourseDirectoryAdapter extends BaseAdapter {
    private Context        context;
    private LayoutInflater inflater = null;
    private List<CourseDirectoryEntity> courses;

    public CourseDirectoryAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list by reference and notifies observers, so the list widget re-reads the
     * count and the rows. Passing null empties the list.
     */
    public void setCourses(List<CourseDirectoryEntity> courses){
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses != null ? courses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return courses != null ? courses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        // A recycled view with no tag is inflated afresh, just like a missing view, so the cast in
        // the else branch only runs on views this adapter has already tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_title, null);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // getItem returns null only when no list is set, and then getCount is zero, so the widget
        // asks for no rows.
        CourseDirectoryEntity course = (CourseDirectoryEntity) getItem(position);
        holder.titleView.setText(course.name);
        return convertView;
    }

    static class ViewHolder2 {
        TextView titleView;

        public ViewHolder2(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_filename);
        }
    }
}
