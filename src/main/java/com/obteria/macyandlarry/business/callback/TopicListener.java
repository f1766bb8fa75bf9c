/*
 * Callback that receives a single Topic once it is loaded.
 */
package com.obteria.macyandlarry.business.callback;

import com.obteria.macyandlarry.entity.Topic;

/**
 * 班级圈最新一条说说取到后的回调(会话列表的班级圈行)
 */
public interface TopicListener {
    void onTopicLoaded(Topic topic);
}
