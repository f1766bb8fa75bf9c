/*
 * Callbacks a homework list fires for action buttons, attachments and comments, addressed by group
 * and child position.
 */
package com.obteria.macyandlarry.adapter.callback;

import android.view.View;

/**
 * 作业圈列表（HomeworkAdapter）的点击回调；childPosition 为 -1 表示组行
 */
public interface ItemActionListener {

    void onActionClick(View view, View convertView, int groupPosition, int childPosition, Object data);

    /**
     * Unlike the other callbacks, the position here is a boxed Integer.
     */
    void onAttachmentClick(View view, View viewContainer, Integer position, Object itemModel);

    void onCommentClick(View itemView, int groupPosition, int childPosition);
}
