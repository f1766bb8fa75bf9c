/*
 * Shows class notice themes and their comments in an expandable list, each theme a group and each
 * comment a child row, backed by the items list of one CircleListWapper. Two presenters share a
 * NoticeThemeRepository built for the extra's message type (10 when missing).
 * MessageThemePresenter loads and pages themes, adds and deletes comments and marks themes read.
 * ThemePresenter handles likes, excellent marks and forwarding from the long-press menu. Both
 * report back through view callbacks, most of which call refreshList to redraw and re-expand every
 * group.
 */
package com.obteria.macyandlarry.activity.notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.BigImageActivity;
import com.obteria.macyandlarry.activity.GroupTreeActivity;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.ThemeExpandableAdapter;
import com.obteria.macyandlarry.adapter.callback.ThemeActionListener;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.business.theme.NoticeThemeRepository;
import com.obteria.macyandlarry.business.theme.ThemePresenter;
import com.obteria.macyandlarry.business.theme.ThemeView;
import com.obteria.macyandlarry.business.theme.presenter.MessageThemePresenter;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.theme.NoticeThemeApi;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 班级通知(主题, message_type 10; 8 亦可): ThemeExpandableAdapter 画主题和评论。列表、评论、已阅由
 * MessageThemePresenter, 点赞、精华、转发由 ThemePresenter(长按主题); 老师可提醒未读
 */
public class NoticeThemeActivity extends BaseActivity implements ThemeView,
        com.obteria.macyandlarry.business.theme.presenter.ThemeView, ThemeActionListener {

    /**
     * Request code that onActivityResult matches against to recognise the forward picker's result.
     */
    private static final int REQUEST_FORWARD = 1;
    /**
     * The adapter draws wapper.items directly, and the wapper is passed to the presenter's load
     * calls, so loaded themes appear after a redraw.
     */
    private final CircleListWapper<MessageTheme> wapper = new CircleListWapper<MessageTheme>();
    private MessageThemePresenter listPresenter;
    private ThemePresenter themePresenter;
    private CommentExpandableListView listView;
    private ThemeExpandableAdapter adapter;
    private View commentBar;
    private EditText commentEdit;
    /**
     * The theme, and the optional comment, that the open comment bar targets; showCommentBar sets
     * them and sendComment reads them.
     */
    private MessageTheme commentTheme;
    private ThemeComment replyTo;
    /**
     * The theme chosen for forwarding, kept across the round trip to the contact picker.
     */
    private MessageTheme forwardTheme;
    private AudioPlayUtil audioPlayer;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_theme);
        user = ProcessUtil.getUser(this);
        initTitleBar(getIntent().getStringExtra("title"));
        NoticeThemeRepository repository = new NoticeThemeRepository(this, getIntent().getIntExtra("message_type", 10));
        listPresenter = new MessageThemePresenter(repository, this);
        themePresenter = new ThemePresenter(repository, this);
        audioPlayer = new AudioPlayUtil(this);
        listView = (CommentExpandableListView) findViewById(R.id.lv_notice_theme);
        adapter = new ThemeExpandableAdapter(this, listView, wapper.items);
        adapter.setThemeListener(this);
        listView.setAdapter(adapter);
        // Pulling is allowed only from the end, which loads the next page; the first page comes
        // from reloadThemes at the end of onCreate.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                listPresenter.loadMoreThemes(false, wapper);
            }
        });
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the flat row position into a packed position. Only group rows, which
                // are themes, open the menu; child rows return false so the long press is not
                // consumed.
                long packed = listView.getRefreshableView().getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    return false;
                }
                showThemeActions(adapter.getTheme(ExpandableListView.getPackedPositionGroup(packed)));
                return true;
            }
        });
        commentBar = findViewById(R.id.ll_notice_comment);
        commentEdit = (EditText) findViewById(R.id.et_notice_comment);
        findViewById(R.id.btn_notice_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        listPresenter.reloadThemes(true, wapper);
    }

    /** 长按主题: 点赞或取消, 老师可设精华, 转发给联系人 */
    private void showThemeActions(final MessageTheme theme) {
        final ThemeLike myLike = findMyLike(theme);
        final boolean teacher = user.isTeacher();
        // Teachers get three items (like, excellent, forward) and everyone else two (like,
        // forward), so the same index can mean different actions; the click handler below depends
        // on this layout.
        String[] actions = teacher
                ? new String[]{myLike == null ? getString(R.string.notice_like) : "取消赞", theme.is_excellent == 1 ? "取消精华" : getString(R.string.notice_excellent), getString(R.string.notice_forward)}
                : new String[]{myLike == null ? getString(R.string.notice_like) : "取消赞", getString(R.string.notice_forward)};
        new AlertDialog.Builder(this).setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 always likes or unlikes, and index 1 toggles excellent only for
                // teachers. Every other index forwards, so a non-teacher tapping index 1 forwards.
                if (which == 0) {
                    if (myLike == null) {
                        // A new like carries only the theme id and the current user's id.
                        ThemeLike like = new ThemeLike();
                        like.theme_id = theme.id;
                        like.user_id = user.getUserId();
                        themePresenter.addLike(theme, like);
                    } else {
                        themePresenter.removeLike(theme, myLike);
                    }
                } else if (teacher && which == 1) {
                    if (theme.is_excellent == 1) {
                        themePresenter.unmarkExcellent(theme);
                    } else {
                        themePresenter.markExcellent(theme);
                    }
                } else {
                    forwardTheme = theme;
                    startActivityForResult(new Intent(NoticeThemeActivity.this, GroupTreeActivity.class)
                            .putExtra("message_type", theme.message_type), REQUEST_FORWARD);
                }
            }
        }).show();
    }

    private ThemeLike findMyLike(MessageTheme theme) {
        // Matches on the current user's id and returns that user's first like. It returns null
        // when the list is null or holds no like from this user.
        if (theme.likeList != null) {
            for (ThemeLike like : theme.likeList) {
                if (user.getUserId().equals(like.user_id)) {
                    return like;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the picker returned OK and a theme was stored. The selected recipients
        // come from "select_info" in the application data map.
        if (requestCode == REQUEST_FORWARD && resultCode == RESULT_OK && forwardTheme != null) {
            SelectInfo info = (SelectInfo) ((UxinApplication) getApplication()).getDataMap().get("select_info");
            themePresenter.forwardTheme(forwardTheme, info.buildUserIds());
        }
    }

    private void showCommentBar(MessageTheme theme, ThemeComment reply) {
        commentTheme = theme;
        replyTo = reply;
        commentEdit.setText("");
        // When replying to a comment, the hint names the person being answered.
        commentEdit.setHint(reply == null ? getString(R.string.notice_comment_hint) : "回复" + reply.true_name);
        commentBar.setVisibility(View.VISIBLE);
        FileOpenUtils.showSoftInput2(this, commentEdit);
    }

    private void sendComment() {
        String content = commentEdit.getText().toString().trim();
        // Empty text or no target theme sends nothing and leaves the bar open.
        if (TextUtils.isEmpty(content) || commentTheme == null) {
            return;
        }
        ThemeComment comment = new ThemeComment();
        comment.content = content;
        comment.theme_id = commentTheme.id;
        comment.user_id = user.getUserId();
        comment.true_name = user.getRealName();
        comment.message_type = commentTheme.message_type;
        if (replyTo != null) {
            // 回复总挂在最初那条评论下
            comment.relation_id = TextUtils.isEmpty(replyTo.relation_id) ? replyTo.comment_id : replyTo.relation_id;
            comment.relation_user_id = replyTo.user_id;
            comment.reply_true_name = replyTo.true_name;
        }
        // The keyboard and bar close before the request is made, so they are gone whether or not
        // the add succeeds.
        FileOpenUtils.hideSoftInput(this, commentEdit);
        commentBar.setVisibility(View.GONE);
        listPresenter.addComment(commentTheme, comment);
    }

    // ---- ThemeActionListener ----

    @Override
    public void onReplyClick(View parent, int groupPosition, MessageTheme theme) {
        showCommentBar(theme, null);
    }

    @Override
    public void onCommentClick(View childView, int groupPosition, int childPosition) {
        final MessageTheme theme = adapter.getTheme(groupPosition);
        final ThemeComment comment = adapter.getComment(groupPosition, childPosition);
        // Tapping your own comment offers to delete it; tapping anyone else's opens a reply to it.
        if (user.getUserId().equals(comment.user_id)) {
            showConfirmDialog(R.string.tip, getString(R.string.notice_delete_comment), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listPresenter.deleteComment(theme, comment);
                }
            });
        } else {
            showCommentBar(theme, comment);
        }
    }

    @Override
    public void onRemind(final MessageTheme theme) {
        // The remind call for this theme's id runs on the io scheduler, and its result is toasted
        // on the main thread. A false result and an exception both show the failure text.
        Observable.fromCallable(() -> NoticeThemeApi.remind(theme.id))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> showToast(ok ? "已提醒" : "提醒失败"), e -> showToast("提醒失败"));
    }

    @Override
    public void onMarkRead(MessageTheme theme) {
        listPresenter.markThemeRead(theme);
    }

    @Override
    public void onAttachClick(View contentView, View parentView, Integer position, Object itemData) {
        AttachDescription attach = (AttachDescription) itemData;
        // Attachments of type "1002" go to the audio player, with the voice animation on the row's
        // ib_voice_anim button; every other type opens as a large image.
        if ("1002".equals(attach.type)) {
            audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
            audioPlayer.playMusic(UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), attach.source_url),
                    (ImageButton) parentView.findViewById(R.id.ib_voice_anim));
        } else {
            Message message = new Message();
            message.source_image_url = attach.getSourseImgUrl();
            startActivity(new Intent(this, BigImageActivity.class).putExtra("msg", message));
        }
    }

    // ---- 两个 presenter 的界面回调 ----

    @Override
    public void showLoading() {
        showLoading(R.string.waiting);
    }

    @Override
    public void showError(VolleyError error) {
        // Ends the pull-to-refresh state on error so the list can be pulled again.
        listView.onRefreshComplete();
        showToast(new ErrorMessageParser().getVolleyErrorMessage(this, error));
    }

    @Override
    public void onLoadFinished(Boolean bottom) {
        listView.onRefreshComplete();
        // The end-of-list toast appears only when a load reached the bottom and the list is not
        // empty.
        if (bottom && !wapper.items.isEmpty()) {
            showToast(R.string.hw_load_end);
        }
        refreshList();
    }

    /** 列表、评论、点赞等有变化后重画, 评论是子行, 各组都展开 */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        // Every group is expanded after each change so that every theme's comment rows stay
        // visible.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.getRefreshableView().expandGroup(i);
        }
        findViewById(R.id.tv_notice_empty).setVisibility(wapper.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCommentAdded() {
        refreshList();
    }

    @Override
    public void onCommentDeleted() {
        refreshList();
    }

    @Override
    public void onCommentRemoved() {
        refreshList();
    }

    @Override
    public void onThemeRead() {
        refreshList();
    }

    @Override
    public void onContentStatusUpdated() {
        refreshList();
    }

    @Override
    public void onLikeAdded() {
        showToast("已赞");
        refreshList();
    }

    @Override
    public void onLikeRemoved() {
        refreshList();
    }

    @Override
    public void onExcellentMarked() {
        refreshList();
    }

    @Override
    public void onExcellentUnmarked() {
        refreshList();
    }

    @Override
    public void onForwarded() {
        showToast("已转发");
    }

    // 以下由 ThemePresenter 的模板、圈子、分页等功能回调, 本页不用这些功能, 只重画列表

    @Override
    public void showTemplates(List<TemplateContent> templates) {
    }

    @Override
    public void onCircleRefreshed() {
        refreshList();
    }

    @Override
    public void onThemesRead(Boolean success) {
        refreshList();
    }

    @Override
    public void showThemes(Boolean success) {
        refreshList();
    }

    @Override
    public void onPagedThemesLoaded(Boolean bottom) {
        refreshList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops audio playback once the screen is no longer visible.
        audioPlayer.stopMusic();
    }
}
