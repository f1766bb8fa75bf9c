/*
 * Callbacks from HWHistoryAdapter rows for selecting or opening an HWContent and tapping an
 * attachment.
 */
package com.obteria.macyandlarry.adapter.listener;

import android.view.View;

import com.obteria.macyandlarry.entity.HWContent;

/**
 * 作业列表（HWHistoryAdapter）的点击回调
 */
public interface HomeworkActionListener {

    void onContentSelected(HWContent item);

    void onContentOpen(HWContent item);

    void onAttachClick(View parentView, View view, Integer position, Object data);
}
