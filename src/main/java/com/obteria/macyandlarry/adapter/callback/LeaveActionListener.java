/*
 * Callbacks for a leave list: attachment taps, accepting, refusing or releasing a MessageTheme,
 * and reply and comment taps.
 */
package com.obteria.macyandlarry.adapter.callback;

import android.view.View;

import com.obteria.macyandlarry.entity.MessageTheme;

/**
 * 请假列表（LeaveHistoryAdapter）的操作回调
 */
public interface LeaveActionListener {

    void onAttachmentClick(View v, View attachView, Integer index, Object obj);

    void onAccept(MessageTheme item);

    void onRefuse(MessageTheme item);

    void onRelease(MessageTheme item);

    void onReplyClick(View anchor, int position, MessageTheme item);

    /**
     * The only callback here that returns a value to the list.
     */
    boolean onCommentClick(View anchor, int position, int index);
}
