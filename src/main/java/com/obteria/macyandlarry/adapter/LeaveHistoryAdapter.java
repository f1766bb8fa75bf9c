/*
 * Drives an expandable list of leave requests. Each group row is one MessageTheme showing the
 * sender, the text, the leave start and end times, image and voice attachments, the creation time
 * and the action buttons; each child row is one of its comments. The role of the logged-in user,
 * read once in the constructor, decides the buttons: a teacher gets accept, refuse and reply, and
 * others get a release button that calls onRelease. Clicks are only forwarded to the
 * LeaveActionListener given through setListener, and nothing fires while it is null. getGroupView
 * runs the private bind helpers in turn on the same row view.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.adapter.callback.LeaveActionListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.DateUtil;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.FixedListView;
import com.obteria.macyandlarry.widget.NineGridlayout;
import com.obteria.macyandlarry.widget.comment.CommentBaseAdapter;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 请假记录列表适配器。
 */
public class LeaveHistoryAdapter extends CommentBaseAdapter {

    /**
     * The image loader and both option sets are built once and shared by every row; the header
     * options use the lxr_head drawable.
     */
    private final ImageLoader imageLoader;

    private final DisplayImageOptions headerOptions;
    private final DisplayImageOptions thumbOptions;

    /**
     * The caller's live list; the group and child counts read it on every call.
     */
    private final List<MessageTheme> themes;
    private final FriendDao friendDao;
    private final User user;

    /**
     * Overwritten by every getChildrenCount call, so it holds only the comments of the group
     * counted last.
     */
    private List<ThemeComment> currentComments;
    private final Context context;
    private LayoutInflater inflater;

    /**
     * Fixed at construction from the logged-in user; the bind helpers branch on it.
     */
    private boolean isTeacher = false;

    /**
     * May stay null; every click handler checks it and reads it at click time, so a listener set
     * after rows are bound still receives their clicks.
     */
    private LeaveActionListener listener;

    public LeaveHistoryAdapter(Context context,
                               CommentExpandableListView listView,
                               List<MessageTheme> themes) {
        super(listView);
        this.context = context;
        this.themes = themes;
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.lxr_head);
        thumbOptions = ImgOptionBuilder.getThumbImgOptions();
        inflater = LayoutInflater.from(context);
        friendDao = new FriendDao();
        user = ProcessUtil.getUser(this.context);

        isTeacher = user.isTeacher();
    }

    /**
     * Builds the label 未阅:unread/total with the prefix and the total in black and only the unread
     * count in blue. With no_read_num "3" and a total of "20", the text 未阅:3/20 has length 7: the
     * prefix spans 0 to 3, the count spans 3 to 4 and the rest spans 4 to 7. Both numbers pass
     * through StringUtil.getNotNullStr before they are measured.
     */
    private SpannableString buildUnreadText(MessageTheme theme) {
        int unReadLength = "未阅:".length();
        String unReadNum = StringUtil.getNotNullStr(theme.no_read_num);
        int unReadNumLength = unReadNum.length();
        int celebLength = unReadLength + unReadNumLength;
        String allReadNum = StringUtil.getNotNullStr(theme.getTotal_num());
        String unReadTips = "未阅:" + unReadNum + "/" + allReadNum;
        int unReadTipsLength = unReadTips.length();
        SpannableString spString = new SpannableString(unReadTips);
        spString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, unReadLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString.setSpan(new ForegroundColorSpan(Color.BLUE), unReadLength, celebLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString.setSpan(new ForegroundColorSpan(Color.BLACK), celebLength, unReadTipsLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spString;
    }


    /**
     * 绑定回复按钮。
     * <p>
     * 老师是回复按钮，家长是销假按钮，仅已审批且未销假时可点击
     */
    private void bindReplyButton(View convertView, final int groupPosition, final MessageTheme theme) {
        TextView btnReply = ViewHolder.get(convertView, R.id.btn_reply);
        // A teacher's button is never disabled here, and it forwards the row view, group position
        // and theme to onReplyClick.
        if (isTeacher) {
            btnReply.setText("回复");
            btnReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onReplyClick(convertView, groupPosition, theme);
                    }
                }
            });
            setActionButton(btnReply, R.drawable.hw_btn_pingl, true);
        } else {
            btnReply.setText("销假");
            // 家长
            boolean clickEnable = false;
            // For others the button is enabled only when leave_status is 1 and is_release is not
            // 1. For example, status 1 with is_release 0 is clickable, while status 0, or status 1
            // with is_release 1, is not.
            if (theme.leave_status != 0) {
                if (1 == theme.leave_status) {
                    clickEnable = (1 != theme.is_release);
                    btnReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onRelease(theme);
                            }
                        }
                    });
                }
            }
            // Disabled views deliver no clicks, so a listener left on a recycled row from an
            // earlier status does not fire while the button is disabled.
            btnReply.setEnabled(clickEnable);

            // The text colour follows clickEnable through setActionButton, so enabled and disabled
            // buttons look different.
            setActionButton(btnReply, R.drawable.selector_btn_leave_release, clickEnable);
        }

    }

    /**
     * Each description shows only when MessageTheme builds one and is hidden otherwise, so a
     * recycled row drops the previous theme's text.
     */
    private void bindAcceptRelease(View convertView, MessageTheme theme) {
        // 审批和销假描述
        TextView acceptTextView = ViewHolder.get(convertView, R.id.tv_accept_detail);
        TextView releaseTextView = ViewHolder.get(convertView, R.id.tv_realse_detail);
        SpannableStringBuilder acceptBuilder = theme.getAcceptInfo();
        if (acceptBuilder != null) {
            acceptTextView.setVisibility(View.VISIBLE);
            acceptTextView.setText(acceptBuilder);
        } else {
            acceptTextView.setVisibility(View.GONE);
        }
        SpannableStringBuilder releaseBuilder = theme.getReleaseInfo();
        if (releaseBuilder != null) {
            releaseTextView.setVisibility(View.VISIBLE);
            releaseTextView.setText(releaseBuilder);
        } else {
            releaseTextView.setVisibility(View.GONE);
        }

    }

    /**
     * 绑定用户信息
     */
    private void bindHeader(View convertView, final String userId) {
        // Any exception while binding the header is printed and leaves the row as far as it got
        // bound.
        try {
            // 设置名字
            ImageView iv_header = ViewHolder.get(convertView, R.id.iv_header);
            TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
            // The sender is looked up through FriendDao on every bind; a known friend supplies the
            // name and a header image path, which is joined onto the download base URL when
            // present.
            Friend friend = friendDao.getFriendByUserId(context, userId);
            if (friend != null) {
                if (!TextUtils.isEmpty(friend.getRealName())) {
                    tv_name.setText(friend.getRealName());
                }
                String headeImageUrl = "";
                if (!TextUtils.isEmpty(friend.getHeader_image_url())) {
                    headeImageUrl = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(),
                            friend.getHeader_image_url());
                }
                tv_name.setText(friend.getRealName());
                imageLoader.displayImage(headeImageUrl, iv_header, headerOptions);
            } else {
                // An unknown sender gets the image and name cleared, and only the logged-in user's
                // own posts get a name back, taken from the stored user record.
                imageLoader.displayImage("", iv_header, headerOptions);
                tv_name.setText("");
                if (isCurrentUser(userId) && !TextUtils.isEmpty(user.getRealName())) {
                    tv_name.setText(user.getRealName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置底部操作按钮的样式
     *
     * @pram drawableRes 图片风格资源
     * @pram isEnable 是否可点击
     */
    private void setActionButton(TextView actionBtn, int drawableRes, boolean isEnable) {
        Context context = UxinApplication.getContext();
        Drawable pinglDrawable = context.getResources().getDrawable(drawableRes);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size first.
        pinglDrawable.setBounds(0, 0, pinglDrawable.getMinimumWidth(), pinglDrawable.getMinimumHeight());
        actionBtn.setCompoundDrawables(pinglDrawable, null, null, null);
        actionBtn.setTextColor(isEnable ? context.getResources().getColor(R.color.hw_action_normal) :
                context.getResources().getColor(R.color.hw_action_disable));
    }

    /**
     * 判断是否是当前登录者所写的通知
     *
     * @pram userId
     */
    private boolean isCurrentUser(String userId) {
        String currentUseId = user.getUserId();
        // A null or empty id never matches, even if the stored user id is empty too.
        if (!TextUtils.isEmpty(userId) && userId.equals(currentUseId)) {
            return true;
        }
        return false;
    }

    /**
     * Parses create_at with yyyy-MM-dd HH:mm and formats the date back with the same pattern; if
     * either step throws, the failure is printed and the time shows as an empty string.
     */
    private String formatCreateTime(MessageTheme theme) {
        String formet = "yyyy-MM-dd HH:mm";
        String createTime = "";
        try {
            Date temDate = StringUtil.getDateFromStr(theme.create_at, formet);
            createTime = StringUtil.getDateStrFromDate(temDate, formet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createTime;
    }


    /**
     * 绑定通知的同意和拒绝按钮, 仅老师有，只有未审批的才可点击，家长无
     *
     * @pram theme
     */
    private void bindAcceptRefuse(View convertView, final MessageTheme theme) {
        TextView acceptTextView = ViewHolder.get(convertView, R.id.btn_accept);
        TextView refuseTextView = ViewHolder.get(convertView, R.id.btn_refuse);
        if (isTeacher) {
            acceptTextView.setVisibility(View.VISIBLE);
            refuseTextView.setVisibility(View.VISIBLE);
            // Both buttons are enabled only while leave_status is 0, and their listeners are set
            // again on every bind, so a recycled row acts on its current theme.
            boolean isPending = isPending(theme);
            acceptTextView.setEnabled(isPending);
            refuseTextView.setEnabled(isPending);
            acceptTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAccept(theme);
                    }
                }
            });
            refuseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRefuse(theme);
                    }
                }
            });
        } else {
            acceptTextView.setVisibility(View.GONE);
            refuseTextView.setVisibility(View.GONE);
        }
    }

    private void bindStatus(View convertView, MessageTheme theme) {
        TextView textView = null;
        if (isTeacher) {
            textView = ViewHolder.get(convertView, R.id.tv_statu);
            textView.setVisibility(View.VISIBLE);
            textView.setText(buildUnreadText(theme));
        }
    }

    /**
     * Pending means leave_status is 0; any other value disables the accept and refuse buttons.
     */
    private boolean isPending(MessageTheme theme) {
        return theme.leave_status == 0;
    }

    /**
     * Builds the leave period text from the theme's extension map, one line per time, after a
     * leading newline.
     */
    private String buildLeaveTimeText(MessageTheme theme) {
        String begin = "开始时间：";
        String end = "结束时间：";
        StringBuilder timeBuilder = new StringBuilder();
        timeBuilder.append("\n");

        String startTime = null;
        String endTime = null;

        try {
            Map<String, String> map = theme.getExtensionList();
            String leaveStartTime = map.get("leavestarttime");

            String leaveEndTime = map.get("leaveendtime");

            // A value wrapped in double quotes loses its first and last characters, so a
            // 14-character quoted value becomes its inner 12 characters.
            if (leaveStartTime.startsWith("\"")) {
                leaveStartTime = leaveStartTime.substring(1, leaveStartTime.length() - 1);
            }
            if (leaveEndTime.startsWith("\"")) {
                leaveEndTime = leaveEndTime.substring(1, leaveEndTime.length() - 1);
            }
            if (map != null && map.size() > 0) {

                // Both times are converted from yyyyMMddHHmm to yyyy-MM-dd HH:mm through DateUtil.
                startTime = DateUtil.dateConvertFull(leaveStartTime, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm");

                timeBuilder.append(begin);
                timeBuilder.append(startTime).append("\n");

                endTime = DateUtil.dateConvertFull(leaveEndTime, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm");
                timeBuilder.append(end);
                timeBuilder.append(endTime);
            }

        } catch (Exception e) {
            // A missing key or any other exception is logged, and the text built so far is
            // returned, which is at least the leading newline.
            LogUtil.e("get leave time error!");
        }
        return timeBuilder.toString();
    }

    /**
     * 绑定通知的附件。
     * <p>
     * 其中包括图像和语音
     *
     * @pram theme
     */
    private void bindAttachments(View convertView, MessageTheme theme) {
        NineGridlayout imageList = ViewHolder.get(convertView, R.id.gv_catlist);


        FixedListView voiceList = ViewHolder.get(convertView, R.id.lv_voice_list);
        // 加载图像附件和语音附件
        List<AttachDescription> attachList = theme.getAttach_list();
        if (attachList != null && attachList.size() > 0) {
            List<AttachDescription> voiceAttachList = new ArrayList<AttachDescription>();
            List<AttachDescription> imageAttachList = new ArrayList<AttachDescription>();
            // Type "1001" goes to the image grid and "1002" goes to the voice list; any other type
            // is left out of both.
            for (AttachDescription attach : attachList) {
                if ("1001".equals(attach.type)) {
                    imageAttachList.add(attach);
                } else if ("1002".equals(attach.type)) {
                    voiceAttachList.add(attach);
                }
            }

            // 图像附件
            if (imageAttachList.size() > 0) {
                imageList.setVisibility(View.VISIBLE);
                // Grid clicks pass their row view, clicked view, position and item straight to the
                // listener's onAttachmentClick.
                imageList.setInternalClickLisener(new BaseListAdapter.OnInternalClickListener() {
                    @Override
                    public void OnInternalClick(View convertView, View onClickView, Integer position,
                                                Object obj) {
                        if (listener != null) {
                            listener.onAttachmentClick(convertView, onClickView, position, obj);
                        }
                    }
                });
                imageList.setImagesData(imageAttachList);
            } else {
                imageList.setVisibility(View.GONE);
            }

            // 语音附件
            if (voiceAttachList.size() > 0) {
                voiceList.setVisibility(View.VISIBLE);
                // A new voice adapter is built on every bind, and only clicks on ll_voice_layout
                // inside each voice row are forwarded.
                VoiceAttachmentAdapter voiceAdapter = new VoiceAttachmentAdapter(context, voiceAttachList);
                voiceAdapter.setOnInViewClickListener(R.id.ll_voice_layout, new BaseListAdapter.OnInternalClickListener() {
                    @Override
                    public void OnInternalClick(View convertView, View onClickView, Integer position,
                                                Object obj) {
                        if (listener != null) {
                            listener.onAttachmentClick(convertView, onClickView, position, obj);
                        }
                    }
                });
                voiceList.setAdapter(voiceAdapter);
            } else {
                voiceList.setVisibility(View.GONE);
            }
        } else {
            // Without attachments both containers are hidden, so a recycled row shows none of the
            // previous theme's attachments.
            imageList.setVisibility(View.GONE);
            voiceList.setVisibility(View.GONE);
        }
    }

    public void setListener(LeaveActionListener listener) {
        this.listener = listener;
    }

    /**
     * Expects the group's commentList to be non-null; children are only requested below
     * getChildrenCount, which returns 0 for a null list.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return themes.get(groupPosition).commentList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 子适配器，评论列表的。
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout parameters of the layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.item_notice_comment, null);
        }
        View v_line = com.obteria.macyandlarry.util.ViewHolder.get(convertView, R.id.view_line);
        // Only the first comment of a group shows the view_line divider.
        v_line.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
        final ThemeComment themeComment = (ThemeComment) getChild(groupPosition, childPosition);

        TextView tv_comment = com.obteria.macyandlarry.util.ViewHolder.get(convertView, R.id.tv_comment);
        // Captured in a final local so the click handler reports this row's view.
        final View itemView = convertView;
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentClick(itemView, groupPosition, childPosition);
                }
            }
        });
        themeComment.buildComment(context, tv_comment);
        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // A null comment list counts as zero children; a theme with three comments reports 3.
        currentComments = themes.get(groupPosition).commentList;
        return currentComments == null ? 0 : currentComments.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return themes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null theme list gives no groups.
        return themes != null ? themes.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Runs the helpers on the same row in a fixed order: header, content with leave times,
     * divider, attachments, time, accept and refuse, reply or release, and then the accept and
     * release descriptions.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final MessageTheme theme = (MessageTheme) getGroup(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_leave_history_group, null);
        }

        bindHeader(convertView, theme.sender_id);
        // 绑定主题内容
        TextView contextTextView = ViewHolder.get(convertView, R.id.tv_content);
        // buildLeaveTimeText starts with a newline, so the theme text is followed by an empty line
        // before the times.
        contextTextView.setText(theme.text + "\n" + buildLeaveTimeText(theme));
        // 绑定评论分割线
        View commentSpliteLine = ViewHolder.get(convertView, R.id.view_line);
        // The divider under the content shows only when the group has comments; this call also
        // updates currentComments.
        commentSpliteLine.setVisibility(getChildrenCount(groupPosition) == 0 ? View.GONE : View.VISIBLE);

        // 绑定附件加载操作
        bindAttachments(convertView, theme);

        TextView timeTextView = ViewHolder.get(convertView, R.id.tv_time);
        timeTextView.setText(formatCreateTime(theme));
        // 绑定同意拒绝按钮
        bindAcceptRefuse(convertView, theme);
        // 绑定回复按钮
        bindReplyButton(convertView, groupPosition, theme);

        bindAcceptRelease(convertView, theme);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay stable when the list changes.
        return false;
    }

    /**
     * 子项均可选择
     */
    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
