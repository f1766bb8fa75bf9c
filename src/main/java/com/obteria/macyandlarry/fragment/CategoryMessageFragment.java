/*
 * Shows one recommendation category's messages in a list through MessageAdapter4, where a tap
 * opens the detail and a long press deletes. The list given to the constructor is shared with the
 * adapter, so deletions made here change the rows after notifyDataSetChanged. Category, messages
 * and index are kept in the saved state bundle, because the framework rebuilds the fragment
 * through the no-argument constructor.
 */
package com.obteria.macyandlarry.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.MessageAdapter4;
import com.obteria.macyandlarry.adapter.listener.MessageActionListener;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Categorys;
import com.obteria.macyandlarry.entity.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家推荐的一个分类页：按日期分组的推荐消息，点开推荐详情，长按删除
 */
public class CategoryMessageFragment extends Fragment {

    protected Categorys category;
    protected List<Message> messages = new ArrayList<Message>();
    protected int index;
    private MessageAdapter4 adapter;

    public CategoryMessageFragment() {
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the caller and the adapter see the
     * same removals.
     */
    public CategoryMessageFragment(Categorys category, List<Message> messages, int index) {
        this.category = category;
        this.messages = messages;
        this.index = index;
    }

    private final MessageActionListener listener = new MessageActionListener() {
        @Override
        public void onMessageClick(Message message) {
            FileOpenUtils.openRecommendDetail(getActivity(), message);
        }

        @Override
        public void onMessageLongClick(final Message message) {
            new AlertDialog.Builder(getActivity()).setTitle("是否删除该记录？")
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The record is first deleted from storage by message_id, then removed
                            // from the in-memory list, and only then is the adapter told to
                            // redraw. Without the notify, the removed row would stay on screen.
                            new MessageDao().deleteByMessageId(getActivity(), message.message_id);
                            messages.remove(message);
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, null).show();
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 系统重建时用无参构造, 分类和消息从保存的状态取回
        if (savedInstanceState != null) {
            category = (Categorys) savedInstanceState.getSerializable("category");
            messages = (List<Message>) savedInstanceState.getSerializable("messages");
            index = savedInstanceState.getInt("index");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("category", category);
        // Copied into an ArrayList because putSerializable needs a Serializable value, and the
        // declared List type does not guarantee one.
        outState.putSerializable("messages", new ArrayList<Message>(messages));
        outState.putInt("index", index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_messages, container, false);
        // Created here, after onCreate may have swapped in the restored list, so the adapter wraps
        // the current messages. The long-press delete handler relies on this field being set.
        adapter = new MessageAdapter4(getActivity(), messages, listener);
        ((ListView) view.findViewById(R.id.lv_recommend_messages)).setAdapter(adapter);
        return view;
    }
}
