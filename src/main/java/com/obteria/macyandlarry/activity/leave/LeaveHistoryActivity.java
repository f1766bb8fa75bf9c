/*
 * Shows the leave-request history as a pull-up-to-load expandable list with inline comment
 * replies, accept, refuse and release actions, and image and voice attachments. Each unblocked
 * loadData builds a new LeaveListLoader over a LeaveDataSource with this activity as its view; the
 * loader fills the shared themeList and reports through showLoading, hideLoading, onLoadComplete,
 * onLoadError and the refresh callbacks, which re-render through refreshListLayout. onResume
 * clears the list and reloads, so every return to the screen starts over. The reply box is
 * inflated lazily from a ViewStub, the send button carries its target as view tags, and a resize
 * listener scrolls the list when the window shrinks under the soft keyboard.
 */
package com.obteria.macyandlarry.activity.leave;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.LeaveHistoryAdapter;
import com.obteria.macyandlarry.adapter.callback.LeaveActionListener;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.business.leave.list.LeaveDataSource;
import com.obteria.macyandlarry.business.leave.list.LeaveHistoryView;
import com.obteria.macyandlarry.business.leave.list.LeaveListLoader;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.FixExpendListView;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.widget.ResizeLinerLayout;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.obteria.macyandlarry.widget.comment.CommentListView;

import rx.Subscription;

/**
 * 请假历史消息Activity
 */
public class LeaveHistoryActivity extends BaseActivity implements LeaveHistoryView, PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    /**
     * Pull-to-refresh wrapper; commentListView is its inner refreshable view and does the row
     * offset and scroll work.
     */
    private CommentExpandableListView listView;
    // 封装数据集合
    private CircleListWapper<MessageTheme> themeList = new CircleListWapper<MessageTheme>();
    private LeaveHistoryAdapter adapter;
    private ListView unusedListView;
    private int messageType;
    /**
     * Replaced by a new loader on every loadData that is not blocked, so item actions always go to
     * the latest loader; it is null until the first load.
     */
    private LeaveListLoader presenter;
    /**
     * Subscription of the current load; loadData skips while it is active, and reloadData and
     * onDestroy unsubscribe it.
     */
    private Subscription loadTask;
    private AudioPlayUtil audioPlayer;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Stays null until the first reply request inflates commentStub.
     */
    private View commentBox;
    private ViewStub commentStub;
    private EditText commentInput;
    private Button sendButton;
    private ResizeLinerLayout resizeLayout;
    private User user;
    private String title;//页面标题
    /**
     * Read in initToolbar; only non-teachers get the publish button.
     */
    private boolean isTeacher =false;
    private View headerLayout;//头部布局
    private CommentListView commentListView;


    /**
     * 显示回复框
     *
     * @param view
     * @param position
     * @param childPosition
     * @param item
     * @param childItem
     */
    private void showCommentBoxAt(View view, int position, int childPosition, MessageTheme item, ThemeComment childItem) {
        // Reply to a specific comment; childPosition picks the child-row scroll offset.
        showCommentBoxInternal(view, position, item, childItem, childPosition);
    }

    /**
     * 显示回复框
     *
     * @param view
     * @param position
     * @param item
     */
    private void showCommentBox(View view, int position, MessageTheme item) {
        // Reply to the theme itself; -1 marks that there is no child row and the reply target is
        // null.
        showCommentBoxInternal(view, position, item, null, -1);
    }

    /**
     * The first call inflates the stub and caches the input, send button and resize layout;
     * commentStub is set in initToolbar, so this must run after onCreate.
     */
    private void showCommentBoxInternal(View view, int position, MessageTheme item, ThemeComment childItem, int childPosition) {
        if (this.commentBox == null) {
            commentBox = commentStub.inflate();
            this.commentInput = (EditText) commentBox.findViewById(R.id.et_msg);
            this.commentInput.addTextChangedListener(inputWatcher);
            this.sendButton = (Button) commentBox.findViewById(R.id.btn_send);
            resizeLayout = (ResizeLinerLayout) findViewById(R.id.resize_layout);
        }
        if (this.commentBox.getVisibility() == View.GONE) {
            this.commentBox.setVisibility(View.VISIBLE);
        }
        // Each opening starts with empty text.
        this.commentInput.setText("");
        // Focus and keyboard are requested 200 ms later so the just-shown box is laid out first.
        this.commentInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                commentInput.requestFocus();
                FileOpenUtils.showSoftInput2(LeaveHistoryActivity.this.getActivityContext(), commentInput);
            }
        }, 200);
        // The tags carry the target theme and optional comment to the click handler, which passes
        // the comment to sendComment only when non-null; the listener is replaced on every call.
        this.sendButton.setTag(R.id.tag_bjq_comment, item);
        this.sendButton.setTag(R.id.tag_bjq_reply, childItem);
        this.sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String comment = commentInput.getText().toString().trim();
                // Empty or whitespace-only input is ignored and the box stays open.
                if (TextUtils.isEmpty(comment)) {
                    return;
                }
                FileOpenUtils.hideSoftInput(getActivityContext(), commentInput);
                commentBox.setVisibility(View.GONE);
                Object tag = v.getTag(R.id.tag_bjq_reply);
                if (tag != null) {
                    sendComment((MessageTheme) v.getTag(R.id.tag_bjq_comment), (ThemeComment) tag);
                } else {
                    sendComment((MessageTheme) v.getTag(R.id.tag_bjq_comment), null);
                }
            }
        });
        // Offset of the tapped group or child row from commentListView; when it is zero no resize
        // listener is set here.
        int resizeOffset = 0;
        if (childPosition != -1) {
            resizeOffset = commentListView.getChildScrollOffset(view, position, childPosition);
        } else {
            resizeOffset = commentListView.getGroupScrollOffset(view, position);
        }
        if (resizeOffset != 0) {
            resizeLayout.setOnResizeListener(new ResizeScrollListener(resizeOffset));
        }
    }

    /**
     * Scrolls the list when the window height drops by more than 200 px (changedHeight below -200)
     * by offset plus header height minus the new height; offset 1200, header 100 and height 800
     * give a 500 px scroll over 500 ms. Growth and smaller shrinks are ignored.
     */
    public class ResizeScrollListener implements ResizeLinerLayout.ResizeListener {
        private int offset;

        private ResizeScrollListener(int offset) {
            this.offset = offset;
        }

        @Override
        public void onResize(int currentHeight, int changedHeight) {
            if (changedHeight < -200) {
                int headerHeight = headerLayout.getHeight();
                final int scrollDistance = offset + headerHeight - currentHeight;
                // Posting, even with zero delay, runs the scroll on a later turn of the message
                // queue, after the resize in progress.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.getRefreshableView().smoothScrollBy(scrollDistance, 500);
                    }
                }, 0);
            }
        }
    }

    /**
     * The comment is deleted only after the user confirms, then the dialog is dismissed.
     */
    private void confirmDeleteComment(final MessageTheme data, final ThemeComment reply) {
        showConfirmDialog(R.string.tip, "是否删除该条评论？", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.deleteComment(data, reply);
                dialog.dismiss();
            }
        });
    }


    /**
     * Reads the input again; it was only hidden, not cleared, so the text is still there.
     */
    private void sendComment(MessageTheme set, ThemeComment thc) {
        ThemeComment comment = new ThemeComment();
        String content = commentInput.getText().toString().trim();
        comment.content = content;
        comment.theme_id = set.id;// 作业主题Id
        comment.user_id = user.getUserId();// 发送者Id
        comment.true_name = user.getRealName();
        if (thc != null) {
            // Replies stay attached to the root comment: replying to c1 with no relation_id gives
            // relation_id c1, and replying to that reply (relation_id c1) gives c1 again.
            comment.relation_id = TextUtils.isEmpty(thc.relation_id) ? thc.comment_id : thc.relation_id;
            comment.relation_user_id = thc.user_id;
            comment.reply_true_name = thc.true_name;
        }
        presenter.sendComment(set, comment);
    }

    /**
     * Cancelling first keeps loadData from being blocked by an older load; clearing and notifying
     * before loading removes stale rows at once.
     */
    private void reloadData() {
        if (loadTask != null && !loadTask.isUnsubscribed()) {
            loadTask.unsubscribe();
        }
        themeList.items.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        if (loadTask != null && !loadTask.isUnsubscribed()) {
            LogUtil.e("刷新任务正在进行，不再刷新");
            return;
        }
        presenter = new LeaveListLoader(new LeaveDataSource(), this);
        loadTask = presenter.load(themeList);
    }

    /**
     * 获取Intent传入的Bundle信息
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            this.messageType = getIntent().getExtras().getInt("message_type");
            this.title = getIntent().getExtras().getString("title");
            // 8 is the value of View.GONE.
            setTipVisibility(8);
        }
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (CommentExpandableListView) findViewById(R.id.msg_list);
        // Only pull-up is enabled; onRefresh always calls loadData on the same themeList.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        adapter = new LeaveHistoryAdapter(this, listView, themeList.items);
        listView.setAdapter(adapter);
        commentListView = (CommentListView) listView.getRefreshableView();
        // Any touch on the list hides the reply box; returning false lets the list still handle
        // the touch.
        commentListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LeaveHistoryActivity.this.hideCommentBox();
                return false;
            }
        });
        adapter.setListener(itemListener);
        // A null indicator removes the default group arrow.
        commentListView.setGroupIndicator(null);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_content);
        emptyText = (TextView) findViewById(R.id.tv_content);
    }


    /**
     * Returns true only when it hid a visible box, which onKeyDown uses to consume Back.
     */
    private boolean hideCommentBox() {
        if (commentBox != null && commentBox.getVisibility() == View.VISIBLE) {
            commentBox.setVisibility(View.GONE);
            FileOpenUtils.hideSoftInput(getActivityContext(), commentInput);
            return true;
        }
        return false;
    }

    private void initToolbar() {
        isTeacher= ProcessUtil.getUser(this).isTeacher();
        ((TextView) findViewById(R.id.title)).setText(title);
        ImageButton backButton = (ImageButton) findViewById(R.id.image_btn_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(!isTeacher){
            Button publishBtn = (Button) findViewById(R.id.btn_right);
            publishBtn.setText(R.string.leave_title);
            publishBtn.setVisibility(View.VISIBLE);
            publishBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    //跳转请假发表页面
                    startActivity(new Intent(LeaveHistoryActivity.this, LeavePublishActivity.class).putExtra("message_type", messageType).putExtra("title", "请假"));
                }
            });
        }
        // The player, stub, user and header view are set here and must exist before any reply,
        // attachment or resize callback uses them.
        audioPlayer = new AudioPlayUtil(this);
        commentStub = (ViewStub) findViewById(R.id.vb_edit);
        user = ProcessUtil.getUser(this);
        headerLayout = findViewById(R.id.header_layout);
    }

    /**
     * Caps input at 500 characters: when the length read from temp exceeds it, for example 520,
     * the message is shown and s.delete(500, 520) trims the text back to 500.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        private static final int MAX_LENGTH = 500;
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > MAX_LENGTH) {
                showMessage("文本内容请勿超过500个文字");
                s.delete(MAX_LENGTH, temp.length());
            }
        }
    };

    /**
     * Teachers and parents get different empty-list hints.
     */
    private void updateEmptyView() {
        if (themeList != null && themeList.items.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (user.isTeacher()) {
                emptyText.setText(R.string.hint_teacher_empty_leave);
            } else {
                emptyText.setText(R.string.hint_parent_empty_leave);
            }
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared re-render for content-change, refresh start and end, and retry callbacks.
     */
    private void refreshListLayout() {
        adapter.notifyDataSetChanged();
        // 列表为11条时重新修正ExpendListView的高度
        if (themeList.items.size() == 11) {
            FixExpendListView v = new FixExpendListView();
            v.FixExpendListView(listView, themeList);
        }
    }

    private LeaveActionListener itemListener = new LeaveActionListener() {
        @Override
        public void onAttachmentClick(View v, View attachView, Integer index, Object obj) {
            // The cast applies to every case, though only the voice cases read source_url.
            AttachDescription ad = (AttachDescription) obj;
            // Dispatches by the clicked view id: the image opens the viewer at index, the voice
            // layout plays with its inner animated button, the audio button plays on itself.
            switch (attachView.getId()) {
                case R.id.iv_send_notice_img: {
                    FileOpenUtils.openImageViewer(LeaveHistoryActivity.this, 0, attachView.getTag(), index);
                    break;
                }
                case R.id.ll_voice_layout: {
                    ImageButton ibVoice = (ImageButton) attachView.findViewById(R.id.ib_voice_anim);
                    // Idle and animation drawables are set before playing so the inner button
                    // animates.
                    audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
                    audioPlayer.playMusic(ad.source_url, ibVoice);
                    break;
                }
                case R.id.ib_send_notice_audio: {
                    audioPlayer.playMusic(ad.source_url, (ImageButton) attachView);
                    break;
                }
            }
        }

        @Override
        public void onAccept(MessageTheme item) {
            presenter.accept(item);
        }

        @Override
        public void onRefuse(MessageTheme item) {
            presenter.refuse(item);
        }

        @Override
        public void onReplyClick(View anchor, int position, MessageTheme item) {
            showCommentBox(anchor, position, item);
        }

        @Override
        public boolean onCommentClick(View anchor, int position, int index) {
            // Tapping one's own comment asks to delete it; any other comment opens a reply to it.
            // Returning true consumes the click.
            MessageTheme item = themeList.items.get(position);
            ThemeComment comment = item.commentList.get(index);
            if (user.getUserId().equals(comment.user_id)) {
                confirmDeleteComment(item, comment);
            } else {
                showCommentBoxAt(anchor, position, index, item, comment);
            }
            return true;
        }

        @Override
        public void onRelease(final MessageTheme item) {
            presenter.release(item);
        }
    };

    @Override
    public void showLoading() {
        showProgressDialog(R.string.waiting);
    }

    @Override
    public void onLoadError(VolleyError error) {
        // The error is turned into a readable message before showing it.
        String message = new ErrorMessageParser().getVolleyErrorMessage(getActivityContext(), error);
        showMessage(message);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * The end-page toast appears only when the list is non-empty, then the empty view, adapter and
     * the 11-item height fix are updated.
     */
    @Override
    public void onLoadComplete(boolean isEndPage) {
        listView.onRefreshComplete();
        if (isEndPage && themeList != null && themeList.items.size() > 0)
            showMessage(getResources().getString(R.string.hw_load_end));
        updateEmptyView();
        adapter.notifyDataSetChanged();
        // 列表为11条时重新修正ExpendListView的高度
        if (themeList.items.size() == 11) {
            FixExpendListView v = new FixExpendListView();
            v.FixExpendListView(listView, themeList);
        }
    }

    @Override
    public void onLeaveContentChanged() {
        refreshListLayout();
    }

    @Override
    public void onRefreshStart() {
        refreshListLayout();
    }

    @Override
    protected void onReloadRequested() {
        super.onReloadRequested();
        // A base-class reload request restarts loading from an empty list.
        reloadData();
    }

    @Override
    public void onRetry() {
        refreshListLayout();
    }

    @Override
    public void onRefreshEnd() {
        refreshListLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_history);
        // Adjust-resize makes the window shrink for the keyboard, which is what
        // ResizeScrollListener reacts to; readIntentExtras must run before initToolbar because the
        // title is used there.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        readIntentExtras();
        initToolbar();
        initListView();
    }


    @Override
    protected void onDestroy() {
        // Stops the running load so it does not call back into a destroyed activity.
        if (loadTask != null && !loadTask.isUnsubscribed()) {
            loadTask.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && hideCommentBox()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity finishes and restarts itself with the new intent, so the new extras are
        // read again in onCreate.
        this.setTipVisibility(View.GONE);
        finish();
        startActivity(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 进入页面后清空列表并重新加载
        reloadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止音频播放
        if (audioPlayer != null)
            audioPlayer.stopMusic();
    }

}
