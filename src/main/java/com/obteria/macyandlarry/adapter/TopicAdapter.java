/*
 * Binds a list of Topic posts to an ExpandableListView, with each post as a group and its
 * getTotalComment entries as that group's children. getGroupView fills the post row: an avatar
 * looked up through FriendDao, the content as HTML with rewritten links or as full-width plain
 * text, and attachments split four ways into two grids, a video preview and a web-page card. It
 * also sets the time and the delete, like and comment controls, whose clicks go to
 * TopicDeleteListener and TopicActionCallback. notifyDataSetChanged, also run by setTopics,
 * expands every group and consumes group clicks, so comments stay open. All audio attachments
 * share one AudioPlayUtil, which stopAudio halts.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.activity.messages.VideoPreviewActivity;
import com.obteria.macyandlarry.adapter.callback.TopicActionCallback;
import com.obteria.macyandlarry.adapter.callback.TopicDeleteListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.ClickUtil;
import com.obteria.macyandlarry.util.DateUtil;
import com.obteria.macyandlarry.util.FuJianUtil;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.obteria.macyandlarry.widget.ContentSpan;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.util.ViewHolder;
import com.valrivel.register.manager.DomainManager;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Topic> topics;
    private ExpandableListView groupListView;
    private DisplayImageOptions headerOptions;
    private ImageLoader imageLoader;
    private String photoUrlPrefix;
    /**
     * Replaceable through setDeleteListener; the delete click checks it for null when tapped, so
     * it may be cleared at any time.
     */
    private TopicDeleteListener deleteListener;
    /**
     * Login name of the current user, compared with each topic's username to decide whether the
     * delete control is shown.
     */
    private String registerName;
    /**
     * Domain root with a trailing slash, prepended to an audio attachment's source to form the
     * address that is played.
     */
    private String baseUrl;
    /**
     * One player shared by every audio cell in the list, so a new tap goes through the same
     * instance that stopAudio halts.
     */
    private AudioPlayUtil audioPlayer;
    private final FriendDao avatarStore;
    private TopicActionCallback callback;
    /**
     * Read once in the constructor and used to choose how topic content is rendered in
     * getGroupView.
     */
    boolean hrefEnabled = false;
    public TopicAdapter(Context context, ExpandableListView elv,
                        List<Topic> topics, TopicActionCallback callback, TopicDeleteListener deleteListener) {
        this.context = context;
        this.topics = topics;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.lxr_head);
        User user = ProcessUtil.getUser(context);
        // photoUrlPrefix and baseUrl are both built from the logged-in user's domain, so a user
        // must be available when the adapter is created.
        this.photoUrlPrefix = user.getDomain().getHdxx_url() + "/comments.photo?img=";
        this.baseUrl = ProcessUtil.getUser(context).getDomain().getHdxx_url() + "/";
        this.callback = callback;
        this.registerName = user.getRegisterName();
        this.deleteListener = deleteListener;
        // Kept so notifyDataSetChanged can expand groups and set the group click listener on the
        // same list this adapter feeds.
        this.groupListView = elv;
        this.avatarStore = new FriendDao();
        this.audioPlayer = new AudioPlayUtil(context);
        // Boolean.valueOf returns true only for the text "true", ignoring case; any other resource
        // value turns link handling off.
        hrefEnabled = Boolean.valueOf(context.getString(R.string.bjq_href_function_enable));
    }

    private void openAttachments(AttachListAdapter adapter, int pos) {
        // Opens the image viewer at the tapped position over the adapter's full list, so the user
        // can page through the other items in the same grid.
        FileOpenUtils.openImageViewer(this.context, 0, adapter.getList(), pos);
    }

    private void setLinkedText(final String text, TextView tvContent) {
        // Parses the content as HTML so anchor tags become URLSpans, which are then swapped one by
        // one for spans that open the in-app web page.
        Spanned spanned = Html.fromHtml(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        int textLength = spanned.length();
        // The spans are collected before the loop, so adding and removing spans inside it does not
        // change what is iterated.
        URLSpan[] spans = ssb.getSpans(0, textLength, URLSpan.class);
        for (URLSpan urlSpan : spans) {
            int begin = ssb.getSpanStart(urlSpan);
            int end = ssb.getSpanEnd(urlSpan);
            int flags = ssb.getSpanFlags(urlSpan);
            final String url = urlSpan.getURL();
            if (url != null) {
                // On click, the current user and domain are read again, and the tap is ignored if
                // either is missing.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        User user = ProcessUtil.getUser(context);
                        if (user == null) return;
                        Domain domain = DomainManager.getInstance().getDomain(context);
                        if (domain == null) return;
                        String username = user.getRegisterName();
                        // The user type defaults to 3, and becomes 0 for a parent, 2 for a teacher
                        // or 4 for a student; the checks run in that order, so the first role that
                        // matches wins.
                        String usertype = "3";
                        if (user.isParent()) {
                            usertype = "0";
                        } else if (user.isTeacher()) {
                            usertype = "2";
                        } else if (user.isStudent()) {
                            usertype = "4";
                        }
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        StringBuilder sb = new StringBuilder();
                        // The user parameters are added with "&" when the link already has a query
                        // and with "?" otherwise; for example "page.html?id=1" becomes
                        // "page.html?id=1&username=NAME&usertype=2&localAreaCode=CODE" for a
                        // teacher.
                        if (url.contains("?")) {
                            sb.append(url).append("&username=");
                        } else {
                            sb.append(url).append("?").append("username=");
                        }
                        sb.append(username).append("&usertype=").append(usertype).append("&localAreaCode=").append(domain.getAreaCode());
                        intent.setClass(context, UXinPublicWebActivity.class);
                        bundle.putString("url", sb.toString());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                };
                //设置可点击的链接
                ssb.setSpan(clickableSpan, begin, end, flags);
                //删除原有的链接
                ssb.removeSpan(urlSpan);
            }
        }
        tvContent.setText(ssb);
        tvContent.setLinksClickable(true);
        // A link tap does not reach a ClickableSpan unless the TextView has LinkMovementMethod.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindVideo(final List<TopicAttach> videoList, RelativeLayout rlVideoContainer, ImageView ivFirstFrame) {
        // Only the first video is shown. The container is hidden when there is no video or when
        // that video has no thumbnail, so a video without a thumb is never previewed.
        if (videoList != null && videoList.size() > 0) {
            final TopicAttach video = videoList.get(0);
            if (TextUtils.isEmpty(video.thumb)) {
                rlVideoContainer.setVisibility(View.GONE);
            } else {
                rlVideoContainer.setVisibility(View.VISIBLE);
                // The thumbnail and file paths are relative and get the download base prepended;
                // web-page thumbs below are used as they are.
                final String thumbUrl = Init.getInstance().getDownLoadBaseUrl() + video.thumb;
                final String fileUrl = Init.getInstance().getDownLoadBaseUrl() + video.fileurl;
                imageLoader.displayImage(thumbUrl, ivFirstFrame, headerOptions);
                rlVideoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated taps on the same view are filtered out, so a quick double tap
                        // does not open two previews.
                        if (!ClickUtil.isRepeatClick(v)) {
                            VideoPreviewActivity.startPreview(context, thumbUrl, fileUrl, v);
                        }
                    }
                });
            }
        } else {
            rlVideoContainer.setVisibility(View.GONE);
        }
    }

    private void bindWebPage(List<TopicAttach> wpList, RelativeLayout container, ImageView ivWebPage, TextView tvTitle) {

        // As with video, only the first web-page attachment is shown, and an empty filename hides
        // the whole card because the filename is its title.
        if (wpList != null && wpList.size() > 0) {
            final TopicAttach tattach = wpList.get(0);
            if (TextUtils.isEmpty(tattach.filename)) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(tattach.thumb)) {
                    imageLoader.displayImage(tattach.thumb, ivWebPage, headerOptions);
                } else {
                    // With no thumbnail the image falls back to a generic link icon; because it is
                    // set explicitly, a recycled row never keeps an earlier page's image.
                    ivWebPage.setImageResource(R.drawable.link_ico);
                }
                tvTitle.setText(tattach.filename);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UXinPublicWebActivity.class);
                        intent.putExtra("url", tattach.fileurl);
                        // Passes the target address unchanged, without the user parameters that
                        // setLinkedText adds to links inside the content.
                        intent.putExtra("webTitle", true);
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private void bindAttachGrid(List<TopicAttach> attachList, FixedGridView fcGrid) {

        // Used for both the voice/document grid and the image grid. A null or empty list hides the
        // grid, and each bind builds a fresh AttachListAdapter for the recycled view.
        if (attachList != null && attachList.size() > 0) {
            fcGrid.setVisibility(View.VISIBLE);
            fcGrid.setSelector(new ColorDrawable(
                    Color.TRANSPARENT));
            final AttachListAdapter adapter = new AttachListAdapter(
                    context, attachList);
            fcGrid.setAdapter(adapter);
            fcGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped item is read back from the grid's adapter, so handling depends on
                    // its type and not on which of the two grids it is in.
                    TopicAttach attach = (TopicAttach) parent.getItemAtPosition(position);
                    if (FuJianUtil.isDoc(attach)) {
                        // Documents get a local name made unique with up to the last four
                        // characters of the id. For example, "report.pdf" with id "1234567"
                        // becomes "report4567.pdf", and "readme" becomes "4567readme". With no
                        // filename, the name is id plus "." plus filetype.
                        String originFileName = attach.filename, rename = null;
                        if (originFileName == null) {
                            rename = attach.id + "." + attach.filetype;
                        } else {
                            String flag = attach.id;
                            if (flag.length() > 4) {
                                // An id of four characters or fewer is used whole.
                                flag = flag.substring(flag.length() - 4);//取id最后4位
                            }
                            //文件名后最后一个“.”前插入 flag串
                            if (originFileName.contains(".")) {
                                rename = originFileName.substring(0, originFileName.lastIndexOf("."))
                                        + flag + originFileName.substring(originFileName.lastIndexOf("."));
                            } else {
                                rename = flag + originFileName;
                            }
                        }
                        FileOpenUtils.openWithWifiCheck(context, attach.fileurl, rename);
                    } else if (FuJianUtil.isAudio(attach)) {
                        // Looks up the animation button inside the tapped cell, so the playing
                        // state shows on the item the user touched.
                        ImageButton btnAni = (ImageButton) view
                                .findViewById(R.id.ib_voice_anim);
                        audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
                        audioPlayer.playMusic(baseUrl + attach.getSource(), btnAni);
                    } else {
                        // Anything that is neither a document nor audio is treated as an image and
                        // opened in the viewer at its position.
                        openAttachments(adapter, position);
                    }
                }
            });
        } else {
            fcGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Returns four lists in a fixed order: audio followed by documents, then images and other
     * files, then videos, then web pages. getGroupView reads them by index 0 to 3.
     */
    private List<List<TopicAttach>> splitAttachments(List<TopicAttach> attachList) {
        List<List<TopicAttach>> attachments = new ArrayList<List<TopicAttach>>();
        try {
            List<TopicAttach> goodAttach = new ArrayList<>(); // 语音
            List<TopicAttach> fixedGridAttach = new ArrayList<TopicAttach>(); // 附件
            List<TopicAttach> normalAttach = new ArrayList<TopicAttach>();// 图片
            List<TopicAttach> videoAttach = new ArrayList<TopicAttach>();//视频
            List<TopicAttach> webPageAttach = new ArrayList<TopicAttach>();//webPage
            // Checks run in order, so an attachment that matches more than one test goes only to
            // the first bucket it matches; anything unmatched ends up with the images.
            for (TopicAttach attach : attachList) {
                if (FuJianUtil.isAudio(attach)) {
                    goodAttach.add(attach);
                } else if (FuJianUtil.isDoc(attach)) {
                    fixedGridAttach.add(attach);
                } else if (FuJianUtil.isVideo(attach)) {
                    videoAttach.add(attach); //视频
                } else if (".href".equals(attach.filetype)) {
                    webPageAttach.add(attach); //webpage
                } else {
                    normalAttach.add(attach);
                }
            }
            // 语音在前，附件在后
            goodAttach.addAll(fixedGridAttach);
            attachments.add(goodAttach);
            attachments.add(normalAttach);
            attachments.add(videoAttach);//添加视频到集合

            attachments.add(webPageAttach); //add webpage

        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachments;
    }

    /**
     * Turns ASCII into full-width forms: a space (32) becomes the ideographic space 12288, and
     * each printable character from 33 to 126 is shifted by 65248. For example, 'A' (65) becomes
     * 65313, the full-width A; all other characters stay unchanged.
     */
    public String toFullWidth(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == 32) {
                chars[i] = (char) 12288;
                continue;
            }
            if (chars[i] > 32 && chars[i] < 127) chars[i] += 65248;
        }
        return new String(chars);
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setDeleteListener(TopicDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setTopics(List<Topic> topics) {
        // Replaces the list reference and refreshes at once, which also re-expands every group
        // through the override below.
        this.topics = topics;
        notifyDataSetChanged();
    }

    public void stopAudio() {
        // Lets the owner halt any playback started by an audio attachment tap.
        if (audioPlayer != null) {
            audioPlayer.stopMusic();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Topic topic = (Topic) getGroup(groupPosition);
        // Comments come from the topic's getTotalComment list, the same list that getChildrenCount
        // sizes.
        return topic.getTotalComment().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is just its position within the group, as with group ids.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_comment, null);
        View viewLine = ViewHolder.get(convertView, R.id.view_line);
        // The divider is shown only above the first comment of each group, which separates the
        // comment block from the post.
        viewLine.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
        final TopicComment comment = (TopicComment) getChild(groupPosition, childPosition);
        TextView tvComment = ViewHolder.get(convertView, R.id.tv_comment);
        // The comment renders itself into the TextView, so the adapter only supplies the view.
        comment.buildComment(context, tvComment);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Topic topic = (Topic) getGroup(groupPosition);
        return topic.getTotalComment().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return topics.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null topic list counts as empty, so the list can be built before any data arrives.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_bjq, null);
        final View root = convertView;
        final Topic topic = (Topic) getGroup(groupPosition);
        // 初始化控件
        final TextView tvContent = ViewHolder.get(root, R.id.tv_content);
        ImageButton btnFloat = ViewHolder.get(root, R.id.btn_float);//全文按钮
        ImageView ivHeader = ViewHolder.get(root, R.id.iv_header);
        TextView tvSender = ViewHolder.get(root, R.id.tv_sender);
        FixedGridView gvVoice = ViewHolder.get(root, R.id.gv_catlist_voice);
        FixedGridView gvFGV = ViewHolder.get(root, R.id.gv_catlist);
        RelativeLayout rlVideoContainer = ViewHolder.get(root, R.id.rl_small_video);//视频
        ImageView ivFirstFrame = ViewHolder.get(root, R.id.iv_video_first_frame);

        RelativeLayout rlWebPageContainer = ViewHolder.get(root, R.id.rl_webPage_container);//webpage
        ImageView ivWebPage = ViewHolder.get(root, R.id.iv_webPage_img);
        TextView tvWebPageTitle = ViewHolder.get(root, R.id.tv_webPage_title);

        TextView tvCreateTime = ViewHolder.get(root, R.id.tv_createtime);
        TextView tvLikeArry = ViewHolder.get(root, R.id.tv_like);
        TextView tvCannel = ViewHolder.get(root, R.id.tv_del);
        View viewLine = ViewHolder.get(root, R.id.view_line);

        ImageButton ibLike = ViewHolder.get(root, R.id.dianzanpic);
        ImageButton ibComment = ViewHolder.get(root, R.id.pinglunpic);

        TextView tvLikeCount = ViewHolder.get(root, R.id.dianzantip);
        TextView tvCommentCount = ViewHolder.get(root, R.id.pingluntip);

        // The avatar is looked up by the sender's real name, not by login. When no path is stored
        // the URL stays null and the image loader handles it with the header options.
        String iconRelativePath = avatarStore.getHeaderImageByRealName(topic.truename);
        String url = null;
        if (!TextUtils.isEmpty(iconRelativePath)) {
            url = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), iconRelativePath);
        }
        imageLoader.displayImage(url, ivHeader, headerOptions);

        tvSender.setText(topic.truename);

        if (!TextUtils.isEmpty(topic.content)) {
            // With links enabled the HTML is kept as clickable spans. Otherwise tabs are stripped,
            // the HTML is flattened to plain text, and the text is shown in full-width characters.
            if (hrefEnabled) {
                tvContent.setVisibility(View.VISIBLE);
                setLinkedText(topic.content, tvContent);
            } else {
                String content = topic.content.replaceAll("\t", "");
                tvContent.setVisibility(View.VISIBLE);
                Spanned spanned = Html.fromHtml(content);
                tvContent.setClickable(false);
                SpannableString spannableString = new SpannableString(spanned);
                spannableString.setSpan(new ContentSpan(topic.content), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(toFullWidth(spannableString.toString()));
            }
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // Runs on every bind, since recycled rows must be reset for the current topic's
        // attachments; each bind call below also hides its view when its list is empty.
        List<List<TopicAttach>> attachments = splitAttachments(topic.cattList);
        List<TopicAttach> voiceAttach = attachments.get(0); // 语音
        List<TopicAttach> attachList = attachments.get(1);//图片
        List<TopicAttach> videoList = attachments.get(2);//视频
        List<TopicAttach> wpAttachList = attachments.get(3);//webpage
        bindAttachGrid(voiceAttach, gvVoice);
        bindAttachGrid(attachList, gvFGV);
        bindVideo(videoList, rlVideoContainer, ivFirstFrame);
        bindWebPage(wpAttachList, rlWebPageContainer, ivWebPage, tvWebPageTitle);

        // Converts the stored compact timestamp (year through seconds, with no separators) into a
        // readable date with hours and minutes.
        tvCreateTime.setText(DateUtil.dateConvert(topic.createtime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));


        // Only the author's own posts get a visible delete control; for other posts it is hidden,
        // so a listener left on a recycled row cannot be reached.
        if (registerName.equals(topic.username)) {//删除说说,只能删自己的
            tvCannel.setVisibility(View.VISIBLE);
            tvCannel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        // The group position is passed with the topic so the listener can find the
                        // entry it should remove.
                        deleteListener.onDelete(topic, groupPosition);
                    }
                }
            });
        } else {
            tvCannel.setVisibility(View.GONE);
        }
        ibLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 点赞
                callback.onLikeClick(root, topic, true);
            }
        });
        // The like count and reply count are shown through getNotNullStr, which stands in for a
        // missing value.
        tvLikeCount.setText(StringUtil.getNotNullStr(topic.likenum));
        ibComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 评论
                callback.onCommentClick(root, view, topic, groupPosition);
            }
        });
        tvCommentCount.setText(StringUtil.getNotNullStr(topic.replynum));

        // The row listing the users who liked the post is shown only when the like list has
        // entries.
        if (topic.plList != null && topic.plList.size() > 0) {
            tvLikeArry.setVisibility(View.VISIBLE);
            topic.setLikeUsers(context, tvLikeArry);
        } else {
            tvLikeArry.setVisibility(View.GONE);
        }
        // The top divider is hidden for the first post and shown above every later one.
        if (groupPosition == 0) {
            viewLine.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
        }
        return root;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are plain positions, which this adapter reports as stable.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every group is expanded after each data change, so comments are always shown under their
        // post.
        for (int i = 0; i < getGroupCount(); i++) {
            groupListView.expandGroup(i);
        }

        groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition,
                                        final long id) {
                // Returning true consumes the click, so a tap on a post never collapses its
                // comments.
                return true; // 这样设置之后，界面中group方法不可折叠
            }
        });
    }

}
