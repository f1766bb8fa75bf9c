/*
 * Draws each message as a dated block holding a nested ListView of its details. For every row, the
 * message's detail list is parsed, and each detail is attached to its own clone of the message,
 * giving one entry per detail in a new SystemRecommendAdapter. Taps and long presses in the nested
 * list are forwarded to MessageActionListener. The header shows the creation time, parsed as
 * yyyy-MM-dd HH:mm and reformatted to year, month and day.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.listener.MessageActionListener;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.Utility;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.Date;
import java.util.List;

/**
 * 信息列表适配器。
 */
public class MessageAdapter4 extends BaseListAdapter<Message> {

    private Context            context;

    private LayoutInflater     inflater;

    /**
     * Public, and replaced on every bindView call, so it refers only to the inner adapter of the
     * most recently bound row.
     */
    public SystemRecommendAdapter innerAdapter;

    private MessageActionListener listener;

    public MessageAdapter4(Context context, List<Message> messages, MessageActionListener listener) {
        super(context, messages);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Example: a message whose details parse to three entries adds three clones to the group, each
     * holding one detail. A clone that fails is skipped, so the group can end up with fewer
     * entries than details.
     */
    private void expandDetails(Message message, Group<Message> group) {
        List<Message.Detail> details = message.parseDetailList();
        for (Message.Detail detail : details) {
            Message message1 = null;
            try {
                // Cloning keeps the message's shared fields in each entry, while setDetail gives
                // each clone its own detail.
                message1 = (Message) message.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (message1 == null) {
                continue;
            }
            message1.setDetail(detail);
            group.add(message1);
        }

    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        final Message item = (Message) getItem(position);
        ViewHolder2 holder;
        // A fresh holder is only tagged after the try block, so both new and reused views end up
        // tagged.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_xitongtuijian_list, null);
            holder = new ViewHolder2();
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.listView = (ListView) convertView.findViewById(R.id.xitongtuijian_list_item_view);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // A new inner adapter and detail group are built on every bind, including for recycled
        // rows, so the nested list always shows the current message.
        innerAdapter = new SystemRecommendAdapter(context);
        Group<Message> details = new Group<Message>();
        expandDetails(item, details);

        try {
            innerAdapter.setData(details);
            holder.listView.setAdapter(innerAdapter);
            // Measuring the nested list by its children gives it a fixed height large enough to
            // show every detail row.
            Utility.setListViewHeightBasedOnChildren(holder.listView);// 确保listview完全现实（在scrollview内）
            final ListView listView = holder.listView;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tap handler reports the detail entry that was tapped. The long-press
                    // handler below reports the outer message captured at bind time, whichever
                    // detail was pressed.
                    Message item = (Message) listView.getItemAtPosition(position);
                    if (listener != null) {
                        listener.onMessageClick(item);
                    }

                }

            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onMessageLongClick(item);
                    }
                    // Returning true marks the long press as handled by this listener.
                    return true;
                }
            });
        } catch (Exception e) {
            // If filling the nested list fails, the error is logged and the row is still returned,
            // with its date set.
            e.printStackTrace();
            LogUtil.e(e);
        }

        convertView.setTag(holder);
        final String date = item.getCreated_at();

        // The stored string must match yyyy-MM-dd HH:mm. Only the day part is kept in the text
        // shown.
        Date createdDate = StringUtil.getDateFromStr(date, "yyyy-MM-dd HH:mm");
        holder.timeView.setText(StringUtil.getDateStrFromDate(createdDate, "yyyy年MM月dd日"));
        return convertView;
    }

    static class ViewHolder2 {
        TextView  timeView;
        ListView  listView;
        ImageView iconView;
        TextView  titleView;
        TextView  contentView;
        ImageView arrowView;
    }

}
