/*
 * Lists received assessment-feedback messages of type 20, up to 50 starting at offset 0, and
 * afterwards marks every message of that type as read for this context. A null DAO result is
 * treated as an empty list. The empty-state label is shown only when there is nothing to display.
 */
package com.obteria.macyandlarry.activity.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.MessageHistoryAdapter;
import com.obteria.macyandlarry.adapter.listener.MessageClickListener;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 测评反馈的历史(会话列表类型 20 的一行, MessageHistoryAdapter); 看过即全部标为已读
 */
public class AssessmentHistoryActivity extends BaseActivity implements MessageClickListener {

    private static final int TYPE_FEEDBACK = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_list);
        String title = getIntent().getStringExtra("title");
        initTitleBar(title != null ? title : "测评反馈");
        MessageDao dao = new MessageDao();
        // The list is read before the mark below, so the adapter gets the messages with their
        // unread state still set.
        List<Message> messages = dao.listReceivedByType(TYPE_FEEDBACK, 0, 50);
        if (messages == null) {
            messages = new ArrayList<Message>();
        }
        ((ListView) findViewById(R.id.lv_notice)).setAdapter(new MessageHistoryAdapter(this, messages, this));
        findViewById(R.id.tv_notice_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        // 未读标记在这次显示里还在, 下次进来才消失
        dao.markTypeReadForContext(this, TYPE_FEEDBACK);
    }
}
