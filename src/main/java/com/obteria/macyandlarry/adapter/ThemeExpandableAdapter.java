/*
 * Drives an expandable list where each group is a notice theme and its children are that theme's
 * comments. getGroupView fills a recycled group row in a fixed order: sender name and avatar from
 * the local FriendDao, text, divider, attachments, time, read counts, the action button and the
 * reply button. Whether the action button reminds, marks as read or is hidden depends on the
 * current user, read once in the constructor, and on whether that user sent the theme. Every user
 * action goes to the ThemeActionListener set through setThemeListener; while none is set, clicks
 * do nothing.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.adapter.callback.ThemeActionListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.FixedListView;
import com.obteria.macyandlarry.widget.NineGridlayout;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.obteria.macyandlarry.widget.comment.CommentBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 公告话题扩展列表
 */
public class ThemeExpandableAdapter extends CommentBaseAdapter {
    private final Context context;
    /**
     * The caller's list itself, not a copy; groups and children are read from it on every call.
     */
    private final List<MessageTheme> themes;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions headerOptions;
    private final DisplayImageOptions thumbOptions;
    private ThemeActionListener themeListener;
    private LayoutInflater inflater;
    private final FriendDao friendDao;
    /**
     * currentUser and the teacher flag are fixed at construction, so a role change takes effect
     * only in a new adapter.
     */
    private final User currentUser;
    private boolean teacher = false;

    /**
     * ProcessUtil.getUser must return a user here, because isTeacher is called on it directly and
     * a null would throw.
     */
    public ThemeExpandableAdapter(Context context, CommentExpandableListView listView, List<MessageTheme> themes) {
        super(listView);
        this.context = context;
        this.themes = themes;
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        thumbOptions = ImgOptionBuilder.getThumbImgOptions();
        inflater = LayoutInflater.from(context);
        friendDao = new FriendDao();
        currentUser = ProcessUtil.getUser(this.context);
        teacher = currentUser.isTeacher();
    }

    /**
     * Builds the label from the read prefix, theme.no_read_num, a slash and theme.getTotal_num(),
     * each passed through getNotNullStr. For example, values 3 and 10 give the prefix followed by
     * 3/10.
     */
    private String getReadStatusText(MessageTheme theme) {
        String readed = "已阅:";
        int readedLength = readed.length();
        String readNum = StringUtil.getNotNullStr(theme.no_read_num);
        int readNumLength = readNum.length();
        String readStatusText = readed + readNum + "/" + StringUtil.getNotNullStr(theme.getTotal_num());
        return readStatusText;
    }

    /**
     * A new listener replaces the previous one on every bind, so a reply always reports this row's
     * view together with its current groupPosition and theme.
     */
    private void bindReplyClick(final View parent, final int groupPosition, final MessageTheme theme) {
        TextView replyButton = (TextView) ViewHolder.get(parent, R.id.btn_reply);
        replyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (themeListener != null) {
                    themeListener.onReplyClick(parent, groupPosition, theme);
                }
            }
        });

    }

    /**
     * Hides the release-detail view on every group, whatever the theme holds.
     */
    private void hideReleaseDetail(View convertView, MessageTheme theme) {
        TextView releaseDetail = (TextView) ViewHolder.get(convertView, R.id.tv_realse_detail);
        releaseDetail.setVisibility(View.GONE);

    }

    /**
     * 绑定发送者
     *
     * @param convertView
     * @param senderId
     */
    private void bindSender(View convertView, String senderId) {
        // Name and header are reset first so a recycled row never shows the previous sender. A
        // local friend supplies the real name and an avatar URL joined onto the download base URL,
        // or "" when the friend has no header path. If the sender is the current user and not in
        // the local table, only the user's own real name is set. An unknown sender stays blank,
        // and an exception is printed and keeps whatever was already set.
        try {
            ImageView headerView = (ImageView) ViewHolder.get(convertView, R.id.iv_header);
            TextView nameView = (TextView) ViewHolder.get(convertView, R.id.tv_name);
            nameView.setText("");
            imageLoader.displayImage("", headerView, headerOptions);
            Friend friend = friendDao.getFriendByUserId(context, senderId);
            if (friend != null) {
                if (!TextUtils.isEmpty(friend.getRealName())) {
                    nameView.setText(friend.getRealName());
                }
                String headerImgUrl = TextUtils.isEmpty(friend.getHeader_image_url()) ? ""
                        : UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), friend.getHeader_image_url());
                imageLoader.displayImage(headerImgUrl, headerView, headerOptions);
            } else if (isSelf(senderId)) {
                if (!TextUtils.isEmpty(currentUser.getRealName())) {
                    nameView.setText(currentUser.getRealName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounds come from the drawable's minimum size because setCompoundDrawables draws with the
     * bounds already on the drawable. The enable flag only picks the text color; the caller sets
     * the button's enabled state itself.
     */
    private void setActionButton(TextView button, int drawableID, boolean enable) {
        Context ctx = UxinApplication.getContext();
        Drawable d = ctx.getResources().getDrawable(drawableID);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        button.setCompoundDrawables(d, null, null, null);
        int textColor;
        if (enable) {
            textColor = ctx.getResources().getColor(R.color.hw_action_normal);
        } else {
            textColor = ctx.getResources().getColor(R.color.hw_action_disable);
        }
        button.setTextColor(textColor);
    }

    /**
     * A null or empty sender id never counts as the current user.
     */
    private boolean isSelf(String senderId) {
        String currentId = currentUser.getUserId();
        return !TextUtils.isEmpty(senderId) && senderId.equals(currentId);
    }

    /**
     * Parses create_at and formats it back with the same pattern. Any exception is printed and
     * yields "".
     */
    private String formatCreateTime(MessageTheme theme) {
        String stime = "";
        try {
            Date sdate = StringUtil.getDateFromStr(theme.create_at, "yyyy-MM-dd HH:mm");
            stime = StringUtil.getDateStrFromDate(sdate, "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stime;
    }

    /**
     * A teacher who sent the theme sees a disabled all-read button once is_all_post_read is 1, and
     * otherwise an enabled remind button that calls onRemind. A parent, or a teacher viewing
     * someone else's theme, sees the has-read label, disabled when is_post_read is 1 and otherwise
     * calling onMarkRead. Everyone else gets the button hidden. The icon and text color follow
     * through setActionButton.
     */
    private void bindActionButton(View convertView, final MessageTheme theme) {
        TextView playView = (TextView) ViewHolder.get(convertView, R.id.btn_accept);
        boolean self = isSelf(theme.sender_id);
        if (teacher && self) {
            if (theme.is_all_post_read == 1) {
                playView.setText(R.string.all_read);
                playView.setEnabled(false);
                setActionButton(playView, R.drawable.selector_btn_notice_read, false);
            } else {
                playView.setEnabled(true);
                playView.setText(R.string.btn_remind);
                playView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (themeListener != null) {
                            themeListener.onRemind(theme);
                        }
                    }
                });
                setActionButton(playView, R.drawable.selector_btn_remind, true);
            }
        } else if (currentUser.isParent() || teacher) {
            playView.setText(R.string.btn_has_read);
            if (theme.is_post_read == 1) {
                playView.setEnabled(false);
                setActionButton(playView, R.drawable.selector_btn_notice_read, false);
            } else {
                playView.setEnabled(true);
                setActionButton(playView, R.drawable.selector_btn_notice_read, true);
                playView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (themeListener != null) {
                            themeListener.onMarkRead(theme);
                        }
                    }
                });
            }
        } else {
            playView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the status view on every group with the label from getReadStatusText.
     */
    private void bindStatus(View convertView, MessageTheme theme) {
        isSelf(theme.sender_id);
        TextView statusView = (TextView) ViewHolder.get(convertView, R.id.tv_statu);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(getReadStatusText(theme));
    }

    /**
     * 绑定附件列表
     *
     * @param convertView
     * @param theme
     */
    private void bindAttachments(View convertView, MessageTheme theme) {
        // Entries of type "1001" go to the NineGridlayout and entries of type "1002" go to a new
        // VoiceAttachmentAdapter; any other type is dropped. Both forward clicks to onAttachClick.
        // The early return keeps the voice list visible when it has entries. Every other path,
        // including a null or empty list, falls through and hides it, and an empty list hides the
        // grid as well.
        NineGridlayout gvCategory = (NineGridlayout) ViewHolder.get(convertView, R.id.gv_catlist);
        FixedListView lvVoice = (FixedListView) ViewHolder.get(convertView, R.id.lv_voice_list);
        List<AttachDescription> attachList = theme.getAttach_list();
        if (attachList != null && attachList.size() > 0) {
            List<AttachDescription> audioAttaches = new ArrayList<>();
            List<AttachDescription> pictureAttaches = new ArrayList<>();

            for (AttachDescription attach : attachList) {
                if ("1001".equals(attach.type)) {
                    pictureAttaches.add(attach);
                } else if ("1002".equals(attach.type)) {
                    audioAttaches.add(attach);
                }
            }

            if (pictureAttaches.size() > 0) {
                gvCategory.setVisibility(View.VISIBLE);
                gvCategory.setInternalClickLisener(new BaseListAdapter.OnInternalClickListener() {

                    @Override
                    public void OnInternalClick(View contentView, View parentView, Integer position, Object itemData) {
                        if (themeListener != null) {
                            themeListener.onAttachClick(contentView, parentView, position, itemData);
                        }
                    }
                });
                gvCategory.setImagesData(pictureAttaches);
            } else {
                gvCategory.setVisibility(View.GONE);
            }

            if (audioAttaches.size() > 0) {
                lvVoice.setVisibility(View.VISIBLE);
                VoiceAttachmentAdapter voiceAdapter = new VoiceAttachmentAdapter(context, audioAttaches);
                voiceAdapter.setOnInViewClickListener(R.id.ll_voice_layout, new BaseListAdapter.OnInternalClickListener() {

                    @Override
                    public void OnInternalClick(View contentView, View parentView, Integer position, Object itemData) {
                        if (themeListener != null) {
                            themeListener.onAttachClick(contentView, parentView, position, itemData);
                        }
                    }
                });
                lvVoice.setAdapter(voiceAdapter);
                return;
            }
        } else {
            gvCategory.setVisibility(View.GONE);
        }
        lvVoice.setVisibility(View.GONE);
    }

    /**
     * Returns null only when the list is null or empty; otherwise an out-of-range position throws
     * from List.get.
     */
    public MessageTheme getTheme(int groupPosition) {
        if (themes != null && themes.size() > 0) {
            return themes.get(groupPosition);
        }
        return null;
    }

    /**
     * Returns null when there are no themes or the theme has no comments. Otherwise the comment is
     * read directly, so childPosition must lie within that theme's comment list.
     */
    public ThemeComment getComment(int groupPosition, int childPosition) {
        if (themes != null && themes.size() > 0) {
            List<ThemeComment> list = themes.get(groupPosition).commentList;
            if (list != null && list.size() > 0) {
                return themes.get(groupPosition).commentList.get(childPosition);
            }
        }
        return null;
    }

    /**
     * Can be set after rows are bound, because each click handler reads the field when it fires,
     * not when the row is built.
     */
    public void setThemeListener(ThemeActionListener themeListener) {
        this.themeListener = themeListener;
    }

    /**
     * 获取某个小孩子
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are the comments of the theme at groupPosition, read through getComment.
        return getComment(groupPosition, childPosition);
    }

    /**
     * 获取小孩子的Id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the child positions within the group.
        return childPosition;
    }

    /**
     * 获取子视图
     *
     * @param groupPosition 爸爸的位置
     * @param childPosition 小孩的位置
     * @param isLastChild   是否是最后一个小孩
     * @param convertView   缓存的视图
     * @return 构造好的小孩视图
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A null comment hides the row and returns it unbound. The top divider shows only for a
        // group's first comment. The click listener is replaced on each bind so it reports this
        // row's view and positions, and ThemeComment.buildComment then fills the text view itself.
        final ThemeComment comment = getComment(groupPosition, childPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice_comment, null);
        }
        if (comment == null) {
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        View lineView = com.obteria.macyandlarry.util.ViewHolder.get(convertView, R.id.view_line);
        lineView.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
        final TextView commentView = (TextView) com.obteria.macyandlarry.util.ViewHolder.get(convertView, R.id.tv_comment);
        final View childView = convertView;
        commentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (themeListener != null) {
                    themeListener.onCommentClick(childView, groupPosition, childPosition);
                }
            }
        });
        comment.buildComment(context, commentView);
        return convertView;
    }

    /**
     * 获取小孩的数量
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getGroupCount, this requires a non-null theme list. A theme without a comment
        // list has zero children.
        List<ThemeComment> commentList = themes.get(groupPosition).commentList;
        return commentList != null ? commentList.size() : 0;
    }

    /**
     * 获取某个父项
     *
     * @param groupPosition 父项的位置
     * @return 父项的数据
     */
    @Override
    public Object getGroup(int groupPosition) {
        return getTheme(groupPosition);
    }

    /**
     * 获取父视图的数量
     */
    @Override
    public int getGroupCount() {
        // A null theme list gives no groups.
        return themes != null ? themes.size() : 0;
    }

    /**
     * 获取父视图的Id
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just the group positions.
        return groupPosition;
    }

    /**
     * 获取父视图
     *
     * @param groupPosition 父视图的位置
     * @param isExpanded    是否展开
     * @param convertView   缓存的视图
     * @return 构建好的父视图
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A null theme hides the row. Otherwise each bind step below rewrites part of the recycled
        // row.
        MessageTheme theme = getTheme(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice_history_group, null);
        }
        if (theme == null) {
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        bindSender(convertView, theme.sender_id);
        TextView contentView = (TextView) ViewHolder.get(convertView, R.id.tv_content);
        if (!TextUtils.isEmpty(theme.text)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(theme.text);
        } else {
            contentView.setVisibility(View.GONE);
        }
        View view = ViewHolder.get(convertView, R.id.view);
        // The divider follows this group's own comments.
        if (theme.commentList == null || theme.commentList.size() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        bindAttachments(convertView, theme);
        TextView time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
        time.setText(formatCreateTime(theme));
        bindStatus(convertView, theme);
        bindActionButton(convertView, theme);
        bindReplyClick(convertView, groupPosition, theme);
        hideReleaseDetail(convertView, theme);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 设置小孩子是否可以选择
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every comment row can be selected.
        return true;
    }
}
