/*
 * Class-circle callbacks for liking or commenting on a Topic.
 */
package com.obteria.macyandlarry.adapter.callback;

import android.view.View;

import com.obteria.macyandlarry.entity.Topic;

/**
 * 班级圈：点赞与评论
 */
public interface TopicActionCallback {

    /**
     * like carries the requested like state.
     */
    void onLikeClick(View root, Topic topic, boolean like);

    void onCommentClick(View root, View view, Topic topic, int groupPosition);
}
