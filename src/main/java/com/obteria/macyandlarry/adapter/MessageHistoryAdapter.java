package com.obteria.macyandlarry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.listener.MessageClickListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.ContentDetail;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 历史消息适配器
 *
 */
public class MessageHistoryAdapter extends BaseListAdapter<Message> {

    /**
     * Each row shows one history message with its sender's name, a reformatted time, and an unread
     * badge.
     */
    private MessageClickListener clickListener;
    private LayoutInflater inflater;
    private boolean isTeacher = false;
    private FriendDao friendDao;

    public MessageHistoryAdapter(Context context, List<Message> data, MessageClickListener clickListener) {
        super(context, data);
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        // Read once at construction. A later change of user does not update this adapter.
        isTeacher = ProcessUtil.getUser(context).isTeacher();
        // Created once and reused for the friend lookup on every bind.
        friendDao = new FriendDao();
    }

    private void updateUnreadBadge(View view, Message item) {
        TextView unreadBadge = ViewHolder.get(view, R.id.tv_new_pop);
        // Only is_read == 0 shows the badge. Any other value hides it.
        unreadBadge.setVisibility(item.is_read == 0 ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("InflateParams")
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        final Message item = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_assessment_history, null);
        }
        TextView titleView = ViewHolder.get(convertView, R.id.tv_title);
        TextView timeView = ViewHolder.get(convertView, R.id.tv_time);
        TextView nameView = ViewHolder.get(convertView, R.id.tv_name);
        TextView typeView = ViewHolder.get(convertView, R.id.tv_type);
        TextView contentView = ViewHolder.get(convertView, R.id.tv_content);
        TextView contentHintView = ViewHolder.get(convertView, R.id.tv_content_hint);
        LinearLayout teacherLayout = ViewHolder.get(convertView, R.id.ll_teacher);
        LinearLayout typeLayout = ViewHolder.get(convertView, R.id.ll_type);
        // Turns "yyyy-MM-dd HH:mm" input into the "yyyy年MM月dd日 HH:mm" display form. Both patterns
        // are fixed here, so the input has to match the first one.
        String created_at = StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(item.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm");
        timeView.setText(created_at);

        ContentDetail contentDetail = item.getContentDetail();
        // The local friend store is queried on every bind. If the sender is not found, "未知" is
        // shown instead of a name.
        Friend friend = friendDao.getFriendByUserId(mContext, item.sender_id);
        String senderName = friend != null ? friend.getRealName() : "未知";
        if (contentDetail != null) {
            titleView.setText(contentDetail.title);
            nameView.setText(senderName);
            typeView.setText(contentDetail.feedback_type);
            contentView.setText(contentDetail.content);
            // sub_type 为空时按 222 处理
            int sub_type = Integer.parseInt(TextUtils.isEmpty(contentDetail.sub_type) ? "222" : contentDetail.sub_type);
            // Any value other than 222 or 223 leaves the three sections, and the content colour,
            // as the reused view last had them.
            switch (sub_type) {
                case 222:
                    teacherLayout.setVisibility(View.GONE);
                    typeLayout.setVisibility(View.GONE);
                    contentHintView.setVisibility(View.GONE);
                    contentView.setTextColor(mContext.getResources().getColor(R.color.hdxx_font_gray_1));
                    break;
                case 223:
                    teacherLayout.setVisibility(View.VISIBLE);
                    typeLayout.setVisibility(View.VISIBLE);
                    contentHintView.setVisibility(View.VISIBLE);
                    break;
            }
        }
        updateUnreadBadge(convertView, item);

        return convertView;
    }
}
