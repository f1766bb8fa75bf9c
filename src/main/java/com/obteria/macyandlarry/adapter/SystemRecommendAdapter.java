/*
 * Fills one row per Message in the group from that message's Detail: title, content and an
 * optional image loaded through ImageLoader. ViewHolder.get looks up views in recycled rows.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.ViewHolder;

/**
 * 系统推荐消息的内层列表：每行是一条推荐详情（图片、标题、内容）
 */
public class SystemRecommendAdapter extends GroupListAdapter<Message> {

    public SystemRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_recommend, null);
        }
        Message.Detail detail = data.get(position).getDetail();
        ((TextView) ViewHolder.get(convertView, R.id.tv_recommend_title)).setText(detail.getTitle());
        ((TextView) ViewHolder.get(convertView, R.id.tv_recommend_content)).setText(detail.content);
        ImageView icon = ViewHolder.get(convertView, R.id.iv_recommend_icon);
        // Visibility is set on every bind because rows are recycled; a row that earlier showed an
        // image must be hidden again.
        icon.setVisibility(TextUtils.isEmpty(detail.getImage_url()) ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().displayImage(detail.getImage_url(), icon, ImgOptionBuilder.getThumbImgOptions());
        return convertView;
    }
}
