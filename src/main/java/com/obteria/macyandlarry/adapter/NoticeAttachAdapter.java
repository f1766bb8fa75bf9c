/*
 * Shows a message's attachments in a list, choosing one of three row layouts from each
 * attachment's type code. getItemViewType maps the type string to a constant, and bindView
 * inflates the matching layout when no recycled view is given, then fills it. Image rows get a
 * thumbnail or the add-photo image, and audio rows get a duration label. When a message was
 * supplied, it is set as a tag under gv_media on the image view or audio button. Items added
 * through add or addAttachment also scroll a supplied ScrollView to its bottom.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

public class NoticeAttachAdapter extends BaseListAdapter {

    /**
     * These constants double as view-type indices, so they must stay between 0 and viewTypeCount
     * minus 1, because the list uses them to pick recycled views.
     */
    public final int TYPE_IMAGE = 0;
    public final int TYPE_AUDIO = 1;
    public final int TYPE_OTHER = 2;
    /**
     * Must be at least 3 so that each of the three type constants is a valid index.
     */
    public int viewTypeCount = 3;
    private ImageLoader imageLoader;
    private DisplayImageOptions thumbOptions;
    private DisplayImageOptions addPhotoOptions;
    private ScrollView scrollView;
    private Message message;

    /**
     * Keeps the message so that bindView can tag image and audio views with it; with no scroll
     * view, adding does not scroll.
     */
    public NoticeAttachAdapter(Context context, Message message, List<AttachDescription> attachs) {
        super(context, attachs);
        imageLoader = ImageLoader.getInstance();
        thumbOptions = ImgOptionBuilder.getThumbImgOptions();
        addPhotoOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.add_photo);
        this.message = message;
    }

    /**
     * Sets neither a message nor a scroll view, so rows get no tag and adds do not scroll.
     */
    public NoticeAttachAdapter(Context context, List data) {
        super(context, data);
        imageLoader = ImageLoader.getInstance();
        thumbOptions = ImgOptionBuilder.getThumbImgOptions();
        addPhotoOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.add_photo);
    }

    /**
     * Keeps the scroll view for auto-scrolling on add; the message stays null, so no views are
     * tagged.
     */
    public NoticeAttachAdapter(Context context, List<AttachDescription> attachs, ScrollView scrollView) {
        super(context, attachs);
        imageLoader = ImageLoader.getInstance();
        thumbOptions = ImgOptionBuilder.getThumbImgOptions();
        addPhotoOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.add_photo);
        this.scrollView = scrollView;
    }

    public void addAttachment(AttachDescription data) {
        super.add(data);
        if (scrollView != null) {
            // Posting defers the scroll until work already queued on the UI thread, such as the
            // layout with the new row, has run.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public void add(Object data) {
        // Sends every add through addAttachment so the scroll also happens; an item that is not an
        // AttachDescription fails the cast.
        addAttachment((AttachDescription) data);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        AttachDescription attach = (AttachDescription) getItem(position);
        if (convertView == null) {
            switch (viewType) {
                case TYPE_IMAGE:
                    convertView = mInflater.inflate(R.layout.item_notice_attach_img, null);
                    break;
                case TYPE_AUDIO:
                    convertView = mInflater.inflate(R.layout.item_notice_attach_audio, null);
                    break;
                case TYPE_OTHER:
                    convertView = mInflater.inflate(R.layout.item_notice_attach_other, null);
                    break;
            }
        }
        // Audio fields are filled only when source_url is non-empty; a duration of 5 is shown as
        // 5''.
        if (TYPE_AUDIO == viewType) {
            String audioUrl = attach.source_url;
            if (!TextUtils.isEmpty(audioUrl)) {
                if (audioUrl.startsWith("/cache")) {
                    audioUrl = Init.getInstance().getDownLoadBaseUrl() + audioUrl;
                }
                TextView timeText = (TextView) convertView.findViewById(R.id.tv_voice_time);
                timeText.setText(attach.duration + "''");
                ImageButton voiceButton = (ImageButton) convertView.findViewById(R.id.ib_send_notice_audio);
                if (message != null) {
                    voiceButton.setTag(R.id.gv_media, message);
                }
            }
        } else if (TYPE_IMAGE == viewType) {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_send_notice_img);
            // An add placeholder passes a null URI, so addPhotoOptions decides what is shown, and
            // it gets no message tag.
            if(attach.isAdd){
                imageLoader.displayImage(null, imageView, addPhotoOptions);
            }else
            {
                if (message != null) {
                    imageView.setTag(R.id.gv_media, message);
                }
                String imgUrl = attach.getThumbImgUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (imgUrl.startsWith("/cache")) {
                        //新发的消息非本地路径，
                        imgUrl = Init.getInstance().getDownLoadBaseUrl() + imgUrl;
                    } else {
                        //本地消息，本地路径，imageloader专用
                        imgUrl = "file://" + imgUrl;
                    }
                    imageLoader.displayImage(imgUrl, imageView, thumbOptions);
                }
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        AttachDescription attach = (AttachDescription) getItem(position);
        // Putting the constant first keeps a null type from throwing; codes other than these three
        // fall back to the base adapter's type.
        if ("1001".equals(attach.type)) {
            return TYPE_IMAGE;
        } else if ("1002".equals(attach.type)) {
            return TYPE_AUDIO;
        } else if ("1003".equals(attach.type)) {
            return TYPE_OTHER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Reads the public field, so changing viewTypeCount changes the count reported to the
        // list.
        return viewTypeCount;
    }
}
