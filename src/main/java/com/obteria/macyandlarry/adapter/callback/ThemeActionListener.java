/*
 * Callbacks for a theme list: replying, reminding, marking a MessageTheme read, attachment taps
 * and comment taps.
 */
package com.obteria.macyandlarry.adapter.callback;

import android.view.View;

import com.obteria.macyandlarry.entity.MessageTheme;

/**
 * 主题列表（ThemeExpandableAdapter）的点击回调
 */
public interface ThemeActionListener {

    void onReplyClick(View parent, int groupPosition, MessageTheme theme);

    /**
     * Remind and mark-read receive only the theme, without views or positions.
     */
    void onRemind(MessageTheme theme);

    void onMarkRead(MessageTheme theme);

    void onAttachClick(View contentView, View parentView, Integer position, Object itemData);

    void onCommentClick(View childView, int groupPosition, int childPosition);
}
