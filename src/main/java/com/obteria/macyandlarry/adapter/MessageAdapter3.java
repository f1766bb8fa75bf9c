/*
 * Draws the first-level message list, where each row is either a pinned section header or a
 * conversation summary; the choice comes from a parallel itemTypes list that must match the data
 * list position for position. bindView picks a layout by view type, then fills a conversation row
 * along one of three paths: system message types, each with its own title and avatar; one-to-one
 * chats resolved through friend lookups; and group chats resolved through group names.
 * Class-circle rows park their badge and content views on the attached list view so onTopicLoaded
 * can refresh them later, and the last topic is kept for redraws.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.business.FriendNameResolver;
import com.obteria.macyandlarry.business.MessageBadgeHelper;
import com.obteria.macyandlarry.business.callback.TopicListener;
import com.obteria.macyandlarry.business.sync.MessageFilter;
import com.obteria.macyandlarry.business.sync.MessageSender;
import com.obteria.macyandlarry.database.AppNewStateDao;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.SendMessageLogDao;
import com.obteria.macyandlarry.entity.ContentDetail;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageLatestZhuliuItem;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * 消息一级页列表，带分组标题
 */
public class MessageAdapter3 extends BaseListAdapter<Message> implements
        TopicListener, PinnedSectionListView.PinnedSectionListAdapter {
    private LayoutInflater inflater;
    /**
     * Message DAO handed to MessageBadgeHelper to work out each row's unread badge text.
     */
    private MessageDao userDao;
    private FriendDao friendDao;

    /**
     * Resolves friend names for outgoing one-to-one messages and for sender prefixes in group
     * previews.
     */
    private FriendNameResolver friendBusiness;
    private GroupDao groupDao;
    /**
     * Read once at construction; its role picks the leave avatar and, in bindView, the leave
     * titles and whether feedback rows are filled.
     */
    private User currentUser;
    private Context context;;
    private ImageLoader imageLoader;
    /**
     * Each options object below carries its own fallback drawable; bindView passes most of them
     * with a null URI, so the options object chosen decides the row's icon.
     */
    private DisplayImageOptions friendAvatarOptions; // 头像options
    private DisplayImageOptions placeholderOptions;
    private DisplayImageOptions groupAvatarOptions; // 头像options
    private DisplayImageOptions homeworkOptions; // 头像options
    private DisplayImageOptions messageCenterOptions; // 消息中心头像options
    private DisplayImageOptions noticeOptions; // 消息中心头像options
    private DisplayImageOptions teacherOptions; // 教师头像options
    private DisplayImageOptions scoreOptions; // 成绩头像options
    private DisplayImageOptions tongzhiOptions; // 通知头像
    private DisplayImageOptions recommendOptions; // 推荐头像
    private DisplayImageOptions bjqOptions; // 头像options
    private DisplayImageOptions schoolNoOptions; // 头像options
    private DisplayImageOptions leaveOptions; // 头像options
    private DisplayImageOptions feedbackOptions; // 头像options

    /**
     * Creates the DAOs, the name resolver and every avatar options object once, so bindView does
     * no per-row setup of them.
     */
    public MessageAdapter3(Context context, List<Message> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
        userDao = new MessageDao();
        friendDao = new FriendDao();
        friendBusiness = new FriendNameResolver();
        groupDao = new GroupDao();
        currentUser = ProcessUtil.getUser(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        friendAvatarOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_ltgr);
        groupAvatarOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_ltqz);
        homeworkOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.zuoye);
        messageCenterOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_xxzx);
        noticeOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_xxzx);
        teacherOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_xxzx);
        scoreOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_cjxx);
        tongzhiOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_tz2);
        recommendOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.ico_teacher_recommend);
        bjqOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_bjq);
        schoolNoOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_xxh);
        feedbackOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_cpfk);
        feedbackOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.hdxx_cpfk);
        // The leave avatar is fixed by role here, so the user must be available when the adapter
        // is built.
        leaveOptions = ImgOptionBuilder.getHeaderOptions(currentUser.isTeacher()?R.drawable.hdxx_pj:R.drawable.hdxx_qj);
    }

    /**
     * One holder type serves both layouts: header rows fill only sectionText and conversation rows
     * fill the rest, so the other fields stay null on header holders.
     */
    static class ViewHolder2 {
        ImageView avatarView;// 头像

        TextView sectionText;// 分组标题
        TextView titleText;// 朋友/兴趣组群名称
        TextView contentText;// 发送的内容
        TextView timeText;// 最近发送的时间

        ImageView bottomLine;// 底部的分割线

        TextView badgeText;// 消息数量
    }

    // 一条消息的预览信息
    private SpannableString buildPreview(Context context, Message message, String name) {
        // The preview is nickname + name + ':' + summary, where nickname is the group at-person
        // tip or a single space for one-to-one chats. Returns null if message is null or an
        // exception escapes before the span is made.
        String summary = "";
        SpannableString spannableString = null;
        if (message != null) {
            try {
                String msg = message.content;
                try {
                    // A non-empty detail title becomes the 好友推荐 line, else a non-empty subject is
                    // used; an empty detail list throws, is swallowed, and msg stays the raw
                    // content.
                    Message.Detail detail = message.parseDetailList().get(0);
                    if (detail != null) {
                        if (!StringUtil.getNotNullStr(detail.getTitle()).equals("")) {
                            msg = "好友推荐：" +detail.getTitle();
                        } else if (!StringUtil.getNotNullStr(detail.getSubject()).equals("")) {
                            msg = detail.getSubject();
                        }

                    }
                } catch (Exception e) {
                }
                // Only type 1 shows the text itself; types 2 to 4 show a bracketed tag, and any
                // other type leaves summary empty unless the message is a draft.
                if (1 == message.message_type) {
                    summary = msg;
                } else if (2 == message.message_type) {
                    summary = "[图片]";
                } else if (3 == message.message_type) {
                    summary = "[语音]";
                } else if (4 == message.message_type){
                    summary = "[多媒体]";
                }

                // Draft state 4 overrides the type-based summary and prefixes the text even for
                // picture or voice messages.
                if(4 == message.send_state){
                    summary = "[草稿]" + msg;
                }
                String nickname = "";
                if (message.getGroup_id() != null) {
                    nickname = new MessageSender().getAtPersonTip(message.group_id + "at_person");
                } else {
                    nickname = " ";
                }
                String allmsg = nickname + name + ":" + summary;
                spannableString = new SpannableString(allmsg);
                try {
                    if (4 == message.send_state) {
                        // Example: nickname ' ', name '我' and msg 'hi' give ' 我:[草稿]hi';
                        // head_length is 2, so 0 to 3 is scm_black_2, 3 to 7 covers the four
                        // characters of [草稿] in red, and 7 onward is scm_black_2 again.
                        int head_length = allmsg.indexOf(":");
                        ForegroundColorSpan fc0 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.scm_black_2)); // 染色
                        spannableString.setSpan(fc0, 0, head_length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan fc1 = new ForegroundColorSpan(Color.RED); // 染色
                        spannableString.setSpan(fc1, head_length + 1, head_length + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan fc2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.scm_black_2)); // 染色
                        spannableString.setSpan(fc2, head_length + 5, allmsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Non-drafts are coloured scm_black_2 throughout, then a red span is laid
                        // over the nickname part; for one-to-one chats that part is only the
                        // leading space.
                        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.scm_black_2)), 0, allmsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
        return spannableString;
    }

    // 读取JSON消息中的content字段
    private String readBjqMsg(String message) {
        // Returns the top-level content field of a JSON string, or an empty string when the text
        // is not JSON or lacks the key.
        String tempStr = "";
        try {
            JSONObject jsonobject = new JSONObject(message);
            if (jsonobject.has("content"))
                tempStr = jsonobject.getString("content");
        } catch (Exception e) {
        }
        return tempStr;
    }


    /**
     * 设置消息数量提示气泡
     *
     * @param num 数量
     */
    private void setBadgeVisible(int num, TextView textView) {
        // A positive count shows the badge with empty text, as a bare marker; the number itself is
        // not printed.
        if (num > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("");
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置小红点
     *
     * @param badgeText
     * @param message_type
     */
    private void setRedPoint(View badgeText, int message_type) {
        // Types 10016, 10 and 1008 get the red_point2 background and every other type gets
        // red_point1. This runs before the badge text is decided, so the background is set even
        // when the badge ends up hidden.
        if (message_type == 10016 || message_type == 10
                || message_type == 1008) {
            badgeText.setBackgroundResource(R.drawable.red_point2);
        } else {
            badgeText.setBackgroundResource(R.drawable.red_point1);
        }
    }

    /**
     * Set through setListView; without it class-circle rows cannot park their views and
     * onTopicLoaded returns at once.
     */
    private AbsListView listView;

    /**
     * Parks the class-circle row's badge and content views as tags on the list view, so the topic
     * callback can reach them without knowing the row position. A later class-circle bind
     * overwrites them.
     */
    private void setBjqTags(ViewHolder2 holder) {
        if (listView != null) {
            listView.setTag(R.id.tag_bjq_num, holder.badgeText);
            listView.setTag(R.id.tag_bjq_content, holder.contentText);
        }
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    @Override
    public void onTopicLoaded(Topic topic) {
        if (listView == null || topic == null) {
            return;
        }
        // The tags exist only after a class-circle row has been bound. When only the badge tag is
        // present it is hidden, and when neither is present nothing changes.
        TextView contentTextView = (TextView) listView.getTag(R.id.tag_bjq_content);
        TextView numTextView = (TextView) listView.getTag(R.id.tag_bjq_num);
        if (numTextView == null || contentTextView == null) {
            if (numTextView != null) {
                numTextView.setVisibility(View.GONE);
            }
        } else {
            bindTopic(topic, contentTextView, numTextView);
        }
    }

    // 班级圈
    private Topic currentTopic;
    /**
     * Entry i's type is 1 for a section header and otherwise marks a conversation row, as read by
     * getItemViewType.
     */
    private List<MessageLatestZhuliuItem> itemTypes;//判断是分组，还是列表项目

    public void setItemTypes(List<MessageLatestZhuliuItem> itemTypes) {
        this.itemTypes = itemTypes;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // Any failure while binding is printed, and the partly bound view is still returned, so
        // one bad message does not stop the list from drawing.
        try {
            Message msg = this.getItem(position);
            ViewHolder2 holder = null;
            // Layout and holder fields are chosen by view type at inflation; ListView recycles
            // views per type, so a recycled view here already matches this position's type.
            if (convertView == null) {
                holder = new ViewHolder2();
                if (getItemViewType(position) == 1) {
                    convertView = inflater.inflate(R.layout.pinned_section_layout, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.item_chatlist, parent, false);

                    holder.avatarView = (ImageView) convertView.findViewById(R.id.header);
                    holder.titleText = (TextView) convertView.findViewById(R.id.name);
                    holder.contentText = (TextView) convertView.findViewById(R.id.chat);
                    holder.timeText = (TextView) convertView.findViewById(R.id.time);
                    holder.badgeText = (TextView) convertView.findViewById(R.id.notice_pop);
                    holder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_bottom_line);
                }
                holder.sectionText = (TextView) convertView.findViewById(R.id.textViewSection);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            // Header rows stop here with the section text hidden; nothing else in the header
            // layout is bound.
            if (getItemViewType(position) == 1) {
                holder.sectionText.setVisibility(View.GONE);
                return convertView;
            }

            // Visibility is reset on every bind because recycled rows can carry state from another
            // message; for example, the school-account branch hides contentText when it has no
            // title.
            holder.sectionText.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.list_view_selector);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.avatarView.setVisibility(View.VISIBLE);
            //最后一个条目不显示分割线
            if (position == (list.size() - 1)) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            // 消息的角标
            try {
                // Badge background and text are set for every conversation row first; later
                // branches may still change the badge, as type 10 and class-circle rows do.
                setRedPoint(holder.badgeText, msg.message_type);
                MessageBadgeHelper helper = new MessageBadgeHelper();
                String badgeText = helper.getUnreadBadgeText(context, userDao, msg);
                // An empty string from the helper means nothing unread, so the bubble is hidden; a
                // thrown exception hides it as well.
                if (TextUtils.isEmpty(badgeText)) {
                    holder.badgeText.setVisibility(View.GONE);
                } else {
                    holder.badgeText.setVisibility(View.VISIBLE);
                    // 设置未读消息标签
                    holder.badgeText.setText(badgeText);
                }
            } catch (Exception e) {
                holder.badgeText.setVisibility(View.GONE);
                e.printStackTrace();
            }

            try {
                String name = "";//消息中有显示
                // MessageFilter decides from the type number, passed as text, whether this is a
                // system message. Each type listed below sets its own title, content and avatar
                // and returns early, and unlisted system types fall through to a row titled with
                // the sender name.
                if (MessageFilter
                        .isSystemMessage(msg.message_type + "")) {
                    // created_at is parsed and then formatted with the same pattern; the
                    // one-to-one and group branches below do the same.
                    holder.timeText.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(msg.created_at, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
                    // The sender name feeds the content prefix for types 5 and 11, the
                    // message-center content and the fallback title; it stays empty when the
                    // sender is not a known friend.
                    Friend friend2 = friendDao.getFriendByUserId(context, msg.sender_id);
                    if (friend2 != null) {

                        name = friend2.getRealName();
                    }
                    String content2 = readBjqMsg(msg.content);
                    // Types 5 and 11 show the raw content when the sender is unknown, and
                    // otherwise the sender name plus the JSON content field, which is empty when
                    // content is not JSON.
                    if (msg.message_type == 5) {
                        holder.titleText
                                .setText(MessageFilter
                                        .getTitleByType(5));
                        if (name.equals("")) {
                            holder.contentText
                                    .setText(StringUtil
                                            .getNotNullStr(msg.content));
                        } else {
                            holder.contentText.setText(name + ":" + content2);
                        }
                        // A null URI is passed, so the avatar comes from teacherOptions rather
                        // than from a download.
                        imageLoader.displayImage(null, holder.avatarView, teacherOptions);

                        return convertView;
                    } else if (msg.message_type == 11) {
                        holder.titleText.setText("教师推荐");
                        if (name.equals("")) {
                            holder.contentText
                                    .setText(StringUtil
                                            .getNotNullStr(msg.content));
                        } else {
                            holder.contentText.setText(name + ":" + content2);
                        }
                        imageLoader.displayImage(null, holder.avatarView, recommendOptions);

                        return convertView;
                    }// 归入消息中心的消息类型
                    else if (msg.message_type == 6
                            || msg.message_type == 12
                            || msg.message_type == 13
                            || msg.message_type == 7
                            || msg.message_type == 8
                            || msg.message_type == 18) {
                        // Message-center types unwrap up to two JSON layers before showing the
                        // text, and always return early after setting the content.
                        holder.titleText.setText("消息中心");
                        imageLoader.displayImage(null, holder.avatarView, messageCenterOptions);
                        String content3 = msg.content;
                        try {
                            // Example: {"json_text":"{\"content\":\"\",\"url\":\"f.doc\"}"} gives
                            // [附件], and {"content":"hi"} gives hi. If the nested object lacks
                            // content, the outer content is used instead, and a parse error keeps
                            // the raw string.
                            JSONObject json = new JSONObject(content3);
                            if (json.has("json_text")) {
                                String content4 = json.getString("json_text");
                                JSONObject json2 = new JSONObject(content4);
                                if (json2.has("content")) {
                                    content3 = json2.getString("content");
                                    if (content3.equals("")) {
                                        content3 = "";
                                        // A missing url key throws into the catch with content3
                                        // already set to empty, so the preview shows nothing.
                                        if (StringUtil.getNotNullStr(json2.getString("url")).trim().length() > 0)
                                            content3 = "[附件]";
                                    }
                                } else {
                                    content3 = json.getString("content");
                                }
                            } else if (json.has("content")) {
                                content3 = json.getString("content");
                                if (content3.equals("")) {
                                    content3 = "";
                                    if (StringUtil.getNotNullStr(json.getString("url")).trim().length() > 0)
                                        content3 = "[附件]";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // HTML is stripped after unwrapping, whichever path set content3.
                        content3 = StringUtil.filterHtml(content3);

                        if (!name.equals("")) {
                            holder.contentText.setText(name + ":" + content3);
                        } else {
                            holder.contentText.setText(content3);
                        }

                        return convertView;
                    } else if (msg.message_type == 10016) {
                        //班级圈消息
                        setBjqTags(holder);
                        // Class-circle rows park their views for onTopicLoaded before binding,
                        // then show the cached topic, or the tips_bjq text until a topic arrives.
                        holder.titleText.setText(R.string.banjiquan);
                        if (currentTopic == null) {

                            holder.contentText.setText(R.string.tips_bjq);
                        } else {
                            bindTopic(currentTopic, holder.contentText, holder.badgeText);
                        }
                        imageLoader.displayImage(null, holder.avatarView, bjqOptions);
                        return convertView;
                    } else if (msg.message_type == 17) {
                        //学校号消息
                        holder.titleText.setText(R.string.xuexiaohao);
                        SendMessageLogDao sendMessageLogDao = new SendMessageLogDao();
                        // An empty latest school title hides the content line; the reset near the
                        // top of bindView shows it again when the row is reused.
                        String content = sendMessageLogDao.getLatestTitleWithSchool(context);
                        if (content.equals("")) {
                            holder.contentText.setVisibility(View.GONE);
                        } else {
                            holder.contentText.setText(content);
                        }
                        imageLoader.displayImage(null, holder.avatarView, schoolNoOptions);
                        return convertView;
                    } else if (msg.message_type == MessageFilter.getScoreType()) {
                        // Score rows use the message content as their title and a fixed hint as
                        // their content.
                        holder.titleText.setText(msg.content);
                        holder.contentText.setText("点击查看最新成绩");
                        imageLoader.displayImage(null, holder.avatarView, scoreOptions);
                        return convertView;
                    } else if (msg.message_type == 10) {
                        holder.titleText.setText(msg.content);
                        holder.contentText.setText(R.string.tips_tongzhi);
                        // Type 10 replaces the helper's badge with a bare marker whenever
                        // AppNewStateDao reports new items for type 10, and hides it otherwise.
                        setBadgeVisible(new AppNewStateDao(context).getNewStateCount(10), holder.badgeText);
                        imageLoader.displayImage(null, holder.avatarView, tongzhiOptions);
                        return convertView;
                    } else if (msg.message_type == 20) {//测评报告的反馈
                        // For users who are not students, the row returns here without its title,
                        // content or avatar being set.
                        if (!currentUser.isStudent()) {//仅学生端显示
                            return convertView;
                        }
                        imageLoader.displayImage(null, holder.avatarView, feedbackOptions);
                        holder.titleText.setText("测评反馈");
                        ContentDetail contentDetail = msg.getContentDetail();
                        // The parsed content detail is preferred; without it the raw content is
                        // shown.
                        if (contentDetail != null)
                            holder.contentText.setText(contentDetail.content);
                        else
                            holder.contentText.setText(msg.content);
                        return convertView;
                    } else if (msg.message_type == 19) {//请假
                        imageLoader.displayImage(null, holder.avatarView, leaveOptions);
                        // Teachers and other users get different title and hint texts; the avatar
                        // was already chosen by role in the constructor.
                        if (currentUser.isTeacher()) {
                            holder.titleText.setText("批假");
                            holder.contentText.setText("点击查看最新批假信息");
                        } else {
                            holder.titleText.setText("请假");
                            holder.contentText.setText("点击查看请假信息");
                        }
                        return convertView;
                    }
                    // Unlisted system types use the sender name as the title, with the friend
                    // avatar options.
                    holder.titleText.setText(name);
                    imageLoader.displayImage(null, holder.avatarView, friendAvatarOptions);

                    return convertView;
                }
                // A group id that parses to zero or less marks a one-to-one chat; a positive one
                // marks a group chat.
                if (StringUtil.parseInt(msg.group_id) <= 0) {// 朋友聊天
                    if (msg == null) {
                        return convertView;
                    }

                    //聊天时间
                    holder.timeText.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(msg.created_at, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
                    // is_come 0 marks an outgoing message, so the partner is the receiver and the
                    // preview is prefixed with 我. 1 marks an incoming message whose partner is the
                    // sender, with no name prefix. Any other value, null included, binds only the
                    // time.
                    if (msg.is_come != null && msg.is_come == 0) {
                        // 自己发出的消息
                        Friend friend = friendBusiness.findFriend(context, msg.receiver_id);

                        if (friend != null) {
                            name = friend.getRealName();
                        } else {
                            name = "消息";
                        }
                        String url;
                        if (friend != null && !TextUtils.isEmpty(friend.getHeader_image_url())) {
                            // Outgoing rows join the base URL and the header path through
                            // UriUtils.concatMapUrl, while incoming rows below concatenate the two
                            // strings; an empty URL leaves the avatar to friendAvatarOptions.
                            url = UriUtils.concatMapUrl(Init
                                    .getInstance().getDownLoadBaseUrl(), friend.getHeader_image_url());

                        } else {
                            url = "";
                        }
                        imageLoader.displayImage(url,
                                holder.avatarView, friendAvatarOptions);
                        holder.titleText.setText(name);
                        holder.contentText.setText(buildPreview(
                                convertView.getContext(), msg, "我"));
                    } else if (msg.is_come != null && msg.is_come == 1) {
                        // 对方发过来的消息

                        Friend friend = friendDao.getFriendByUserId(context,
                                msg.sender_id);

                        String icon = "";
                        if (friend != null) {

                            name = friend.getRealName();
                            if (friend.getType().equals(
                                    Init.getInstance().getRoleTeacher())) {
                                // 教师身份暂无特殊处理
                            }
                        } else {
                            name = "消息";
                        }

                        if (friend != null && !TextUtils.isEmpty(friend.getHeader_image_url())) {
                            icon = Init.getInstance().getDownLoadBaseUrl() + friend.getHeader_image_url();

                        }
                        imageLoader.displayImage(icon,
                                holder.avatarView, friendAvatarOptions);


                        holder.titleText.setText(name);
                        holder.contentText.setText(buildPreview(
                                convertView.getContext(), msg, ""));
                    }
                } else {// 兴趣组群聊天
                    if (msg == null) {
                        return convertView;
                    }
                    holder.timeText.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(msg.created_at, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
                    // 群聊天内容中，发送的人的名字（自己的名字为“我”）
                    String senderName = "";// 内容中显示的名字前缀
                    // The group title comes from the local group table and falls back to 消息 when
                    // the group is unknown.
                    String realname = groupDao.getGroupNameById(context, msg.group_id);// 标题中显示的名字
                    if (realname == null) {
                        holder.titleText.setText("消息");
                    } else {
                        holder.titleText.setText(realname);
                    }

                    imageLoader.displayImage(null,
                            holder.avatarView, groupAvatarOptions);


                    // The sender name prefixes the preview unless is_come is 0, where 我 is used; a
                    // null is_come counts as incoming here.
                    senderName = friendBusiness.getRealNameOrEmpty(context, msg.sender_id);
                    if (msg.is_come == null || !msg.is_come.equals(0)) {
                        holder.contentText.setText(buildPreview(
                                convertView.getContext(), msg, senderName));
                    } else {
                        holder.contentText.setText(buildPreview(
                                convertView.getContext(), msg, "我"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Shows 'truename:content' and shows a bare badge marker only when the topic's isnet flag is
     * set, then caches the topic for later binds of the class-circle row.
     */
    private void bindTopic(Topic topic, TextView textView, TextView numTextView) {
        textView.setText(formatTopic(topic));
        if (topic.isnet) {
            numTextView.setVisibility(View.VISIBLE);
            numTextView.setText("");
        } else {
            numTextView.setVisibility(View.GONE);
        }
        currentTopic = topic;
    }

    /**
     * Wraps the whole text in a single red span.
     */
    private SpannableString buildRedText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @NonNull
    private String formatTopic(Topic topic) {
        // HTML is stripped from the topic content but not from the name.
        return topic.truename + ":" + StringUtil.filterHtml(topic.content);
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, 0 for conversation rows and 1 for section headers; ListView keeps a
        // separate recycle pool for each.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // A null itemTypes or an index past its end is logged with both list sizes and treated
            // as a conversation row, type 0.
            return itemTypes.get(position).type;
        } catch (Exception e) {
            LogUtil.e("position" + position);
            LogUtil.e("group size=" + list.size());
            LogUtil.e("itemTypeList size=" + (itemTypes == null ? 0 : itemTypes.size()));
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {

        // Only section headers stick to the top while scrolling.
        return viewType == 1;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
}
