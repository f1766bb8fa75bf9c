/*
 * Lists groups as rows showing a fixed group image, the name and the group's friend count in
 * parentheses. Each group is an ArrayMap holding a name under g_name and an id under g_id. The
 * count is fetched from GroupFriendTable each time a row is bound, using the row view's context
 * and the group id. Rows are recycled through a ViewHolder2 stored in the view tag.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.database.GroupFriendTable;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private Context                   context = null;
    private LayoutInflater            inflater;
    /**
     * Starts empty, so getCount returns 0 before setGroups is called. setGroups stores the
     * caller's list as given.
     */
    private List<ArrayMap<String, String>> groups  = new ArrayList<ArrayMap<String, String>>();

    private ImageLoader               imageLoader;
    private DisplayImageOptions       displayOptions;

    /**
     * Queried in getView for each bound row.
     */
    private GroupFriendTable          database;
    private GroupAdapter              self    = this;

    public GroupAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.g_jigou_header);
        this.database = new GroupFriendTable();
    }

    public List<ArrayMap<String, String>> getGroups() {
        return groups;
    }

    public void setGroups(List<ArrayMap<String, String>> groups) {
        this.groups = groups;
    }

    public int getCount() {
        return groups.size();
    }

    public Object getItem(int position) {
        return groups.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wodequzu, null);
            holder = new ViewHolder2();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.touxiang);
            holder.nameView = (TextView) convertView.findViewById(R.id.mingcheng);
            holder.hintView = (TextView) convertView.findViewById(R.id.tishi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        ArrayMap<String, String> group = (ArrayMap<String, String>) getItem(position);
        // The image is always the group drawable, set as the background whatever the group.
        holder.avatarView.setBackgroundResource(R.drawable.g_jigou_header);
        holder.nameView.setText(group.get("g_name"));
        // A group whose id has three friends in the table shows (3). The count is read on every
        // bind, including when scrolling reuses a row.
        holder.hintView.setText("(" + database.countGroupFriends(convertView.getContext(), group.get("g_id")) + ")");

        return convertView;
    }

    static class ViewHolder2 {
        ImageView avatarView;
        TextView  nameView;
        TextView  hintView;
    }
}
