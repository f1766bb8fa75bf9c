/*
 * Adapts a HomeworkItemListener to the HomeworkActionListener that HWHistoryAdapter expects, so
 * the rows stay those of HWHistoryAdapter. Selecting content is routed to openCallback, opening
 * content to openAttachment, and attachment clicks are ignored.
 */
package com.obteria.macyandlarry.adapter.history;

import android.content.Context;
import android.view.View;

import com.obteria.macyandlarry.adapter.HWHistoryAdapter;
import com.obteria.macyandlarry.adapter.listener.HomeworkActionListener;
import com.obteria.macyandlarry.entity.HWContent;

import java.util.List;

/**
 * 微课作业列表：行同作业列表；点内容打开微课，点操作按钮带回调地址打开练习
 */
public class HomeworkAdapter extends HWHistoryAdapter {

    public HomeworkAdapter(Context context, List<HWContent> list, final HomeworkItemListener listener) {
        // The listener parameter is final so the anonymous class can capture it.
        super(context, list, new HomeworkActionListener() {
            @Override
            public void onContentSelected(HWContent item) {
                listener.openCallback(item);
            }

            @Override
            public void onContentOpen(HWContent item) {
                listener.openAttachment(item);
            }

            // Attachment taps in this list do nothing.
            @Override
            public void onAttachClick(View parentView, View view, Integer position, Object data) {
            }
        });
    }
}
