/*
 * Renders topic attachments in a list, giving each item one of four looks: an add button, an audio
 * control, a document row with a file-type icon and name, or an image thumbnail. bindView picks
 * the look through FuJianUtil, then either calls bindFileIcon or hands an image URI to the shared
 * ImageLoader. Remote thumbnails are resolved against domainUrl, which the constructor builds from
 * the logged-in user's domain, so a user must be available through ProcessUtil when the adapter is
 * created.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.util.FuJianUtil;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.obteria.macyandlarry.util.ViewHolder;

import java.util.List;

/**
 * 附件列表适配器
 *
 */
public class AttachListAdapter extends BaseListAdapter<TopicAttach> {

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Base address ending in a slash; relative thumb paths are appended directly to it.
     */
    private String domainUrl;

    private DisplayImageOptions addOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.btn_add_topic);
    private DisplayImageOptions thumbOptions = ImgOptionBuilder.getThumbImgOptions();

    public AttachListAdapter(Context context, List<TopicAttach> data) {
        super(context, data);
        domainUrl = ProcessUtil.getUser(context).getDomain().getHdxx_url()
                + "/";
    }

    // 设置各文件类型图标
    private void bindFileIcon(TopicAttach attach, LinearLayout layout) {
        try {
            ImageView iv = (ImageView) layout.findViewById(R.id.ivfujian);
            TextView tv = (TextView) layout.findViewById(R.id.tvfujian);
            tv.setText(attach.filename);
            // Default icon; any file type not listed below, such as zip, keeps it.
            iv.setImageResource(R.drawable.type_doc);

            // Lowercasing makes "PDF" and "pdf" pick the same icon; a null filetype throws here
            // and lands in the catch, leaving the doc icon already set.
            String ft = attach.filetype.toLowerCase();

            if (ft.equals("ppt")) {
                iv.setImageResource(R.drawable.type_ppt);
            } else if (ft.equals("pptx")) {
                iv.setImageResource(R.drawable.type_pptx);
            } else if (ft.equals("doc")) {
                iv.setImageResource(R.drawable.type_doc);
            } else if (ft.equals("docx")) {
                iv.setImageResource(R.drawable.type_docx);
            } else if (ft.equals("xls")) {
                iv.setImageResource(R.drawable.type_xls);
            } else if (ft.equals("xlsx")) {
                iv.setImageResource(R.drawable.type_xlsx);
            } else if (ft.equals("txt")) {
                iv.setImageResource(R.drawable.type_txt);
            } else if (ft.equals("pdf")) {
                iv.setImageResource(R.drawable.type_pdf);
            } else if (ft.equals("mp3")) {
                iv.setImageResource(R.drawable.type_mp3);
            } else if (ft.equals("mp4")) {
                iv.setImageResource(R.drawable.type_mp4);
            } else if (ft.equals("html")) {
                iv.setImageResource(R.drawable.type_html);
            } else if (ft.equals("jpg")) {
                iv.setImageResource(R.drawable.type_jpg);
            } else if (ft.equals("jpeg")) {
                iv.setImageResource(R.drawable.type_jpeg);
            } else if (ft.equals("png")) {
                iv.setImageResource(R.drawable.type_png);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parentView) {
        TopicAttach attach = getItem(position);
        // A new row is inflated only when there is no convertView to reuse. Visibility and images
        // are set for every row, recycled or new.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tattach, null);
        }
        ImageView ivi = ViewHolder.get(convertView,
                R.id.iv_hw_attach);
        LinearLayout llfujian = ViewHolder.get(convertView,
                R.id.llfujian);
        LinearLayout ivab = ViewHolder.get(convertView, R.id.iv_audio_image_button);
        // Order matters: the add placeholder is checked first, then audio, then documents, and
        // everything else is treated as an image with a thumbnail.
        if (attach.isAdd) {
            ivi.setVisibility(View.VISIBLE);
            llfujian.setVisibility(View.GONE);
            ivab.setVisibility(View.GONE);
            // No URI is given, so the picture comes from addOptions, built around the add-topic
            // drawable, rather than from a download.
            imageLoader.displayImage(null, ivi, addOptions);
        } else {
            if (FuJianUtil.isAudio(attach)) {
                ivab.setVisibility(View.VISIBLE);
                ivi.setVisibility(View.GONE);
                llfujian.setVisibility(View.GONE);
            } else {
                if (FuJianUtil.isDoc(attach)) {
                    ivi.setVisibility(View.GONE);
                    ivab.setVisibility(View.GONE);
                    llfujian.setVisibility(View.VISIBLE);
                    bindFileIcon(attach, llfujian);
                } else {
                    ivi.setVisibility(View.VISIBLE);
                    llfujian.setVisibility(View.GONE);
                    ivab.setVisibility(View.GONE);
                    if (attach.thumb.startsWith("/storage")
                            || attach.thumb.startsWith("/mnt/sdcard")) {
                        imageLoader.displayImage("file://" + attach.thumb, ivi, thumbOptions);
                    } else {
                        if (attach.thumb.endsWith(".thumb")){
                            // Drops the five characters of "thumb" but keeps the dot, e.g.
                            // "upload/a1.thumb" becomes "upload/a1.original", so the full-size
                            // file is requested instead of the thumbnail.
                            String original = attach.thumb.substring(0, attach.thumb.length()-5) + "original";
                            imageLoader.displayImage(domainUrl +original, ivi, thumbOptions);
                        }else {
                            imageLoader.displayImage(domainUrl + attach.thumb, ivi, thumbOptions);
                        }
                    }
                }
            }

        }

        return convertView;
    }

}
