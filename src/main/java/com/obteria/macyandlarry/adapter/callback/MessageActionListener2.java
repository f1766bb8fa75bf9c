/*
 * Callbacks for notice-style message lists; every method receives only the touched View, with no
 * message or position.
 */
package com.obteria.macyandlarry.adapter.callback;

import android.view.View;

/**
 * 通知类消息列表的点击回调（MessageAdapter、HomeWorkMessageAdapter）
 */
public interface MessageActionListener2 {

    void onItemClick(View view);

    void onContentClick(View view);

    void onItemLongClick(View view);

    void onVoiceClick(View view);

    void onImageClick(View view);

    void onActionClick(View view);
}
