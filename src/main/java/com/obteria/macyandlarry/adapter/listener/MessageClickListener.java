package com.obteria.macyandlarry.adapter.listener;

/**
 * MessageHistoryAdapter 保存的点击回调（目前没有事件）
 */
public interface MessageClickListener {
}
