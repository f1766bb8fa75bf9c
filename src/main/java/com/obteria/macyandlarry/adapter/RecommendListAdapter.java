/*
 * Shows recommendation messages as outer rows, each with a formatted time and an embedded
 * FixedListView that lists the message's details through a fresh TeacherRecommendAdapter. For each
 * outer message, appendDetails expands its detail list into per-detail clones, which become the
 * inner rows. Taps on an inner row report that clone to the MessageActionListener, while long
 * presses report the whole outer message.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.listener.MessageActionListener;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.Utility;
import com.obteria.macyandlarry.widget.FixedListView;

public class RecommendListAdapter extends GroupListAdapter<Message> {

    private Context context;

    /**
     * Public and reassigned on every getView call, so it refers to the inner adapter of the row
     * bound most recently.
     */
    public TeacherRecommendAdapter recommendAdapter;

    private MessageActionListener clickListener;

    private LayoutInflater inflater;

    public RecommendListAdapter(Context context,
                               MessageActionListener clickListener) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    /**
     * Adds one clone of the message per parsed Detail, each clone carrying just that detail; a
     * message whose details parse to three entries yields three inner rows. A clone that fails is
     * skipped, so that detail is missing from the list.
     */
    private void appendDetails(Message message, Group<Message> datas) {
        for (Message.Detail detail : message.parseDetailList()) {
            Message msg = null;
            try {
                msg = (Message) message.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (msg == null) {
                continue;
            }
            msg.setDetail(detail);
            datas.add(msg);
        }
    }

    @Override
    public void setData(Group<Message> datas) {
        this.data = datas;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message item = (Message) getItem(position);
        RecommendHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_xitongtuijian_list,
                    null);
            holder = new RecommendHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.list = (FixedListView) convertView.findViewById(R.id.xitongtuijian_list_item_view);
        } else {
            holder = (RecommendHolder) convertView.getTag();
        }
        // A new inner adapter per bind, so a recycled row never keeps another message's details.
        recommendAdapter = new TeacherRecommendAdapter(context);
        holder.timeView.setText(item.getCreated_at());
        Group<Message> details = new Group<Message>();
        try {
            appendDetails(item, details);
            recommendAdapter.setData(details);
            holder.list.setAdapter(recommendAdapter);
            Utility.setListViewHeightBasedOnChildren(holder.list);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        } finally {
            final FixedListView list = holder.list;
            holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int itemPosition, long id) {
                    // Reads the item from the inner list, so the listener receives the per-detail
                    // clone rather than the outer message.
                    Message msg = (Message) (list
                            .getItemAtPosition(itemPosition));
                    if (clickListener != null) {
                        clickListener.onMessageClick(msg);
                    }
                }
            });

            holder.list
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                                       int itemPosition, long id) {
                            if (clickListener != null) {
                                clickListener.onMessageLongClick(item);
                            }
                            // Returning true consumes the long press.
                            return true;
                        }
                    });
        }

        // Tagging after both branches stores the holder on freshly inflated rows, which the
        // recycling branch relies on.
        convertView.setTag(holder);
        // Parses created_at with the pattern yyyy-MM-dd HH:mm and rewrites it in the Chinese
        // year-month-day form, replacing the raw text set earlier in this method.
        holder.timeView.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(item.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm"));
        return convertView;
    }

    static class RecommendHolder {

        TextView nameView;

        TextView timeView;

        TextView titleView;

        ImageView thumb;

        ImageView avatar;

        FixedListView list;

    }
}
