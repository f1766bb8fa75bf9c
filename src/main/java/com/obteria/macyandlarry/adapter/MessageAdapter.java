/*
 * Binds Message entries to item_notices rows. MessageCardRenderer fills the content area, the send
 * time is reformatted for display, and attachments appear in a nested GridView backed by a fresh
 * NoticeAttachAdapter. The sender name is read from the local FriendDao or, on a miss, loaded by
 * FriendLoadTask. A sender-id tag on the name TextView lets that late result be dropped when the
 * row has since been reused. Long clicks on rows, and clicks on attachment cells routed back
 * through this adapter's internal listeners, are forwarded to the MessageActionListener2 given at
 * construction.
 */
package com.obteria.macyandlarry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.callback.MessageActionListener2;
import com.obteria.macyandlarry.business.card.MessageCardRenderer;
import com.obteria.macyandlarry.net.ApiClient;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.TextLinkMovement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MessageAdapter extends BaseListAdapter<Message> implements BaseListAdapter.OnInternalClickListener,
        BaseListAdapter.OnInternalLongClickListener {
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (internalListener != null) {
                internalListener.onItemClick(v);
            }
        }
    };
    /**
     * Before forwarding, TextLinkMovement is installed on TextView targets. Returning true
     * consumes the long press even when no listener is set, so no ordinary click follows it.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (internalListener != null) {
                if (v instanceof TextView) {
                    ((TextView) v).setMovementMethod(TextLinkMovement.getInstance());
                }
                internalListener.onItemLongClick(v);
            }
            return true;
        }
    };
    private View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (internalListener != null) {
                internalListener.onContentClick(v);
            }
        }
    };
    private ImageLoader imageLoader;
    private DisplayImageOptions thumbOptions, headerOptions;
    private FriendDao friendDao;
    /**
     * Receives every forwarded click and may be null; each forward checks it first.
     */
    private MessageActionListener2 internalListener;

    public MessageAdapter(Context context, List<Message> list, MessageActionListener2 listener) {
        super(context, list);
        this.internalListener = listener;
        imageLoader = ImageLoader.getInstance();
        thumbOptions = ImgOptionBuilder.getThumbImgOptions();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        friendDao = new FriendDao();
    }

    private SpannableString highlight(String text) {
        SpannableString ss = null;
        try {
            ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        return ss;
    }

    private String getContentText(Message n) {
        String content = "";
        try {
            content = n.getContent();
        } catch (Exception e) {
            return content;
        }

        try {
            JSONObject jobj = new JSONObject(content);
            if (jobj.has("content")) {
                content = jobj.getString("content");
            }
        } catch (Exception e) {
        }

        return content;
    }

    private void setBackgroundCompat(TextView tv, Drawable drawable) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 16) {
            tv.setBackground(drawable);
        } else {
            tv.setBackgroundDrawable(drawable);
        }
    }

    /**
     * The local FriendDao is checked first. Only on a miss is the friend fetched in the
     * background. The label is written only when a non-empty real name is found; otherwise the
     * TextView is left blank.
     */
    private void loadSenderName(TextView textView, String senderId) {
        // Records which sender this TextView is meant to show. FriendLoadTask compares it before
        // writing, so a recycled row never gets another message's name. Clearing the text stops
        // the previous sender's name from showing while the lookup runs.
        textView.setTag(R.id.tv_sender_name, senderId);
        textView.setText("");
        try {
            Friend f = friendDao.getFriendByUserId(mContext, senderId);
            if (f == null) {
                // The task stores a fetched friend in FriendDao, so later binds for the same
                // sender take the local branch.
                new FriendLoadTask(mContext, textView, senderId).execute();
            } else {
                if (f != null && !TextUtils.isEmpty(f.getRealName())) {
                    // The label is the message_sender_name string followed by the real name. An
                    // empty real name leaves the view blank.
                    textView.setText(mContext.getString(R.string.message_sender_name) + f.getRealName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void bindAttachments(Message message, GridView gridView) {
        List<AttachDescription> aList = message.getAttach_list();
        // The grid is made visible first so a recycled row hidden earlier reappears; the else
        // branch hides it again when there are no attachments.
        gridView.setVisibility(View.VISIBLE);
        if (aList != null && aList.size() > 0) {
            // Only a list of exactly one attachment with type "1003" gets a single column. For
            // example, one attachment of another type, or two attachments where one is "1003",
            // both give 3 columns.
            if (aList.size() == 1 && "1003".equals(aList.get(0).type)) {
                gridView.setNumColumns(1);
            } else {
                gridView.setNumColumns(3);
            }
            // A new attachment adapter is built on every bind, so state in it does not carry
            // across messages.
            NoticeAttachAdapter adapter = new NoticeAttachAdapter(mContext, message, aList);
            // This adapter receives clicks and long clicks on the audio button and image of each
            // attachment cell; see OnInternalClick and onInternalLongClick.
            adapter.setOnInViewClickListener(R.id.ib_send_notice_audio, this);
            adapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);
            adapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio, this);
            adapter.setOnInViewLongClickListener(R.id.iv_send_notice_img, this);
            gridView.setAdapter(adapter);
        } else {
            gridView.setVisibility(View.GONE);
        }

    }

    @Override
    public void OnInternalClick(View parent, View view, Integer position, Object values) {
        // The cell's values are stored under the view's own id as the tag key, so the listener can
        // read them back with view.getTag(view.getId()).
        view.setTag(view.getId(), values);
        // The audio button goes to onItemClick and the image to onContentClick; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.ib_send_notice_audio:
                if (internalListener != null) {
                    internalListener.onItemClick(view);
                }
                break;
            case R.id.iv_send_notice_img:
                if (internalListener != null) {
                    internalListener.onContentClick(view);
                }
                break;
        }

    }

    @SuppressLint({"InflateParams", "ResourceAsColor", "NewApi"})
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_notices, null);
        }
        final Message message = (Message) getItem(position);
        TextView tv_sendtime = (TextView) ViewHolder.get(convertView, R.id.tv_sendtime);
        TextView tv_sender_name = (TextView) ViewHolder.get(convertView, R.id.tv_sender_name);
        TextView tv_text = (TextView) ViewHolder.get(convertView, R.id.tv_text);
        ImageView imageLeft = (ImageView) ViewHolder.get(convertView, R.id.leftpic);
        TextView titilefont = (TextView) ViewHolder.get(convertView, R.id.subject);
        TextView jinru = (TextView) ViewHolder.get(convertView, R.id.jinru);
        MessageCardRenderer panel = new MessageCardRenderer();
        // A new renderer per bind fills the left image, body text, subject and the jinru view from
        // the message.
        panel.bindContent(message, imageLeft, tv_text, titilefont, jinru);
        // message type 12 shows a fixed sender name and no send time
        if (StringUtil.parseInt(12) == message.getMessage_type()) {
            // Clearing the tag makes any FriendLoadTask still pending for this reused view skip
            // its write, because its sender id no longer matches.
            tv_sender_name.setTag(R.id.tv_sender_name, null);
            tv_sender_name.setText(mContext.getString(R.string.message_sender_name) + "平安通");
        } else {
            loadSenderName(tv_sender_name, message.getSender_id());
        }
        GridView gv_media = (GridView) ViewHolder.get(convertView, R.id.gv_media);
        if (message.getMessage_type() != 12) {
            tv_sendtime.setVisibility(View.VISIBLE);
            // created_at is parsed with the "yyyy-MM-dd HH:mm" pattern and written back out with
            // the year/month/day character pattern.
            tv_sendtime.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(message.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm"));
        } else {
            tv_sendtime.setVisibility(View.GONE);
        }
        // The message is tagged under the gv_media id on both the grid and the text, so the
        // long-click receiver can recover the message from whichever view was pressed.
        gv_media.setTag(R.id.gv_media, message);
        gv_media.setOnLongClickListener(longClickListener);
        tv_text.setTag(R.id.gv_media, message);
        tv_text.setOnLongClickListener(longClickListener);
        bindAttachments(message, gv_media);
        return convertView;
    }

    /**
     * Fetches one sender's Friend record away from the bind path and writes the name into the
     * TextView if that view still belongs to the same sender.
     */
    class FriendLoadTask extends FixedAsyncTask<Void, Void, Friend> {
        private TextView textView;
        private Context context;
        private String senderId;

        FriendLoadTask(Context context, TextView textView, String senderId) {
            this.textView = textView;
            this.senderId = senderId;
            this.context = context;
        }

        /**
         * The request uses the logged-in user's register name and password plus the device id. A
         * non-null result is cached in FriendDao. Any exception is printed, and null is returned.
         */
        protected Friend fetchFriend(Void... params) {
            Friend f = null;
            try {
                f = ApiClient.getInstance(context).getFriendInfo(ProcessUtil.getUser(context).getRegisterName(), ProcessUtil.getUser(context).getPassword(), DeviceUtil.getId(context), senderId);
                if (f != null) {
                    new FriendDao().insertFriend(context, f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return f;
        }

        protected void showSenderName(Friend f) {
            // Stops when the view has been rebound to another sender, or to a type 12 message
            // whose tag is null.
            if (!TextUtils.equals(senderId, (String) textView.getTag(R.id.tv_sender_name))) {
                return;
            }
            if (f != null && !TextUtils.isEmpty(f.getRealName())) {
                textView.setText(mContext.getString(R.string.message_sender_name) + f.getRealName());
            }
        }

        @Override
        protected Friend doInBackground(Void... params) {
            return fetchFriend(params);
        }

        @Override
        protected void onPostExecute(Friend t) {
            showSenderName(t);
        }
    }

    @Override
    public void onInternalLongClick(View parent, View view, Integer position, Object values) {
        if (internalListener != null) {
            internalListener.onItemLongClick(view);
        }
    }
}
