/*
 * Binds recommendation details as rows showing the recommender's name, a subject icon, the
 * recommended title or content and an optional leave-word message. Each row's Message is expected
 * to carry a Detail, as produced by RecommendListAdapter's cloning. Sender names come from the
 * local FriendDao first; on a miss, LoadSenderNameTask fetches the friend from ApiClient in the
 * background, stores it, and writes the name only if the TextView's tag still matches the sender,
 * since the row may have been recycled in the meantime.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.net.ApiClient;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SubjectHelper;
import com.valrivel.common.async.FixedAsyncTask;

public class TeacherRecommendAdapter extends GroupListAdapter<Message> {

    private LayoutInflater inflater;
    private Context context;
    private FriendDao friendDao;

    public TeacherRecommendAdapter(Context context) {
        super(context);
        this.context = context;
        friendDao = new FriendDao();
    }

    /**
     * Tags the view with the sender id under the tv_sender_name key and clears old text before any
     * lookup; the background task compares against this tag, so a view rebound to a different
     * sender ignores the late result.
     */
    private void loadSenderName(TextView nameView, String senderId) {
        nameView.setTag(R.id.tv_sender_name, senderId);
        nameView.setText("");
        try {
            Friend friend = friendDao.getFriendByUserId(context, senderId);
            if (friend == null) {
                new LoadSenderNameTask(context, nameView, senderId).execute(new Void[0]);
            } else {
                if (friend != null && !TextUtils.isEmpty(friend.getRealName())) {
                    // Names found locally get the 推荐人： prefix; the background task sets the bare
                    // real name.
                    nameView.setText("推荐人：" + friend.getRealName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setData(Group<Message> datas) {
        this.data = datas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder;
        if (convertView == null) {
            // The inflater is fetched only when a new row is needed.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_teacher_recommand_list,
                    null);
            holder = new RecommendViewHolder();
            holder.senderName = (TextView) convertView.findViewById(R.id.tv_sender_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.leaveWordView = (TextView) convertView.findViewById(R.id.tv_leave_word);
            holder.subjectIcon = (ImageView) convertView.findViewById(R.id.iv_subject);
            holder.subjectPadding = convertView.findViewById(R.id.v_subject_padding);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        Message item = this.data.get(position);
        Message.Detail detail = item.getDetail();
        // subjectCode must be numeric text when present, since Integer.parseInt throws on anything
        // else and the exception is not caught here.
        if (!TextUtils.isEmpty(detail.subjectCode)) {
            holder.subjectIcon.setVisibility(View.VISIBLE);
            holder.subjectPadding.setVisibility(View.VISIBLE);
            // The id returned by SubjectHelper.getColor is used as a drawable resource for the
            // icon.
            int resid = SubjectHelper.getColor(Integer.parseInt(detail.subjectCode));
            holder.subjectIcon.setImageResource(resid);
        } else {
            holder.subjectIcon.setVisibility(View.GONE);
            holder.subjectPadding.setVisibility(View.GONE);
        }
        loadSenderName(holder.senderName, item.getSender_id());
        // Falls back to content only when title is null; an empty title is still shown as empty.
        holder.contentView.setText(detail.title != null ? detail.title : detail.content);
        if (!TextUtils.isEmpty(detail.message)) {
            holder.leaveWordView.setVisibility(View.VISIBLE);
            holder.leaveWordView.setText(detail.message);
        } else {
            holder.leaveWordView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public interface RecommendActionListener {
        public void onItemClick(Message msg);

        public void onItemLongClick(Message msg);

        public void onItemDelete(Message msg);

        public void onItemMark(Message msg);

        public void onItemShare(Message msg);

        public void onItemOpen(Message msg);
    }

    static class RecommendViewHolder {
        LinearLayout root;

        TextView senderName;

        TextView contentView;

        TextView leaveWordView;

        ImageView subjectIcon;

        View subjectPadding;
    }

    class LoadSenderNameTask extends FixedAsyncTask {
        private TextView nameView;
        private String senderId;
        private Context context;

        LoadSenderNameTask(Context context, TextView nameView, String senderId) {
            this.nameView = nameView;
            this.senderId = senderId;
            this.context = context;
        }

        /**
         * Runs on the background thread: requests the friend with the current user's register
         * name, password and device id, stores a non-null result through a new FriendDao, and
         * returns null after printing any failure.
         */
        protected Friend loadFriend(Void... params) {
            Friend item = null;
            try {
                item = ApiClient.getInstance(context)
                        .getFriendInfo(ProcessUtil.getUser(context)
                                .getRegisterName(), ProcessUtil.getUser(context)
                                .getPassword(), DeviceUtil
                                .getId(context), senderId);
                if (item != null) {
                    new FriendDao().insertFriend(context, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        protected void showSenderName(Friend info) {
            // Drops the result when the view's tag no longer equals this task's sender id, which
            // happens once the row has been rebound to another message.
            if (!TextUtils.equals(senderId, (String) nameView.getTag(R.id.tv_sender_name))) {
                return;
            }
            if (info != null && !TextUtils.isEmpty(info.getRealName())) {
                nameView.setText(info.getRealName());
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because loadSenderName calls execute with a Void[] array.
            return loadFriend((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSenderName((Friend) result);
        }

    }

}
