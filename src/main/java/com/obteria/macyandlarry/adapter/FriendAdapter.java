/*
 * Binds each Friend in the list to a reused item_message_static row, showing the display name,
 * mobile number and header image loaded through the shared ImageLoader. The constructor reads the
 * logged-in user's id once. bindView compares every row against that id, so the user's own entry
 * hides the message and phone icons. The image options are built once and reused for every row.
 * Header paths are joined onto the download base URL from Init before loading.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.obteria.macyandlarry.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 通讯录朋友适配器。
 */
public class FriendAdapter extends BaseListAdapter<Friend>
{

    /**
     * The loader and the header options are created once in the constructor and shared by all
     * rows; the options are built from the f_default_header drawable.
     */
    private ImageLoader imageLoader = null;
    private DisplayImageOptions headerOptions = null;

    /**
     * Read once at construction, so rows keep comparing against that user for as long as the
     * adapter lives.
     */
    private String currentUserId;

    public FriendAdapter(Context context, List<Friend> list)
    {
        super(context, list);
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        User user = ProcessUtil.getUser(mContext);
        currentUserId = user.getUserId();
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent)
    {
        Friend item = (Friend) getItem(position);
        // A null convertView means no recycled row is available, so a new one is inflated;
        // otherwise the old row is rebound, which is why both visibility branches below set the
        // icons explicitly.
        if (convertView == null)
        {
            convertView = View.inflate(mContext, R.layout.item_message_static, null);
        }

        TextView textViewName = ViewHolder.get(convertView, R.id.textViewName);
        TextView tv_mobile = ViewHolder.get(convertView, R.id.tv_mobile);
        ImageView headImg = ViewHolder.get(convertView, R.id.imageViewIdle);
        ImageView sendMsg = ViewHolder.get(convertView, R.id.iv_send_msg);
        ImageView imageViewPhone = ViewHolder.get(convertView, R.id.iv_phone);
        // 相同，则不显示信息发送区域
        if (currentUserId.equals(item.getUserId()))
        {
            sendMsg.setVisibility(View.GONE);
            imageViewPhone.setVisibility(View.GONE);
        }
        else
        {
            sendMsg.setVisibility(View.VISIBLE);
            imageViewPhone.setVisibility(View.VISIBLE);
        }
        String name = item.getRealName();
        // Falls back to the registered name when the real name is empty; a friend with real name
        // "" and registered name "abc" shows "abc".
        if (name.equals(""))
        {
            name = item.getRegisterName();
        }
        tv_mobile.setText(item.getMobile());
        textViewName.setText(name);
        // 加载图片
        String mapUrl = "";
        if(!TextUtils.isEmpty(item.getHeader_image_url())) {
            mapUrl = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(),item.getHeader_image_url());
        }
        // Called even when mapUrl stays empty, so every bind gives this ImageView a new request
        // instead of leaving the image a recycled row showed before.
        imageLoader.displayImage(mapUrl, headImg, headerOptions);
        return convertView;
    }

}
