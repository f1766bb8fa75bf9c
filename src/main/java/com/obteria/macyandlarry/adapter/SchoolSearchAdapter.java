/*
 * Shows school search results, one row per school with a logo, a name and a description. Rows are
 * inflated with a cached holder, and bindItem fills them. Each logo URL is resolved through
 * ApiHelper, then loaded asynchronously when valid, or replaced by the default school icon when
 * not. setSchools replaces the backing list without notifying the list view.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.FriendProfileActivity;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.entity.FriendsZhuLiuItem;
import com.obteria.macyandlarry.entity.SnSchool;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.PictureUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 校园搜索结果查询adapter
 */
public class SchoolSearchAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount returns 0 before setSchools is called.
     */
    private List<SnSchool> schools = new ArrayList<>();
    public ArrayMap<String, Integer> indexByName = new ArrayMap<String, Integer>();
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SchoolSearchAdapter(Context context) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        // The display options are built with R.drawable.xxh_ico, the same drawable bindItem sets
        // directly for invalid logo URLs.
        this.options = ImgOptionBuilder.getHeaderOptions(R.drawable.xxh_ico);
    }

    static class SchoolSearchHolder {
        ImageView picture;
        TextView nameText;
        TextView tipText;
    }

    /**
     * Fills one row. An invalid logo URL sets the default icon explicitly, so a recycled row never
     * keeps the previous school's logo. An exception is printed, and the row keeps whatever was
     * set before it.
     */
    private void bindItem(SchoolSearchHolder holder, ViewGroup parent, final SnSchool school, int position) {
        try {
            ApiHelper apiHelper = new ApiHelper();
            String iconUrl = apiHelper.getPublishSiblingUrl(context, school.getSchoolLogo());
            if(PictureUtil.isValidPicUrl(iconUrl)) {
                imageLoader.displayImage(iconUrl, holder.picture, options);
            } else {
                holder.picture.setImageResource(R.drawable.xxh_ico);
            }
            holder.nameText.setText(school.getSchoolName());
            holder.tipText.setText(school.getSchoolDes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts FriendProfileActivity with the item's node value as "person_id", using the given
     * view's context. Failures are printed rather than thrown.
     */
    private void openFriendProfile(FriendsZhuLiuItem item, View parent) {
        try {
            Intent intent = new Intent(parent.getContext(), FriendProfileActivity.class);
            intent.putExtra("person_id", item.getNode().getValue());
            parent.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<SnSchool> getSchools() {
        return schools;
    }

    /**
     * Replaces the list reference only, so a redraw needs a separate notifyDataSetChanged call.
     */
    public void setSchools(List<SnSchool> schools) {
        this.schools = schools;
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public Object getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SchoolSearchHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without adding the row, because the list view adds it itself.
            convertView = inflater.inflate(R.layout.item_school_no_search, parent, false);
            holder = new SchoolSearchHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.school_pic);
            holder.nameText = (TextView) convertView.findViewById(R.id.school_name);
            holder.tipText = (TextView) convertView.findViewById(R.id.msg_tip);
            convertView.setTag(holder);
        } else {
            holder = (SchoolSearchHolder) convertView.getTag();
        }
        SnSchool school = schools.get(position);
        bindItem(holder, parent, school, position);

        return convertView;
    }


}
