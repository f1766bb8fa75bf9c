/*
 * Shows the messages of one type that this user sent (is_come equal to 0), reloading them on every
 * resume and whenever a "sign_status_update" broadcast arrives through reloadOn. load refills the
 * shared messages list in place, and SendLogAdapter holds that same list, so notifyDataSetChanged
 * is enough to redraw. Row taps and the adapter's send-state callback both go to onMessageClick,
 * which sends drafts back to SendNoticeActivity for editing and sent messages to
 * NoticeStatisticsActivity.
 */
package com.obteria.macyandlarry.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.SendNoticeActivity;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.SendLogAdapter;
import com.obteria.macyandlarry.adapter.listener.MessageActionListener;
import com.obteria.macyandlarry.business.sync.MessageFilter;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已发的通知和草稿(SendLogAdapter)。草稿(负的 message_id)回到发送页继续编辑, 已发的看阅读情况
 */
public class SendLogActivity extends BaseActivity implements MessageActionListener {

    /**
     * The adapter is given this same instance; load clears and refills it rather than replacing
     * it, so the adapter always reads current data.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private SendLogAdapter adapter;
    private int messageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_list);
        // Falls back to type 6 when the caller passes no "message_type" extra.
        messageType = getIntent().getIntExtra("message_type", 6);
        initTitleBar(getIntent().getStringExtra("title"));
        ListView listView = (ListView) findViewById(R.id.lv_notice);
        adapter = new SendLogAdapter(this, messages, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick(messages.get(position));
            }
        });
        // 有人签收(402 推送)后重新读列表
        reloadOn("sign_status_update", new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 发送页回来时草稿可能已发出或已改
        load();
    }

    private void load() {
        messages.clear();
        List<Message> list = new MessageDao().listByType(messageType, false);
        if (list != null) {
            for (Message message : list) {
                // Comparing through Integer.valueOf(0).equals keeps only rows whose is_come is
                // exactly 0 and skips rows where it is null without an unboxing error.
                if (Integer.valueOf(0).equals(message.is_come)) {
                    messages.add(message);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The empty hint also shows when the DAO returned null, because messages was already
        // cleared above.
        findViewById(R.id.tv_notice_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSendStateClick(Message message) {
        // A tap on the send-state area behaves exactly like a tap on the row.
        onMessageClick(message);
    }

    @Override
    public void onMessageClick(Message message) {
        // Drafts carry a negative id, for example "-3" parses to -3, which is below 0, so the
        // editor receives the message as "forward_message" along with its type and the type's
        // display name as title.
        if (StringUtil.parseLong(message.message_id) < 0) {
            startActivity(new Intent(this, SendNoticeActivity.class).putExtra("forward_message", message)
                    .putExtra("message_type", message.message_type).putExtra("title", MessageFilter.getTypeName(message.message_type)));
        } else {
            startActivity(new Intent(this, NoticeStatisticsActivity.class).putExtra("message", message));
        }
    }

    /** 已发列表没有长按操作 */
    @Override
    public void onMessageLongClick(Message message) {
    }
}
