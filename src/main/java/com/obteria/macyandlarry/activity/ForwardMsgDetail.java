/*
 * Shows a forwarded message. The first entry of parseDetailList supplies the subject, used as
 * title and heading, and the body; the message's created_at supplies the time.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.entity.Message;

import java.util.List;

/**
 * 转发来的消息(extra forward_msg): 标题、时间和正文
 */
public class ForwardMsgDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forward_msg);
        Message message = (Message) getIntent().getSerializableExtra("forward_msg");
        List<Message.Detail> details = message.parseDetailList();
        // An empty detail list falls back to a new Detail instead of indexing an empty list.
        Message.Detail detail = details.isEmpty() ? new Message.Detail() : details.get(0);
        setTitle(detail.getSubject());
        ((TextView) findViewById(R.id.tv_forward_subject)).setText(detail.getSubject());
        ((TextView) findViewById(R.id.tv_forward_time)).setText(message.getCreated_at());
        ((TextView) findViewById(R.id.tv_forward_content)).setText(detail.content);
    }
}
