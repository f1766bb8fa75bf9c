/*
 * Lists SnSchool entries as rows showing a logo, the school name, an unread-count badge and the
 * latest message title. The logo path is resolved to a URL by ApiHelper and loaded through
 * ImageLoader, falling back to the xxh_ico drawable. The unread count and latest title are queried
 * from SendMessageLogDao on every bind, on the calling thread. setSchools replaces the list
 * without notifying the view.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.database.GroupFriendTable;
import com.obteria.macyandlarry.database.SendMessageLogDao;
import com.obteria.macyandlarry.entity.SnSchool;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.widget.CustomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SchoolAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starting with an empty list lets getCount return 0 before setSchools is called.
     */
    private List<SnSchool> schools = new ArrayList<SnSchool>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private GroupFriendTable schoolDao;
    SendMessageLogDao messageDao;
    private SchoolAdapter self=this;

    public SchoolAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // The same xxh_ico drawable serves as the image loader's default and as the fallback
        // below.
        displayOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.xxh_ico);
        schoolDao = new GroupFriendTable();
        messageDao = new SendMessageLogDao();
    }

    public List<SnSchool> getSchools() {
        return schools;
    }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SchoolViewHolder holder = null;
        // A holder is created only when a row is inflated, so every recycled view carries one in
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_school_no, null);
            holder = new SchoolViewHolder();
            holder.picView = (CustomImageView) convertView.findViewById(R.id.school_pic);
            holder.nameView = (TextView) convertView.findViewById(R.id.school_name);
            holder.noticeBadge = (TextView) convertView.findViewById(R.id.notice_pop);
            holder.msgTipView = (TextView) convertView.findViewById(R.id.msg_tip);
            convertView.setTag(holder);
        } else {
            holder = (SchoolViewHolder) convertView.getTag();
        }

        final SnSchool school = (SnSchool) getItem(position);
        new ApiHelper();
        // When the resolved URL fails PictureUtil's check, the static icon is set instead, so a
        // recycled row does not keep the previous school's logo.
        String logoUrl = ApiHelper.getPublishSiblingUrl(context, school.getSchoolLogo());
        if (PictureUtil.isValidPicUrl(logoUrl)) {
            imageLoader.displayImage(logoUrl, holder.picView, displayOptions);
        } else {
            holder.picView.setImageResource(R.drawable.xxh_ico);
        }

        holder.nameView.setText(school.getSchoolName());
        // A count of zero or less hides the badge; a positive count is shown as text.
        int num = messageDao.countUnreadBySchool(context, school.getSchoolId());
        if (num > 0) {
            holder.noticeBadge.setVisibility(View.VISIBLE);
            holder.noticeBadge.setText(StringUtil.getNotNullStr(num));
        } else {
            holder.noticeBadge.setVisibility(View.GONE);
        }

        String content = messageDao.getLatestTitle(context, school.getSchoolId());
        // An empty latest title means the school has no message, and a placeholder string is shown
        // instead. This call needs a non-null return.
        if (content.equals("")) {
            holder.msgTipView.setText(R.string.school_no_messagetip);
        } else {
            holder.msgTipView.setText(content);
        }
        return convertView;
    }


    /**
     * Caches the four row views found when the row is inflated.
     */
    static class SchoolViewHolder {
        CustomImageView picView;
        TextView nameView;
        TextView noticeBadge;
        TextView msgTipView;
    }

}
