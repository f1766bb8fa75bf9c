/*
 * Class-circle callback to delete a Topic at a given group position.
 */
package com.obteria.macyandlarry.adapter.callback;

import com.obteria.macyandlarry.entity.Topic;

/**
 * 班级圈：删除动态
 */
public interface TopicDeleteListener {

    void onDelete(Topic topic, int groupPosition);
}
