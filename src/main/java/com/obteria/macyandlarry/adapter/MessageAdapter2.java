/*
 * Renders each chat Message as one row, placing received messages (is_come equal to 1) on the left
 * and all others on the right. Left rows take the sender's name and avatar from FriendDao, then a
 * group stored in preferences, then a remote profile request. Right rows show the current user's
 * avatar and a send state. The body shown is then chosen by message_type: text, picture, voice or
 * rich media. Click and long-click handlers are shared fields that read the Message from the
 * clicked view's tag and pass it to OnMessageActionListener, so bindView must tag every clickable
 * view before it can be tapped.
 */
package com.obteria.macyandlarry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.ForwardMsgDetail;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.api2.UserApi;
import com.obteria.macyandlarry.config.SendState;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.BeanUtils;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.obteria.macyandlarry.widget.CustomImageView;
import com.obteria.macyandlarry.widget.TextLinkMovement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter2 extends BaseListAdapter<Message> {

    /**
     * Shared ImageLoader singleton used for avatars, thumbnails and recommendation pictures.
     */
    private ImageLoader imageLoader;
    /**
     * thumbImageOptions is used for message thumbnails and recommendation pictures;
     * headerImageOptions is built from the lxr_head drawable and used for every avatar.
     */
    private DisplayImageOptions thumbImageOptions, headerImageOptions;

    private Context context;

    /**
     * Looked up in bindView to resolve a received message's sender into a Friend with a name and
     * avatar path.
     */
    private FriendDao friendDao;

    /**
     * Callbacks for user gestures on a row. Each one receives the Message that bindView stored as
     * the tag of the touched view.
     */
    public interface OnMessageActionListener {

        void onAvatarClick(Message message);

        /**
         * Also receives the row's btn_vedio button and its unread dot, which may be null, so the
         * caller can update them while playback runs.
         */
        void onVoiceLayoutClick(Message message, ImageButton voiceButton, ImageView unreadView);

        void onTextLongClick(Message message, View view);

        void onPicClick(Message message);

        void onVoiceLongClick(Message message, View view);

        void onImageClick(Message message);

        void onPicLongClick(Message message, View view);

        void onVoiceButtonClick(Message message);

        void onMediaLongClick(Message message);
    }

    /**
     * May be null. Every handler checks it and then does nothing, though the long-click handlers
     * still return true.
     */
    private OnMessageActionListener listener;

    /**
     * The list is handed to BaseListAdapter, which serves getItem. The image options are built
     * once here and reused for every row.
     */
    public MessageAdapter2(Context context, List<Message> list, OnMessageActionListener listener, FriendDao friendDao) {
        super(context, list);
        this.context = context;
        this.friendDao = friendDao;
        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
        thumbImageOptions = ImgOptionBuilder.getThumbImgOptions();
        headerImageOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.lxr_head);
    }

    // Avatar click
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The avatar's tag is set in bindView on both the left branch and the right
                // branch. System messages skip that step, but their avatar is hidden.
                Message message = (Message) v.getTag();
                listener.onAvatarClick(message);
            }
        }
    };

    // Picture click
    private View.OnClickListener picClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                Message message = (Message) v.getTag();
                listener.onPicClick(message);
            }
        }
    };

    // Voice message click
    private View.OnClickListener voiceLayoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                Message message = (Message) v.getTag();
                // The button and the unread dot are found through the voice layout's parent, so
                // they must share a parent in both row layouts. If no unread view exists there,
                // null is passed on.
                View parent = (View) v.getParent();
                ImageButton videoButton = (ImageButton) parent.findViewById(R.id.btn_vedio);
                View unreadView = parent.findViewById(R.id.unread);
                ImageView unread = null;
                if (unreadView != null) {
                    unread = (ImageView) unreadView;
                }
                listener.onVoiceLayoutClick(message, videoButton, unread);
            }
        }
    };

    // Rich media image click
    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                Message message = (Message) v.getTag();
                listener.onImageClick(message);
            }
        }
    };

    // Click on the voice button below rich media
    private View.OnClickListener voiceButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                Message message = (Message) v.getTag();
                listener.onVoiceButtonClick(message);
            }
        }
    };

    // Text long click
    private View.OnLongClickListener textLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // A link movement method is installed on a TextView before the callback runs. A
                // long press on contentLayout, which is not a TextView, skips this step.
                if (v instanceof TextView) {
                    ((TextView) v).setMovementMethod(TextLinkMovement.getInstance());
                }
                Message message = (Message) v.getTag();
                listener.onTextLongClick(message, v);
            }
            // Returning true consumes the long press, so the view's plain click handler does not
            // also fire.
            return true;
        }
    };

    // Voice message long click
    private View.OnLongClickListener voiceLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                Message message = (Message) v.getTag();
                listener.onVoiceLongClick(message, v);
            }
            return true;
        }
    };

    // Picture long click
    private View.OnLongClickListener picLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                Message message = (Message) v.getTag();
                listener.onPicLongClick(message, v);
            }
            return true;
        }
    };

    // Rich media long click
    private View.OnLongClickListener mediaLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                Message message = (Message) v.getTag();
                listener.onMediaLongClick(message);
            }
            return true;
        }
    };

    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        try {
            final Message msg = (Message) getItem(position);

            boolean left = false;

            // Received messages are shown on the left
            if (1 == msg.is_come) {
                left = true;
            }
            if (left) {
                // Received rows use item_chat_left and every other row uses item_chat_right. Ids
                // such as unread, progress_bar and send_fail may be missing from one of these
                // layouts, which is why later code null-checks them.
                convertView = mInflater.inflate(R.layout.item_chat_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.item_chat_right, null);
            }

            final ViewHolder2 holder = new ViewHolder2();
            holder.avatarView = (CustomImageView) convertView.findViewById(R.id.iv_userhead);
            holder.unreadView = (ImageView) convertView.findViewById(R.id.unread);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.sendFailView = (ImageView) convertView.findViewById(R.id.send_fail);
            holder.usernameTipView = (TextView) convertView.findViewById(R.id.tv_username_tip);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.tv_chatcontentRL);
            holder.contentTipView = (TextView) convertView.findViewById(R.id.tv_chatcontent_tip);
            holder.tuijianPicView = (ImageView) convertView.findViewById(R.id.tuijian_pic_url);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.sendTimeView = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.videoButton = (ImageButton) convertView.findViewById(R.id.btn_vedio);
            holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
            holder.mediaLayout = (LinearLayout) convertView.findViewById(R.id.media_layout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.descView = (TextView) convertView.findViewById(R.id.desc);
            holder.voiceButton = (Button) convertView.findViewById(R.id.vioce);
            holder.voiceTimeView = (TextView) convertView.findViewById(R.id.voice_time);
            // The holder is attached as the row tag, but bindView never reads it back; it only
            // groups the lookups made here.
            convertView.setTag(holder);

            // Click listeners are attached whatever the message type. A view's own tag, set
            // further down per type, decides which Message a tap reports.
            holder.avatarView.setOnClickListener(avatarClickListener);
            holder.picView.setOnClickListener(picClickListener);
            holder.voiceLayout.setOnClickListener(voiceLayoutClickListener);
            holder.imageView.setOnClickListener(imageClickListener);
            holder.voiceButton.setOnClickListener(voiceButtonClickListener);

            // contentLayout is tagged up front so a long press on it works for every type.
            // contentView is tagged only in the text branch.
            holder.contentLayout.setTag(msg);
            holder.contentLayout.setOnLongClickListener(textLongClickListener);
            holder.contentView.setOnLongClickListener(textLongClickListener);
            holder.picView.setOnLongClickListener(picLongClickListener);
            holder.voiceLayout.setOnLongClickListener(voiceLongClickListener);
            holder.mediaLayout.setOnLongClickListener(mediaLongClickListener);

            // created_at is parsed and reformatted with the same pattern, "yyyy-MM-dd HH:mm". For
            // example, "2020-01-02 03:04:05" would come out as "2020-01-02 03:04".
            holder.sendTimeView.setText(StringUtil.getDateStrFromDate(StringUtil
                    .getDateFromStr(msg.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
            if (left) {
                try {
                    // Sender id "-1" marks a system message
                    if (StringUtil.getNotNullStr(msg.sender_id).equals("-1")) {
                        holder.avatarView.setVisibility(View.GONE);
                        holder.sendTimeView.setVisibility(View.GONE);
                        holder.contentView.setVisibility(View.VISIBLE);
                        holder.usernameTipView.setText(context.getString(R.string.xitongxiaoxitip));
                    } else {
                        holder.avatarView.setVisibility(View.VISIBLE);
                        holder.usernameTipView.setVisibility(View.VISIBLE);
                        holder.contentView.setVisibility(View.VISIBLE);
                        holder.sendTimeView.setVisibility(View.VISIBLE);

                        String title = "";
                        holder.avatarView.setTag(msg);
                        String url = null;

                        Friend friend = friendDao.getFriendByUserId(context, msg.sender_id);
                        // The sender is not a stored friend, so its profile is requested. When the
                        // response arrives, the callback writes the real name into this holder's
                        // name view, overwriting the empty title set below.
                        if (null == friend) {
                            // Unknown sender: fetch the profile and show the name when it arrives
                            Response.Listener<Friend> listener1 = new Response.Listener<Friend>() {
                                @Override
                                public void onResponse(Friend response) {
                                    handleFriend(response);
                                }

                                public void handleFriend(Friend friend) {
                                    // Both branches take getRealName, so the role check does not
                                    // change the name shown.
                                    String role = friend.getType();
                                    String realName = "";
                                    if (role.equals(Init.getInstance().getRoleTeacher())) {
                                        realName = friend.getRealName();
                                    } else {
                                        realName = friend.getRealName();
                                    }
                                    holder.usernameTipView.setText(realName);
                                }
                            };
                            // The two null arguments are passed as they stand; no error handling
                            // for this request is set up here.
                            UserApi.getOtherUserProfile(context, msg.sender_id, listener1, null, null);
                        }

                        if (friend != null) {
                            url = friend.getHeader_image_url();
                            title = friend.getRealName();
                        }

                        // Fall back to the avatar stored with the group's members
                        if (url == null) {
                            // If no group is stored under group_id, friendGroup is null and there
                            // are no members to search.
                            FriendGroup friendGroup = (FriendGroup) PreferencesUtils.getObject(context, msg.group_id);
                            List<Friend> friends = friendGroup == null ? new ArrayList<Friend>() : friendGroup.getFriends();
                            // The loop does not stop at the first match, so if a sender appears
                            // twice the last member's avatar wins.
                            for (Friend aFriend : friends) {
                                if (aFriend.getUserId().equals(msg.sender_id)) {
                                    url = aFriend.getHeader_image_url();
                                }
                            }
                        }
                        // Stored avatar paths are relative and get joined to the download base
                        // URL. If no path is found, the avatar keeps whatever the layout shows.
                        if (!TextUtils.isEmpty(url)) {
                            String header_base_url = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(),
                                    url);
                            imageLoader.displayImage(header_base_url, holder.avatarView, headerImageOptions);
                        }
                        holder.usernameTipView.setVisibility(View.VISIBLE);

                        // This condition is true whenever friend is non-null, so a found friend's
                        // real name is always the title. Otherwise the title stays empty until the
                        // profile callback fills it.
                        if (friend != null && friend.getType().equals(Init.getInstance().getRoleTeacher())
                                || friend != null) {

                            title = friend.getRealName();
                        }
                        holder.usernameTipView.setText(title);
                    }
                } catch (Exception e) {
                    // Any failure while building the sender header is printed, and binding goes on
                    // to the message body.
                    e.printStackTrace();
                }
            } else {
                holder.usernameTipView.setVisibility(View.GONE);

                // Own messages show the current user's avatar
                holder.avatarView.setTag(msg);
                User user = ProcessUtil.getUser(context);
                if (user != null && !TextUtils.isEmpty(user.getHeader_image_url())) {
                    String header_base_url = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(),
                            user.getHeader_image_url());
                    imageLoader.displayImage(header_base_url, holder.avatarView, headerImageOptions);
                }

                // The progress bar is shown only while SENDING, and the fail icon only when
                // FAILED. SENT and any other or null state hide both. equals is called on the
                // constant, so a null send_state does not throw.
                if (SendState.SENDING.equals(msg.send_state)) {
                    if (holder.progressBar != null) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (holder.sendFailView != null) {
                        holder.sendFailView.setVisibility(View.GONE);
                    }
                } else if (SendState.SENT.equals(msg.send_state)) {
                    if (holder.progressBar != null) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    if (holder.sendFailView != null) {
                        holder.sendFailView.setVisibility(View.GONE);
                    }
                } else if (SendState.FAILED.equals(msg.send_state)) {
                    if (holder.progressBar != null) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    if (holder.sendFailView != null) {
                        holder.sendFailView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.progressBar != null) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    if (holder.sendFailView != null) {
                        holder.sendFailView.setVisibility(View.GONE);
                    }
                }
            }

            // The tip, recommendation picture and content layout are hidden before the type
            // switch. Only the text branch makes contentLayout visible again, so picture, voice,
            // media and unknown types render without it.
            holder.contentTipView.setVisibility(View.GONE);

            holder.tuijianPicView.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);

            // message_type 1 is text, 2 a picture, 3 voice and 4 rich media. Any other value
            // matches no branch, and those body views keep their layout defaults.
            if (1 == msg.message_type) { // text
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.VISIBLE);
                holder.picView.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.mediaLayout.setVisibility(View.GONE);

                String content = msg.content;
                try {

                    // If parsing fails or the detail list is empty, get(0) throws. The empty catch
                    // below then leaves content as msg.content, the plain-text case.
                    List<Message.Detail> dtls = msg.parseDetailList();
                    Message.Detail pojo = dtls.get(0);
                    // A non-empty detail title marks recommended content. The title replaces the
                    // text, is drawn in blue and opens forwardDetail on tap, and the tip and
                    // picture are shown.
                    if (pojo != null && !StringUtil.getNotNullStr(pojo.getTitle()).equals("")) {
                        // Recommended content: open its detail page
                        holder.contentView.setTextColor(Color.BLUE);
                        content = pojo.getTitle();
                        holder.contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                forwardDetail(msg);
                            }
                        });
                        holder.contentTipView.setVisibility(View.VISIBLE);
                        holder.tuijianPicView.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(pojo.getImage_url())) {
                            imageLoader.displayImage(pojo.getImage_url(), holder.tuijianPicView, thumbImageOptions);
                        }
                    } else {
                        // A non-empty subject marks a forwarded message. A fixed prefix is put
                        // before the subject, and a tap opens ForwardMsgDetail with the whole
                        // message under "forward_msg". This needs Message to be Serializable.
                        if (!StringUtil.getNotNullStr(pojo.getSubject()).equals("")) {
                            // Forwarded message
                            content = "\u7ed9\u60a8\u8f6c\u53d1\u4e00\u6761" + pojo.getSubject();
                            holder.contentView.setTextColor(Color.BLUE);
                            holder.contentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ForwardMsgDetail.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("forward_msg", msg);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                }
                            });
                            holder.contentTipView.setVisibility(View.GONE);
                        } else {
                            // With neither a title nor a subject, the original content is kept and
                            // nothing extra is shown.
                            content = msg.content;
                            holder.contentTipView.setVisibility(View.GONE);
                        }
                        holder.tuijianPicView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // no detail: plain text message
                }

                // contentView is tagged here so textLongClickListener can report this message.
                holder.contentView.setText(content);
                holder.contentView.setTag(msg);
            } else if (2 == msg.message_type) { // picture
                holder.contentView.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.mediaLayout.setVisibility(View.GONE);
                holder.picView.setVisibility(View.VISIBLE);
                // The thumbnail is loaded before tagging. An empty thumb_image_url leaves the
                // image view as the layout has it.
                loadThumbImage(msg, holder.picView);
                holder.picView.setTag(msg);
            } else if (3 == msg.message_type) { // voice

                holder.contentView.setVisibility(View.GONE);
                holder.picView.setVisibility(View.GONE);
                holder.mediaLayout.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.VISIBLE);

                // audio_length is used directly as the displayed duration text.
                holder.voiceTimeView.setText(msg.audio_length);
                if (left) {
                    // Only received voice rows show the unread dot, and only when send_state
                    // equals the Integer 0. Any other value, including null, hides it.
                    if (Integer.valueOf(0).equals(msg.send_state)) {
                        holder.unreadView.setVisibility(View.VISIBLE);
                    } else {
                        holder.unreadView.setVisibility(View.GONE);
                    }
                }
                // voiceLayoutClickListener reads the Message from voiceLayout's tag. The button
                // tag also lets the caller identify the row later.
                holder.videoButton.setTag(msg);
                holder.voiceLayout.setTag(msg);
            } else if (4 == msg.message_type) { // rich media
                holder.contentView.setVisibility(View.GONE);
                holder.picView.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.mediaLayout.setVisibility(View.VISIBLE);

                loadThumbImage(msg, holder.imageView);
                // The description line appears only when content is non-empty.
                if (!TextUtils.isEmpty(msg.content)) {
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.descView.setText(msg.content);
                } else {
                    holder.descView.setVisibility(View.GONE);
                }
                // The voice button appears only when audio_path is set, and only then is it
                // tagged. This is what voiceButtonClickListener needs.
                if (!TextUtils.isEmpty(msg.audio_path)) {
                    holder.voiceButton.setVisibility(View.VISIBLE);
                    holder.voiceButton.setText(msg.audio_length);
                    holder.voiceButton.setTag(msg);
                } else {
                    holder.voiceButton.setVisibility(View.GONE);
                }
                holder.imageView.setTag(msg);
                holder.mediaLayout.setTag(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If getItem or inflation threw, this is still the convertView that was passed in.
        return convertView;
    }

    /**
     * Opens the first detail of a recommended message. It works on msg.clone() with message_type
     * set to 5 and that detail attached, and passes the clone to FileOpenUtils.openRecommendDetail
     * with the base adapter's mContext.
     */
    private void forwardDetail(Message msg) {
        try {
            List<Message.Detail> details = msg.parseDetailList();
            Message.Detail pojo = null;
            try {
                // noEmptyList guards get(0), and an empty or null list leaves pojo null. The
                // method then returns without opening anything.
                if (BeanUtils.noEmptyList(details)) {
                    pojo = details.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (pojo == null) {
                return;
            }
            Message message = (Message) msg.clone();
            message.message_type = 5;
            message.setDetail(pojo);

            FileOpenUtils.openRecommendDetail(mContext, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the message's thumbnail, from the server for "/cache" paths, otherwise from a local file.
     */
    @SuppressLint("SdCardPath")
    private void loadThumbImage(Message msg, ImageView imageView) {
        String thumbImageUrl = msg.thumb_image_url;
        if (TextUtils.isEmpty(thumbImageUrl)) {
            return;
        }
        String biger;
        if (thumbImageUrl.startsWith("/cache")) {
            biger = Init.getInstance().getDownLoadBaseUrl() + thumbImageUrl;
        } else {
            biger = "file://" + thumbImageUrl;
        }
        imageLoader.displayImage(biger, imageView, thumbImageOptions);
    }

    /**
     * Holds the view lookups for one freshly inflated row. Fields whose ids are missing from the
     * chosen layout hold null, as progressBar, sendFailView and unreadView may.
     */
    static class ViewHolder2 {
        CustomImageView avatarView;
        ProgressBar progressBar;
        TextView usernameTipView;
        ImageView sendFailView, unreadView;
        RelativeLayout contentLayout;
        TextView contentTipView;
        ImageView tuijianPicView;
        TextView contentView;
        TextView sendTimeView;
        ImageButton videoButton;
        ImageView picView;
        LinearLayout voiceLayout;
        LinearLayout mediaLayout;
        ImageView imageView;
        TextView descView;
        Button voiceButton;
        TextView voiceTimeView;
    }
}
