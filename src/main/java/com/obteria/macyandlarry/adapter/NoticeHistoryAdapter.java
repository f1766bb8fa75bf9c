/*
 * Binds a list of notice messages to rows, each showing a sender name, a send time, card content
 * drawn by MessageCardRenderer and a grid of attachments. Sender names come from the local
 * FriendDao first. A missing friend starts a FriendLoadTask that fetches the record through
 * ApiClient and stores it locally. The task writes the name back only if the row still belongs to
 * that sender, which it checks through a view tag under R.id.tv_sender_name. Clicks and long
 * clicks on attachment views, on the text and on the grid go to the MessageActionListener given at
 * construction, which may be null.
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
import com.obteria.macyandlarry.adapter.listener.MessageActionListener;
import com.obteria.macyandlarry.net.ApiClient;
import com.obteria.macyandlarry.business.card.MessageCardRenderer;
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
public class NoticeHistoryAdapter extends BaseListAdapter<Message> implements BaseListAdapter.OnInternalClickListener, BaseListAdapter.OnInternalLongClickListener {

    private ImageLoader imageLoader; // 图片加载
    private DisplayImageOptions thumbOptions;
    private DisplayImageOptions headerOptions;
    /**
     * Shared by every row's local sender lookup in showSenderName.
     */
    private FriendDao friendDao;
    private MessageActionListener listener;

    public NoticeHistoryAdapter(Context context, List<Message> list, MessageActionListener listener) {
        super(context, list);
        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
        thumbOptions = ImgOptionBuilder.getThumbImgOptions();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        friendDao = new FriendDao();
    }

    /**
     * Wraps the whole text in one blue foreground span, from index 0 to its length. Any exception
     * is swallowed, so the result may be null or unstyled.
     */
    private SpannableString colorize(final String text) {
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString(text);
            String value = text;
            ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(Color.BLUE); // 需要改变的部分字体颜色。
            spannableString.setSpan(blueForegroundColorSpan, 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        return spannableString;
    }

    /**
     * Reads the content as JSON and returns its "content" field when present. When the content is
     * not valid JSON or has no such field, the raw content is returned unchanged, null included.
     * Example: {"content":"hi"} gives "hi", and plain hi gives hi.
     */
    private String getMessageText(Message message) {
        String text = "";
        try {
            String jsonText = message.getContent();
            text = jsonText;
            try {
                JSONObject json = new JSONObject(jsonText);
                if (json.has("content")) {
                    text = json.getString("content");
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Uses setBackground on Jelly Bean and later, and the deprecated setBackgroundDrawable before
     * that, because the newer method does not exist on older releases.
     */
    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(TextView view, Drawable drawable) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 从服务器获取发送者信息并保存到本地
     */
    class FriendLoadTask extends FixedAsyncTask<Void, Integer, Friend> {

        /**
         * All three are set once in the constructor. showName compares userId with the tag that
         * showSenderName wrote before starting the task, so the check relies on that tagging
         * order.
         */
        private TextView nameView;
        private String userId;
        private Context context;

        /**
         * The task keeps the TextView it was given. When it finishes, the name goes to that view
         * only if the view still shows this sender.
         */
        FriendLoadTask(Context context, TextView nameView, String userId) {
            this.nameView = nameView;
            this.userId = userId;
            this.context = context;
        }

        /**
         * Runs on the UI thread from onPostExecute. A null friend or an empty real name leaves the
         * text as showSenderName cleared it, to "". Otherwise the sender-name string resource is
         * put in front of the real name.
         */
        protected void showName(Friend friend) {
            if (!TextUtils.equals(userId, (String) nameView.getTag(R.id.tv_sender_name))) {
                return;
            }
            if (friend != null && !TextUtils.isEmpty(friend.getRealName())) {
                nameView.setText(mContext.getString(R.string.message_sender_name) + friend.getRealName());
            }
        }

        /**
         * Fetches the friend with the current user's register name and password and the device id.
         * It then inserts the friend into the local database, so the next showSenderName for this
         * sender finds it without a network call. Any exception is printed and yields null.
         */
        @Override
        protected Friend doInBackground(Void... params) {
            Friend friend = null;
            try {
                friend = ApiClient.getInstance(context).getFriendInfo(ProcessUtil.getUser(context).getRegisterName(),
                        ProcessUtil.getUser(context).getPassword(), DeviceUtil.getId(context), userId);
                if (friend != null) {
                    FriendDao friendDao = new FriendDao();
                    friendDao.insertFriend(context, friend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return friend;
        }

        @Override
        protected void onPostExecute(Friend friend) {
            showName(friend);
        }
    }

    /**
     * The tag is written first, so any earlier FriendLoadTask still running for this recycled view
     * sees a different id and skips its update. Clearing the text stops the previous sender's name
     * from showing meanwhile. A local hit sets the name at once; a miss starts a background fetch
     * and returns.
     */
    private void showSenderName(TextView nameView, String userId) {
        nameView.setTag(R.id.tv_sender_name, userId);
        nameView.setText("");
        try {
            Friend friend = friendDao.getFriendByUserId(mContext, userId);
            if (friend == null) {
                new FriendLoadTask(mContext, nameView, userId).execute();
                return;
            }
            if (friend != null && !TextUtils.isEmpty(friend.getRealName())) {
                nameView.setText(mContext.getString(R.string.message_sender_name) + friend.getRealName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single attachment of type "1003" gets one column, and any other non-empty list gets three;
     * for example, two attachments of any type give three columns. A null or empty list hides the
     * grid. A new NoticeAttachAdapter is built on every bind, and its audio button and image route
     * clicks and long clicks back to this adapter's OnInternalClick and onInternalLongClick.
     */
    @SuppressLint("ResourceAsColor")
    private void bindAttachments(Message message, GridView gvMedia) {
        List<AttachDescription> list = message.getAttach_list();
        gvMedia.setVisibility(View.VISIBLE);
        if (list != null && list.size() > 0) {
            if (list.size() == 1 && "1003".equals(list.get(0).type)) {
                gvMedia.setNumColumns(1);
            } else {
                gvMedia.setNumColumns(3);
            }
            NoticeAttachAdapter adapter = new NoticeAttachAdapter(mContext, message, list);
            adapter.setOnInViewClickListener(R.id.ib_send_notice_audio, this);
            adapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);
            adapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio, this);
            adapter.setOnInViewLongClickListener(R.id.iv_send_notice_img, this);
            gvMedia.setAdapter(adapter);
        } else {
            gvMedia.setVisibility(View.GONE);
        }
    }

    /**
     * item上控件的点击处理
     */
    @Override
    public void OnInternalClick(View contentView, View parentView, Integer position, Object itemData) {
        // Stores the item data on the clicked view under the view's own id, so the listener can
        // read it back with getTag(getId()). Image and audio views go to separate callbacks, and
        // other ids are ignored.
        parentView.setTag(parentView.getId(), itemData);
        switch (parentView.getId()) {
            case R.id.iv_send_notice_img:// 显示大图
                if (listener != null) {
                    listener.onImageClick(parentView);
                }
                break;
            case R.id.ib_send_notice_audio:// 播放音频
                if (listener != null) {
                    listener.onAudioClick(parentView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses convertView when given and inflates the row layout otherwise. For a message whose
     * type equals StringUtil.parseInt(12), the sender tag is set to null so a pending
     * FriendLoadTask for the row's earlier sender cannot overwrite the fixed text, and the time is
     * hidden. Other messages get a name lookup, and created_at is parsed as yyyy-MM-dd HH:mm and
     * shown in a year-month-day pattern with Chinese markers. A null item leaves the recycled
     * views as they were.
     */
    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_notices_history, null);
        }
        TextView sendtimeView = (TextView) ViewHolder.get(convertView, R.id.tv_sendtime);
        TextView senderNameView = (TextView) ViewHolder.get(convertView, R.id.tv_sender_name);
        TextView textview = (TextView) ViewHolder.get(convertView, R.id.tv_text);
        ImageView bigpic = (ImageView) ViewHolder.get(convertView, R.id.leftpic);
        TextView title = (TextView) ViewHolder.get(convertView, R.id.subject);
        TextView jinru = (TextView) ViewHolder.get(convertView, R.id.jinru);

        Message message = (Message) getItem(position);
        if (message != null) {
            MessageCardRenderer renderer = new MessageCardRenderer();
            renderer.bindContent(message, bigpic, textview, title, jinru);
            int pingan = StringUtil.parseInt(12);
            if (pingan == message.getMessage_type()) {
                senderNameView.setTag(R.id.tv_sender_name, null);
                senderNameView.setText(mContext.getString(R.string.message_sender_name) + "平安通");
                sendtimeView.setVisibility(View.GONE);
            } else {
                showSenderName(senderNameView, message.getSender_id());
                sendtimeView.setVisibility(View.VISIBLE);
                sendtimeView
                        .setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(message.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm"));
            }
            GridView gvMedia = (GridView) ViewHolder.get(convertView, R.id.gv_media);

            // The grid and the text both carry the message under R.id.gv_media, so the receiver of
            // onItemLongClick can read it back from the view it gets.
            gvMedia.setTag(R.id.gv_media, message);
            gvMedia.setOnLongClickListener(itemLongClickListener);
            textview.setTag(R.id.gv_media, message);
            textview.setOnLongClickListener(itemLongClickListener);
            bindAttachments(message, gvMedia);
        }

        return convertView;
    }

    /**
     * Long clicks inside the attachment grid reach the same onItemLongClick callback as long
     * clicks on the text and the grid themselves.
     */
    @Override
    public void onInternalLongClick(View contentView, View parentView, Integer position, Object itemData) {
        if (listener != null) {
            listener.onItemLongClick(parentView);
        }
    }

    /**
     * Forwards a plain click on its view to onAudioClick.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAudioClick(v);
            }
        }
    };

    /**
     * Installs TextLinkMovement on a long-pressed TextView before forwarding it. Returns true even
     * with no listener, so the long press is always consumed and no ordinary click follows.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                if (v instanceof TextView) {
                    ((TextView) v).setMovementMethod(TextLinkMovement.getInstance());
                }
                listener.onItemLongClick(v);
            }
            return true;
        }
    };

    /**
     * Forwards a click on its view to onImageClick.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onImageClick(v);
            }
        }
    };
}
