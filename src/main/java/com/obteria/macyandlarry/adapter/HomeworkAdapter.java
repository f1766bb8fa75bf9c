/*
 * Drives an expandable homework feed in which each group row is a submitted piece of work
 * (MessageTheme) and each child row is one of its comments (ThemeComment). getGroupView fills a
 * reused row by calling the bind helpers in turn: sender, text, attachments, action buttons and
 * mark badge. getChildView renders a comment either as coloured text or as a voice clip. Whether
 * the current user is a teacher is read once in the constructor; it picks the group layout and
 * which actions appear. Contact lookups run on an IO thread and are written back on the main
 * thread, and clicks are forwarded to the ItemActionListener given through setListener.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.adapter.callback.ItemActionListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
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
import com.obteria.macyandlarry.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Groups come from the themes list and children from each theme's commentList; group and child ids
 * are simply their positions.
 */
public class HomeworkAdapter extends CommentBaseAdapter {

    /**
     * Fixed at construction, so a row inflated for one role is never recycled for the other.
     */
    private boolean teacher = false;

    private Context context;

    private HWContent homework;

    private List<MessageTheme> themes;

    private User user;

    private LayoutInflater inflater;

    /**
     * Receives every click and must be set through setListener before rows are tapped, because
     * group-level handlers call it directly, while comment handlers skip the call when it is null.
     */
    private ItemActionListener listener;

    //处理联系人信息
    private FriendDao contactDao;

    private ImageLoader imageLoader;

    private DisplayImageOptions imageOptions;

    //包含其他类型附件时的提示控件
    private TextView fromPcTips;

    /**
     * The themes list is kept by reference and read on every callback, so the caller's later
     * changes show once the list is refreshed.
     */
    public HomeworkAdapter(Context context, CommentExpandableListView lv,
                           List<MessageTheme> themes, HWContent homework) {
        super(lv);
        this.context = context;
        this.themes = themes;
        this.homework = homework;
        this.user = ProcessUtil.getUser(this.context);
        this.inflater = LayoutInflater.from(context);
        this.teacher = ProcessUtil.getUser(context).isTeacher();
        contactDao = new FriendDao();
        imageLoader = ImageLoader.getInstance();
        imageOptions = ImgOptionBuilder.getThumbImgOptions();
    }

    /**
     * 绑定标题
     */
    private void bindTitle(final View v, int position, final MessageTheme theme) {
        try {
            //标题TextView
            TextView tvTitle =  ViewHolder.get(v, R.id.tv_item_title);
            // Only the first two groups carry a heading: position 0 heads the user's own work and
            // position 1 the good-works section. Later rows hide it so a recycled row does not
            // keep an old heading.
            if (position == 0) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.hw_my_homework);
            }else if (position == 1) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.hw_good_works);
            }else {
                tvTitle.setVisibility(View.GONE);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置view的点击事件
     */
    private void setClickListener(View v, final View convertView,
                                  final int groupPosition, final Object data) {
        v.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Child position -1 tells the listener the click came from the group row rather
                // than from a comment.
                listener.onActionClick(v, convertView, groupPosition,-1, data);
            }

        });
    }

    /**
     * 绑定批阅状态
     */
    private void bindMarkStatus(View convertView, MessageTheme theme) {
        TextView tvNew = ViewHolder.get(convertView, R.id.tv_new);
        // An is_marking of 1 shows the marked badge; any other value shows the unmarked one.
        tvNew.setBackgroundResource(theme.is_marking == 1 ? R.drawable.mark_yes : R.drawable.mark_no);
        tvNew.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定发送者信息
     */
    private void bindSender(View convertView, final MessageTheme theme, final int groupPosition) {
        final ImageView ivHeader = ViewHolder.get(convertView, R.id.iv_header);
        final TextView tvSender = ViewHolder.get(convertView, R.id.tv_sender);
        // Tagging the view with its theme lets the async result check whether this row has since
        // been rebound to another theme.
        tvSender.setTag(R.id.tv_sender, theme);
        // The contact database lookup runs on an IO thread and its result is applied on the main
        // thread.
        Observable.just(theme.submitter_id)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Friend>() {
                    @Override
                    public Friend call(String submitterId) {
                        return contactDao.getFriendByUserId(context, submitterId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Friend>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtil.e("处理联系人信息出错");
                    }

                    @Override
                    public void onNext(Friend friend) {
                        // The row was recycled for a different theme before the lookup finished,
                        // so the result is dropped rather than written into the wrong row.
                        if (tvSender.getTag(R.id.tv_sender) != theme) {
                            return;
                        }
                        if (friend == null) {
                            // Unknown submitter: avatar and name are reset so a recycled row shows
                            // nothing of its previous sender.
                            imageLoader.displayImage("", ivHeader, imageOptions);
                            tvSender.setText("");
                            return;
                        }
                        String realName = friend.getRealName();
                        String headerUrl = "";
                        // A header path is joined onto the download base URL; without one, the
                        // empty URL is passed to the loader.
                        if (TextUtils.isEmpty(friend.getHeader_image_url())) {
                            headerUrl = "";
                        } else {
                            headerUrl = UriUtils.concatMapUrl(Init
                                    .getInstance().getDownLoadBaseUrl(), friend.getHeader_image_url());
                        }
                        imageLoader.displayImage(headerUrl, ivHeader, imageOptions);
                        // Prefers the real name and falls back to the registered name when it is
                        // empty.
                        if (!StringUtil.isEmpty(realName)) {
                            tvSender.setText(realName);
                        } else {
                            tvSender.setText(friend.getRegisterName());
                        }
                    }
                });
    }


    /**
     * 设置action style
     */
    private void setActionStyle(TextView view, int drawableRID, boolean isEnable) {
        Drawable actionDrawable = context.getResources().getDrawable(drawableRID);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's own minimum size.
        actionDrawable.setBounds(0, 0, actionDrawable.getMinimumWidth(), actionDrawable.getMinimumHeight());
        view.setCompoundDrawables(actionDrawable, null, null, null);

        if (isEnable) {
            view.setTextColor(context.getResources().getColor(R.color.hw_action_normal));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.hw_action_disable));
        }
    }


    private boolean isFlagOn(Integer flag) {
        // A null flag counts as off, and only the value 1 counts as on.
        return flag != null && 1 == flag;
    }

    /**
     * 绑定action view
     * 包括点赞、批优、批阅
     */
    private void bindActions(View convertView, int groupPosition, MessageTheme theme) {
        TextView tvRecommend = ViewHolder.get(convertView, R.id.tv_recommend);
        TextView tvComment = ViewHolder.get(convertView, R.id.tv_comment);
        TextView tvTime = ViewHolder.get(convertView, R.id.tv_createtime);
        //批阅
        TextView tvPiyue = ViewHolder.get(convertView, R.id.tv_piyue);
        //评优
        TextView tvPingyou = ViewHolder.get(convertView, R.id.tv_pingyou);
        TextView tvLike = ViewHolder.get(convertView, R.id.tv_like_result);
        // Parses create_at with the pattern and formats it back with the same pattern before
        // showing it.
        tvTime.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(theme.create_at,
                "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
        setClickListener(tvRecommend, convertView, groupPosition, theme);
        setClickListener(tvComment, convertView, groupPosition, theme);
        //设置评优人信息
        Observable.just(theme)
                .subscribeOn(Schedulers.io())
                .map(new Func1<MessageTheme, String>() {
                    @Override
                    public String call(MessageTheme messageTheme) {
                        return getSubmitterName(messageTheme);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Action1<? super String>) topicName -> {
                    if (!teacher) {
                        if (theme.is_excellent == 1) {
                            //颜色变化
                            tvPingyou.setVisibility(View.VISIBLE);
                            String topic = topicName;
                            tvPingyou.setText(StringUtil.getMuiltColorText(context, topic, "评定本次作业为“优秀”"));
                        } else {
                            tvPingyou.setVisibility(View.GONE);
                        }
                    }
                });

        //点赞名单
        //处理赞的信息展示
        if (theme.likeList != null && theme.likeList.size() > 0) {
            tvLike.setVisibility(View.VISIBLE);
            // Names are joined with "、" and the trailing separator is cut: likes from A and B
            // build "A、B、", which becomes "A、B".
            String username = "";
            for (ThemeLike like:theme.likeList) {
                username = username + like.true_name + "、";
            }
            username = username.substring(0, username.length() - 1);
            String preText = "给本次作业点赞";
            tvLike.setText(StringUtil.getMuiltColorText(context, username, preText));
        }else {
            tvLike.setVisibility(View.GONE);
        }
        // Teacher rows show the mark and excellent buttons. Once a flag is set, its button shows
        // the pressed icon and the disabled colour.
        if (teacher) {
            TextView comment_view = ViewHolder.get(convertView, R.id.tv_like);
            TextView tvPy = ViewHolder.get(convertView, R.id.tv_better);
            setClickListener(comment_view, convertView, groupPosition, theme);
            setClickListener(tvPy, convertView, groupPosition, theme);
            String isAnnotationText = "";
            String isExcellentText = "";
            // Only an is_marking of 0 leaves the mark button clickable, so a marked work cannot be
            // marked again.
            comment_view.setEnabled(theme.is_marking == 0);
            if (theme.is_marking == 1) {
                setActionStyle(comment_view, R.drawable.readover_pressed, false);
                isAnnotationText = "已批阅";
            } else {
                setActionStyle(comment_view, R.drawable.readover_normal, true);
                isAnnotationText = "批阅";
            }
            comment_view.setText(isAnnotationText);
            if (isFlagOn(theme.is_excellent)) {
                setActionStyle(tvPy, R.drawable.appraise_pressed, false);
                isExcellentText = "已评优";
            } else {
                setActionStyle(tvPy, R.drawable.appraise_normal, true);
                isExcellentText = "评优";
            }
            tvPy.setText(isExcellentText);
        } else {
            TextView tvMd = ViewHolder.get(convertView, R.id.btn_modify);
            //老师没有修改
            //非批阅状态
            if (!isFlagOn(theme.is_come) && !isFlagOn(theme.is_marking) && isSenderInList(theme)) {
                tvMd.setVisibility(View.VISIBLE);
                setClickListener(tvMd, convertView, groupPosition, theme);
            } else {
                tvMd.setVisibility(View.GONE);
            }

            // A non-empty digid means the current user already liked this work, so the like button
            // is shown pressed and greyed.
            if (!getLikeDigid(theme).isEmpty()) {
                setActionStyle(tvRecommend, R.drawable.recommend_pressed, false);
            } else {
                setActionStyle(tvRecommend, R.drawable.recommend_normal, true);
            }
        }
    }

    /**
     * 绑定图片和语音
     */
    private void bindAttachments(View convertView, MessageTheme theme) {
        final NineGridlayout gv_catlist = ViewHolder.get(convertView, R.id.gv_catlist);
        final FixedListView lv_voice = ViewHolder.get(convertView, R.id.lv_voice_list);
        // Both containers start hidden so a recycled row never keeps the attachments of its
        // previous theme.
        gv_catlist.setVisibility(View.GONE);
        lv_voice.setVisibility(View.GONE);
        //附件
        final List<AttachDescription> attachments = theme.getAttach_list();
        if (attachments != null && attachments.size() > 0) {
            // No scheduler is given, so this runs synchronously on the calling thread. It splits
            // the attachments into type "1001" (image grid) and "1002" (voice list) and emits the
            // image list first, then the voice list.
            Observable.create((Observable.OnSubscribe<List<AttachDescription>>) (Subscriber<? super List<AttachDescription>> subscriber) -> {

                //是否包含其他附件
                boolean has_other = false;
                List<AttachDescription> voiceList = new ArrayList<>();
                List<AttachDescription> imageAttachList = new ArrayList<>();

                for (AttachDescription ad : attachments) {
                    if ("1001".equals(ad.type)) {
                        imageAttachList.add(ad);
                    } else if ("1002".equals(ad.type)) {
                        voiceList.add(ad);
                    } else {
                        has_other = true;
                    }
                    // Every clause needs has_other, so the tips are shown as soon as one
                    // attachment has another type. They stay shown for the rest of the loop
                    // because has_other is never reset.
                    if (has_other == true
                            || (!imageAttachList.isEmpty() && has_other == true)
                            || (!voiceList.isEmpty() && has_other == true)
                            || (!imageAttachList.isEmpty() && !voiceList.isEmpty() && has_other == true)) {
                        fromPcTips.setVisibility(View.VISIBLE);
                    } else {
                        fromPcTips.setVisibility(View.GONE);
                    }

                }

                subscriber.onNext(imageAttachList);
                subscriber.onNext(voiceList);
                subscriber.onCompleted();
            })
            .subscribe(new rx.Observer<List<AttachDescription>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<AttachDescription> attaches) {
                    // Each emitted list is recognised by the type of its first element. A theme
                    // with only images also emits an empty voice list, which this check skips.
                    if (attaches != null && attaches.size() > 0) {
                        if ("1001".equals(attaches.get(0).type)) {
                            gv_catlist.setVisibility(View.VISIBLE);
                            gv_catlist.setInternalClickLisener(new BaseListAdapter.OnInternalClickListener(){

                                @Override
                                public void OnInternalClick(View view, View viewContainer,
                                                            Integer position, Object itemModel) {
                                    listener.onAttachmentClick(view, viewContainer, position, itemModel);
                                }

                            });
                            gv_catlist.setImagesData(attaches);
                        } else if ("1002".equals(attaches.get(0).type)) {
                            lv_voice.setVisibility(View.VISIBLE);
                            // A new voice adapter is built on each bind, and taps on a voice row
                            // are forwarded as attachment clicks.
                            VoiceAttachmentAdapter voiceAdapter = new VoiceAttachmentAdapter(context, attaches);
                            voiceAdapter.setOnInViewClickListener(R.id.ll_voice_layout, new BaseListAdapter.OnInternalClickListener() {

                                @Override
                                public void OnInternalClick(View view,
                                                            View viewContainer, Integer position,
                                                            Object itemModel) {
                                    listener.onAttachmentClick(view, viewContainer, position, itemModel);
                                }

                            });
                            lv_voice.setAdapter(voiceAdapter);
                        }
                    }
                }
            });
        } else {
            // With no attachments the PC tips are hidden too, since the loop that would set them
            // never runs.
            gv_catlist.setVisibility(View.GONE);
            lv_voice.setVisibility(View.GONE);
            fromPcTips.setVisibility(View.GONE);
        }
    }

    /**
     * 是否在列表中
     */
    private boolean isSenderInList(MessageTheme theme) {
        // Loads every user id the contact database holds for the current user and checks whether
        // theme.sender_id is among them. Any failure is logged and treated as not found.
        boolean isSenderInList = false;
        try {
            FriendDao dao = new FriendDao();
            List<String> userIds = dao.getAllUserIds(UxinApplication.getContext(), user);
            for (String id:userIds) {
                if (id.equals(theme.sender_id)) {
                    isSenderInList = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSenderInList;
    }

    //获取作业发布者名字
    private String getSubmitterName(MessageTheme theme) {
        // Teachers get their own real name; others get the name the contact database holds for the
        // homework's sender_id.
        String topicName = "";
        if (teacher) {
            topicName = user.getRealName();
        } else {
            topicName = contactDao.getRealNameById(context, homework.sender_id);
        }
        return topicName;
    }

    /**
     * 是否没有相应数据
     */
    private boolean hasNoInteractions(MessageTheme theme) {
        // True when the theme is unmarked, not rated excellent, and has no likes or comments;
        // getGroupView then hides the iv_hw_attach indicator.
        return !isFlagOn(theme.is_marking) && theme.is_excellent != 1
                && (theme.likeList == null || theme.likeList.size() <= 0)
                && (theme.commentList == null || theme.commentList.size() <= 0);
    }

    /**
     * Returns the digid of the current user's like on the theme, or "" when that user has not
     * liked it.
     */
    public String getLikeDigid(MessageTheme hwthemeinfo) {
        String userid = user.getUserId();
        String likeDigid = "";
        if (hwthemeinfo.likeList != null && hwthemeinfo.likeList.size() > 0) {
            for (ThemeLike object : hwthemeinfo.likeList) {
                if (userid.equals(object.user_id)) {
                    likeDigid = object.digid;
                    break;
                }
            }
        }
        return likeDigid;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With no themes there is no child to return, so null comes back.
        if (themes.isEmpty()) {
            return null;
        }
        // commentList must be non-null for any group whose children the list asks for.
        return themes.get(groupPosition).commentList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child positions serve as ids, matching hasStableIds returning true.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ThemeComment theme = (ThemeComment) getChild(groupPosition, childPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hw_comment, null);
        }
        final TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
        final TextView tvVoiceName = ViewHolder.get(convertView, R.id.tv_voice_name);
        final TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
        final LinearLayout layout = ViewHolder.get(convertView, R.id.ll_voice_contanter);
        final LinearLayout ll_voice_layout = ViewHolder.get(convertView, R.id.ll_voice_layout);
        final LinearLayout hw_comment_layout = ViewHolder.get(convertView, R.id.hw_comment_layout);
        final TextView tvVoiceTime = ViewHolder.get(convertView, R.id.tv_voice_time);

        final String replierName;
        StringBuilder builder = null;

        // The prefix is "name:" for a plain comment or "name回复reply:" for a reply. It is drawn as
        // the coloured part before the content.
        if(StringUtil.isEmpty(theme.reply_true_name)) {
            builder = new StringBuilder().append(theme.true_name).append(":");
        }else {
            builder = new StringBuilder().append(theme.true_name).append("回复").append(theme.reply_true_name).append(":");
        }
        replierName = builder.toString();
        // Non-empty text makes this a text comment; anything else is shown as a voice comment
        // whose first attachment is the clip.
        if ((theme.content != null && !theme.content.isEmpty())) {
            tvName.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(StringUtil.getMuiltColorText(context, replierName, theme.content));
            final View itemView = convertView;
            tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onCommentClick(itemView, groupPosition, childPosition);
                    }
                }
            });
        } else {
            tvName.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            tvVoiceName.setText(replierName);
            if (theme != null && theme.getAttach_list() != null && theme.getAttach_list().size() > 0) {
                String duration = ((AttachDescription) theme.getAttach_list().get(0)).duration;
                // A missing duration shows as "0''".
                if (duration == null) {
                    duration = "0";
                }
                tvVoiceTime.setText(duration + "''");
                // Tapping the clip goes through the group-level click path with the attachment as
                // data, while tapping elsewhere in the comment reports a comment click.
                setClickListener(ll_voice_layout, convertView, groupPosition, theme.getAttach_list().get(0));
                final View itemView = convertView;
                hw_comment_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (listener != null) {
                            listener.onCommentClick(itemView, groupPosition, childPosition);
                        }
                    }
                });
            } else {
                // No clip: the listeners are cleared so a recycled row does not keep the previous
                // comment's handlers.
                tvVoiceTime.setText("");
                ll_voice_layout.setOnClickListener(null);
                hw_comment_layout.setOnClickListener(null);
            }

        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (themes.isEmpty()) {
            return 0;
        }
        // Same requirement as getChild: each theme's commentList must be non-null.
        return themes.get(groupPosition).commentList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (themes.isEmpty()) {
            return null;
        }
        return themes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null themes list counts as zero groups.
        return themes != null ? themes.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final MessageTheme theme = (MessageTheme) getGroup(groupPosition);

        // The layout is chosen by role only when inflating; reuse across roles cannot happen
        // because the teacher flag never changes.
        if (convertView == null) {
            if (teacher) {
                convertView = inflater.inflate(R.layout.item_hw_zyq_t, null);
            } else {
                convertView = inflater.inflate(R.layout.item_hw_zyq_p, null);
            }
        }
        View viewLine = ViewHolder.get(convertView, R.id.view_line);
        // The divider is hidden above the first group only.
        if(groupPosition == 0) {
            viewLine.setVisibility(View.INVISIBLE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
        }
        if (!teacher) {
            bindTitle(convertView, groupPosition, theme);
        }
        // getGroup returns null only for an empty themes list; the row then comes back with just
        // the divider and title set.
        if (theme == null) {
            return convertView;
        }

        bindSender(convertView, theme, groupPosition);

        TextView tvUsedTime = ViewHolder.get(convertView, R.id.tv_usedtime);
        // cost_time is shown as a count of minutes.
        tvUsedTime.setText("作业用时：" + theme.cost_time + "分钟");

        TextView tvMessage = ViewHolder.get(convertView, R.id.tv_content);

        if (StringUtil.isEmpty(theme.text)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(theme.text);
            tvMessage.setVisibility(View.VISIBLE);
        }

        // Must be assigned before bindAttachments, which shows or hides this view.
        fromPcTips = ViewHolder.get(convertView, R.id.id_tv_zyq_hw_fromPC_tips);

        bindAttachments(convertView, theme);

        bindActions(convertView, groupPosition, theme);

        ImageView iv_attach = ViewHolder.get(convertView, R.id.iv_hw_attach);
        // Hidden when nothing has happened on the work yet: no marking, excellent rating, like or
        // comment.
        if (hasNoInteractions(theme)) {
            iv_attach.setVisibility(View.GONE);
        } else {
            iv_attach.setVisibility(View.VISIBLE);
        }

        //评阅状态
        bindMarkStatus(convertView, theme);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they stay valid only while the themes list is not reordered.
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

}
