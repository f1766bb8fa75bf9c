/*
 * Message tab that lists conversations from MessageDao through MessageAdapter3. refresh fills
 * messages and itemTypes as parallel lists, where itemTypes marks each row as a conversation (0)
 * or the single section bar (1). The list is rebuilt on every resume and whenever an
 * ACTION_CHATLIST broadcast arrives. For students, it also fetches the newest class-circle post
 * and hands it to the adapter. A click sends each row to a screen chosen by its message type.
 */
package com.obteria.macyandlarry.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.ChatDetailActivity;
import com.obteria.macyandlarry.activity.ClassCircleActivity;
import com.obteria.macyandlarry.activity.homework.HomeworkActivity;
import com.obteria.macyandlarry.activity.homework.RecommendActivity;
import com.obteria.macyandlarry.activity.leave.LeaveHistoryActivity;
import com.obteria.macyandlarry.activity.notice.AssessmentHistoryActivity;
import com.obteria.macyandlarry.activity.notice.NoticeListActivity;
import com.obteria.macyandlarry.activity.notice.NoticeThemeActivity;
import com.obteria.macyandlarry.activity.school.SchoolNoActivity;
import com.obteria.macyandlarry.adapter.MessageAdapter3;
import com.obteria.macyandlarry.api.CircleApi;
import com.obteria.macyandlarry.business.sync.MessageFilter;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageLatestZhuliuItem;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.util.BroadCastUtil;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息标签页: 会话列表(固定项在前, 其后一个分组条, 再是聊天、群聊和各类消息), 收到 CHATLIST 广播时刷新
 */
public class ChatListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String ACTION_CHATLIST = "com.obteria.macyandlarry.activity.CHATLIST";

    /**
     * Must stay index-aligned with itemTypes. add always appends to both, and onItemClick reads
     * both at the same position.
     */
    private List<Message> messages = new ArrayList<Message>();
    private List<MessageLatestZhuliuItem> itemTypes = new ArrayList<MessageLatestZhuliuItem>();
    private MessageAdapter3 adapter;

    /**
     * Any matching broadcast rebuilds the list from the database; the intent's extras are not
     * read.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_chat_list, container, false);
        adapter = new MessageAdapter3(getActivity(), messages);
        adapter.setItemTypes(itemTypes);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        BroadCastUtil.registerBroadCast(getActivity(), receiver, new IntentFilter(ACTION_CHATLIST));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        if (ProcessUtil.getUser(getActivity()).isStudent()) {
            loadLatestTopic();
        }
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Example: conversations [fixed A, fixed B, chat C, chat D] become rows A, B, bar, C, D with
     * types 0, 0, 1, 0, 0. The bar goes only before the first non-fixed conversation. With no
     * non-fixed conversations there is no bar, and the bar is added once even if fixed items
     * appear later.
     */
    private void refresh() {
        messages.clear();
        itemTypes.clear();
        boolean section = false;
        for (Message message : new MessageDao().listConversations()) {
            if (!message.isFixed && !section) {
                section = true;
                // The bar is a blank Message; only its type 1 in itemTypes marks it as a divider.
                add(new Message(), 1);
            }
            add(message, 0);
        }
        adapter.notifyDataSetChanged();
    }

    private void add(Message message, int type) {
        MessageLatestZhuliuItem item = new MessageLatestZhuliuItem();
        item.type = type;
        messages.add(message);
        itemTypes.add(item);
    }

    /** 班级圈最新一条; 本地还没存过的说说算新内容 */
    private void loadLatestTopic() {
        // The application context is captured for the request and the storage check, so the
        // callback does not need the fragment's activity.
        final Context context = getActivity().getApplicationContext();
        CircleApi.getTopics(context, new Response.Listener<CircleApi.TopicList>() {
            @Override
            public void onResponse(CircleApi.TopicList response) {
                // Empty responses are ignored, and the adapter check skips the update if the view
                // was never created. Only the first entry in data is used.
                if (response.data != null && response.data.size() > 0 && adapter != null) {
                    Topic topic = response.data.get(0);
                    // isnet becomes true when the post's id is not yet in the local Topic table.
                    topic.isnet = !isStored(context, topic);
                    adapter.onTopicLoaded(topic);
                }
            }
        }, null);
    }

    /**
     * Any failure while getting the DAO or querying counts as not stored, so the post is then
     * treated as new.
     */
    static boolean isStored(Context context, Topic topic) {
        try {
            return DatabaseHelper.getInstance(context).getDao(Topic.class).idExists(topic.id);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Bar rows open nothing.
        if (itemTypes.get(position).type == 1) {
            return;
        }
        Message message = messages.get(position);
        Intent intent;
        int type = message.message_type;
        // Only non-fixed rows whose type MessageFilter counts as chat open the chat screen. A
        // fixed row with a chat type falls through to the type checks below.
        if (!message.isFixed && MessageFilter.isChatType(type)) {
            intent = new Intent(getActivity(), ChatDetailActivity.class);
            if (message.isGroupChat()) {
                intent.putExtra("group_id", message.group_id);
            } else {
                // For one-to-one chats, receiver_id is passed when is_come equals 0, and sender_id
                // otherwise.
                intent.putExtra("receiver_id", Integer.valueOf(0).equals(message.is_come) ? message.receiver_id : message.sender_id);
            }
        } else if (type == 17) {
            intent = new Intent(getActivity(), SchoolNoActivity.class);
        } else if (type == 10016) {
            intent = new Intent(getActivity(), ClassCircleActivity.class);
        } else {
            // 其余各类消息由显示该类消息的界面打开
            Class<?> screen = screenOf(type);
            if (screen == null) {
                return;
            }
            intent = new Intent(getActivity(), screen);
            intent.putExtra("message_type", type);
            // The screen title is copied from the clicked row's name TextView, so it matches what
            // the adapter displayed.
            intent.putExtra("title", ((TextView) view.findViewById(R.id.name)).getText().toString());
        }
        startActivity(intent);
    }

    /**
     * Maps the remaining message types to their list screens, and several types share one screen.
     * For example, 6, 7, 12 and 13 all open NoticeListActivity, which then receives the type
     * through the message_type extra. Unlisted types return null, and the click is ignored.
     */
    private static Class<?> screenOf(int type) {
        switch (type) {
            case 5:
            case 11:
                return RecommendActivity.class;
            case 6:
            case 7:
            case 12:
            case 13:
                return NoticeListActivity.class;
            case 8:
            case 19:
                return LeaveHistoryActivity.class;
            case 10:
                return NoticeThemeActivity.class;
            case 18:
                return HomeworkActivity.class;
            case 20:
                return AssessmentHistoryActivity.class;
            default:
                return null;
        }
    }
}
