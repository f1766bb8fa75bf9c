/*
 * Message-list callbacks where only onMessageClick and onMessageLongClick must be implemented; the
 * other four are default no-ops, so an implementer overrides just the events its list fires, as
 * SendLogActivity does with onSendStateClick.
 */
package com.obteria.macyandlarry.adapter.listener;

import android.view.View;

import com.obteria.macyandlarry.entity.Message;

/**
 * 消息列表的点击回调；只有部分列表用到的事件默认不处理
 */
public interface MessageActionListener {

    void onMessageClick(Message message);

    void onMessageLongClick(Message message);

    default void onSendStateClick(Message message) {
    }

    default void onImageClick(View view) {
    }

    default void onAudioClick(View view) {
    }

    default void onItemLongClick(View view) {
    }
}
