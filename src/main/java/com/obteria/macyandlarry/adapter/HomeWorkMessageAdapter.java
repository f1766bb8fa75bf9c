/*
 * Binds homework and notice messages into list rows, each with the sender's name and date, the
 * message text, a grid of attachments and, for message type 7, a sign-in row. Message text is
 * taken from the content field when the content is JSON, and used as it is otherwise. The adapter
 * acts as the internal click and long-click listener for the attachment grid, and it relays those
 * events, along with long presses on text and the grid and taps on the sign-in action, to a
 * MessageActionListener2. Views that start a callback are tagged with their Message so the
 * callback can tell which item was acted on.
 */
package com.obteria.macyandlarry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.callback.MessageActionListener2;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.TextLinkMovement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * 加载所有的作业列表
 */
public class HomeWorkMessageAdapter extends BaseListAdapter<Message> implements BaseListAdapter.OnInternalClickListener, BaseListAdapter.OnInternalLongClickListener {

    /**
     * Target of every forwarded event; each forwarding point checks it for null.
     */
    private MessageActionListener2 callback;

    private DisplayImageOptions imageOptions;

    private ImageLoader imageLoader;

    /**
     * Looks up the sender's real name for the header line.
     */
    private FriendDao userDao;

    public HomeWorkMessageAdapter(Context context, List<Message> list, MessageActionListener2 callback) {
        super(context, list);
        this.callback = callback;
        imageLoader = ImageLoader.getInstance();
        imageOptions = ImgOptionBuilder.getThumbImgOptions();
        userDao = new FriendDao();
    }

    /**
     * If getContent throws, an empty string is returned; content such as {"content":"hi"} yields
     * "hi", while text that is not JSON, or JSON without that key, is returned unchanged.
     */
    private String extractText(Message item) {
        String text = "";
        try {
            text = item.getContent();
        } catch (Exception e1) {
            return text;
        }
        try {
            JSONObject jo = new JSONObject(text);
            if (jo.has("content")) {
                text = jo.getString("content");
            }
        } catch (Exception e) {
        }
        return text;
    }

    @SuppressLint("ResourceAsColor")
    private void bindAttachments(Message item, GridView gv_med) {
        List<AttachDescription> attachs = item.getAttach_list();
        if (attachs != null && attachs.size() > 0) {
            gv_med.setVisibility(View.VISIBLE);
            NoticeAttachAdapter adapter = new NoticeAttachAdapter(mContext, item, attachs);
            adapter.setOnInViewClickListener(R.id.ib_send_notice_audio, this);
            adapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);
            adapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio, this);
            adapter.setOnInViewLongClickListener(R.id.iv_send_notice_img, this);
            gv_med.setAdapter(adapter);
        } else {
            gv_med.setVisibility(View.GONE);
        }
    }

    //点击播放语音等事件
    @Override
    public void OnInternalClick(View view, View v, Integer position, Object bean) {
        // The bean is stored on the view, keyed by the view's own id, so the callback can read the
        // attachment back with getTag of that id.
        v.setTag(v.getId(), bean);
        switch (v.getId()) {
            case R.id.ib_send_notice_audio:
                if (callback != null) {
                    callback.onVoiceClick(v);
                }
                break;
            case R.id.iv_send_notice_img:
                if (callback != null) {
                    callback.onImageClick(v);
                }
                break;
        }
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View bindView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row is reused as it is; every view below is reset on each bind.
            view = mInflater.inflate(R.layout.item_home_work, null);
        }
        final Message item = (Message) getItem(position);
        TextView tv_info = (TextView) ViewHolder.get(view, R.id.tv_sendtime);
        TextView tv_text = (TextView) ViewHolder.get(view, R.id.tv_text);
        GridView gv_med = (GridView) ViewHolder.get(view, R.id.gv_media);
        // The stored "yyyy-MM-dd HH:mm" time is shown in the Chinese year-month-day form.
        String senderTime = StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(item
                .getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm");
        String name = userDao.getRealNameById(view.getContext(), item.getSender_id());
        // The name goes before the date, separated by two spaces, only when the lookup is not
        // empty.
        if (!name.equals("")) {
            senderTime = name + "  " + senderTime;
        }
        tv_info.setText(senderTime);
        // Grid and text views carry the Message under the gv_media key, so the long-click callback
        // can find the item from any of them.
        gv_med.setTag(R.id.gv_media, item);
        gv_med.setOnLongClickListener(longClickListener);
        String text = extractText(item);
        if (!TextUtils.isEmpty(text)) {
            tv_text.setVisibility(View.VISIBLE);
            tv_text.setText(text);
        } else {
            tv_text.setVisibility(View.GONE);
        }
        tv_text.setTag(R.id.gv_media, item);
        tv_text.setOnLongClickListener(longClickListener);
        bindAttachments(item, gv_med);

        int messageType = StringUtil.parseInt(item.getMessage_type());
        // The sign-in row is shown only for type 7; if the item is already signed (is_sign 1), the
        // action is disabled and relabelled.
        if (messageType == 7) {//这里是一个校验，如果是签到的话，显示签到按钮
            ViewHolder.get(view, R.id.ll_signed_hint).setVisibility(View.VISIBLE);
            ViewHolder.get(view, R.id.ll_signed_hint).setOnLongClickListener(longClickListener);
            ViewHolder.get(view, R.id.ll_signed_hint).setTag(R.id.gv_media, item);
            TextView signed_action = (TextView) ViewHolder.get(view, R.id.tv_signed_action);
            TextView signed_hint = (TextView) ViewHolder.get(view, R.id.tv_signed_hint);
            signed_action.setOnClickListener(actionClickListener);
            // The action view's plain tag holds the Message for onActionClick.
            signed_action.setTag(item);
            if (item.is_sign == 1) {
                signed_action.setEnabled(false);
                signed_hint.setText(R.string.hint_homework_signed);
                signed_action.setText(R.string.action_signed);
            } else {
                signed_action.setEnabled(true);
                signed_hint.setText(R.string.hint_homework_unsigned);
                signed_action.setText(R.string.action_unsigned);
            }
        } else {//否则隐藏签到按钮
            ViewHolder.get(view, R.id.ll_signed_hint).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onInternalLongClick(View view, View v, Integer position, Object bean) {
        if (callback != null) {
            callback.onItemLongClick(v);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onVoiceClick(v);
            }
        }
    };
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        // TextViews get the link movement method before the callback runs; returning false leaves
        // the long press unconsumed.
        @Override
        public boolean onLongClick(View v) {
            if (callback != null) {
                if (v instanceof TextView) {
                    ((TextView) v).setMovementMethod(TextLinkMovement.getInstance());
                }
                callback.onItemLongClick(v);
            }
            return false;
        }
    };

    private View.OnClickListener mediaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onImageClick(v);
            }
        }

    };

    /**
     * Only the sign-in action uses this handler.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onActionClick(v);
            }
        }
    };

}
