/*
 * Shows each AttachDescription's duration in a recycled row of the voice attachment list.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 语音附件列表：每行一个语音（播放按钮 ib_voice_anim 和时长），点击行 ll_voice_layout 由宿主播放
 */
public class VoiceAttachmentAdapter extends BaseListAdapter<AttachDescription> {

    public VoiceAttachmentAdapter(Context context, List<AttachDescription> list) {
        super(context, list);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_voice_attachment, null);
        }
        // A null duration shows as "0"; the text gets two single quotes appended, so "12" becomes
        // 12''.
        String duration = getItem(position).duration;
        ((TextView) ViewHolder.get(convertView, R.id.tv_voice_time)).setText((duration == null ? "0" : duration) + "''");
        return convertView;
    }
}
