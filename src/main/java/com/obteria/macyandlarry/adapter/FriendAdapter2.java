/*
 * Fills a grid of group members, each cell showing a header image and a real name. Two special
 * entries, whose user id is add or del, are drawn as add and minus buttons instead. The
 * Group<Friend> data passed to setItems is held by GroupListAdapter. An editable flag shows
 * plusView on member cells other than position 0. Header images are loaded by the Universal Image
 * Loader from the download base URL joined with each member's relative image path.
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
import com.obteria.macyandlarry.widget.CustomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FriendAdapter2 extends GroupListAdapter<Friend> {

    private LayoutInflater      inflater;

    private Context             context;
    /**
     * 是否是编辑模式 true
     */
    private boolean             editable;

    private ImageLoader         imageLoader;

    private DisplayImageOptions displayOptions;

    public FriendAdapter2(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.lxr_head);
    }

    /**
     * 加载列表数据
     *
     * @param group
     */
    @Override
    public void setItems(Group<Friend> group) {
        super.setItems(group);
    }

    /**
     * 设置当前列表中条目的显示模式
     *
     * @param editable
     */
    public void setEditable(boolean editable) {
        // Only stores the flag. Callers must refresh the list themselves before visible cells
        // change.
        this.editable = editable;
    }

    /**
     * 判断当前列表的显示模式 true-编辑模式 false-浏览模式
     *
     * @return
     */
    public boolean isEditable() {
        return editable;
    }

    /***
     * 继承BaseAdapter后，需要override 2个方法
     * */
    @Override
    public int getViewTypeCount() {
        // Two view types are declared, but both inflate the same layout, so every recycled view
        // carries a compatible holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 has its own type, so the list widget only hands its recycled view back for
        // position 0.
        if (position == 0)
            return 0;
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemCount = getCount();
        ViewHolder2 holder;
        if (convertView == null) {
            // The holder is tagged before its fields are set. This works because the tag holds a
            // reference to the same holder object.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_friendgroup_gridview, null);
            holder = new ViewHolder2();
            convertView.setTag(holder);
            holder.headerView = (CustomImageView) convertView.findViewById(R.id.header);
            holder.operView = (ImageView) convertView.findViewById(R.id.oper);
            holder.plusView = (ImageView) convertView.findViewById(R.id.jianhao);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);

        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        Friend contact = (Friend) getItem(position);
        // The add and del buttons are ordinary Friend entries in the data, told apart only by user
        // id. Calling equals on the literal means a null user id falls through to the member
        // branch. Every branch sets the visibility of the views explicitly, because a recycled
        // cell may have shown either kind of entry.
        if ("add".equals(contact.getUserId())) {
            holder.headerView.setVisibility(View.GONE);
            holder.operView.setVisibility(View.VISIBLE);
            holder.operView.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.roominfo_add_btn));
            holder.nameView.setVisibility(View.GONE);
            holder.plusView.setVisibility(View.GONE);
        } else if ("del".equals(contact.getUserId())) {
            holder.headerView.setVisibility(View.GONE);
            holder.operView.setVisibility(View.VISIBLE);
            holder.operView.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.roominfo_minus_btn));
            holder.nameView.setVisibility(View.GONE);
            holder.plusView.setVisibility(View.GONE);
        } else {
            holder.operView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.VISIBLE);
            // In edit mode, every member except the one at position 0 shows plusView. Outside edit
            // mode, no member does.
            if (isEditable() && position != 0) { // position (默认指定第0个)
                holder.plusView.setVisibility(View.VISIBLE);
            } else {
                holder.plusView.setVisibility(View.GONE);
            }

            String header = "";
            boolean isCreator = (contact.getType().equals(Init.getInstance().getRoleTeacher()));
            holder.nameView.setText(contact.getRealName());

            // An empty relative path gives an empty URL, so the base URL alone is never requested.
            header = TextUtils.isEmpty(contact.getHeader_image_url()) ? "" : UriUtils
                    .concatMapUrl(Init.getInstance().getDownLoadBaseUrl(),
                            contact.getHeader_image_url());
            imageLoader.displayImage(header, holder.headerView, displayOptions);
        }
        return convertView;
    }

    static class ViewHolder2 {
        CustomImageView headerView;
        TextView        nameView;
        ImageView       operView;
        ImageView       plusView;
    }

}
