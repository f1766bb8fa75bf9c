/*
 * Shows all works submitted for one homework and handles the actions on them. These are marking,
 * rating excellent, liking, commenting or replying, playing voice, viewing images, and opening a
 * work for modification. Every server call goes through run, which executes it on an IO thread,
 * applies the result to the shared works list on the main thread, and redraws. commentWork and
 * replyTo are set when the comment bar opens and read when a comment is sent. Returning from a
 * successful modification reloads the whole list.
 */
package com.obteria.macyandlarry.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.HomeworkAdapter;
import com.obteria.macyandlarry.adapter.callback.ItemActionListener;
import com.obteria.macyandlarry.business.homework.HomeworkCircleApi;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.theme.MessageThemeApi;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 作业圈：一次作业提交的作品，老师批阅、评优，大家点赞、评论，家长修改自己的作品。
 * extras: title, message（HWContent）
 */
public class HWCircleActivity extends BaseActivity implements ItemActionListener {

    /**
     * Request code for HWSubmitActivity; only a RESULT_OK answer to it triggers a reload.
     */
    private static final int REQUEST_MODIFY = 1;

    private HWContent homework;
    private User user;
    /**
     * Handed to the adapter once. It is cleared and refilled in place, never replaced, so the
     * adapter always sees the same list.
     */
    private final List<MessageTheme> works = new ArrayList<MessageTheme>();
    private HomeworkAdapter adapter;
    private AudioPlayUtil audioPlayer;
    private View commentBar;
    private EditText commentEdit;
    /** 正在评论的作品，及被回复的评论（为 null 时直接评论作品） */
    private MessageTheme commentWork;
    private ThemeComment replyTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hw_circle);
        // The HWContent extra is required: its text is shown immediately, and its message_id keys
        // every load.
        homework = (HWContent) getIntent().getSerializableExtra("message");
        user = ProcessUtil.getUser(this);
        audioPlayer = new AudioPlayUtil(this);
        ((TextView) findViewById(R.id.tv_hw_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_hw_content)).setText(homework.getText());
        CommentExpandableListView listView = (CommentExpandableListView) findViewById(R.id.lv_hw_circle);
        adapter = new HomeworkAdapter(this, listView, works, homework);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        commentBar = findViewById(R.id.ll_hw_comment_bar);
        commentEdit = (EditText) findViewById(R.id.et_hw_comment);
        findViewById(R.id.btn_hw_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        loadWorks();
    }

    /**
     * Shows a loading dialog and runs call on an IO thread. On the main thread it then hides the
     * dialog, passes the result to done, and redraws. An error hides the dialog and shows a
     * generic failure toast, leaving the data unchanged.
     */
    private <T> void run(Callable<T> call, Action1<T> done) {
        showLoading(R.string.waiting);
        Observable.fromCallable(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissLoading();
                    done.call(result);
                    // The redraw comes after done, so every change done makes to works shows at
                    // once.
                    adapter.notifyDataSetChanged();
                }, e -> {
                    dismissLoading();
                    showToast("操作失败，请稍后重试");
                });
    }

    private void loadWorks() {
        run(() -> HomeworkCircleApi.listWorks(homework.message_id), list -> {
            works.clear();
            for (MessageTheme work : list) {
                // Gives each work a non-null comment list, so onCommentClick and sendComment can
                // use it without checks.
                if (work.commentList == null) {
                    work.commentList = new ArrayList<ThemeComment>();
                }
                works.add(work);
            }
            // The empty hint is shown or hidden after each load.
            findViewById(R.id.tv_hw_empty).setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onActionClick(View view, View convertView, int groupPosition, int childPosition, Object data) {
        switch (view.getId()) {
            // Voice clicks carry an AttachDescription, not a work, so they are handled and return
            // before data is cast to MessageTheme below.
            case R.id.ll_voice_layout:
                audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
                audioPlayer.playMusic(((AttachDescription) data).source_url, (ImageButton) view.findViewById(R.id.ib_voice_anim));
                return;
            default:
        }
        final MessageTheme work = (MessageTheme) data;
        switch (view.getId()) {
            case R.id.tv_like:// 批阅
                // The flag is set to 1 only when the server returns true; false leaves it as it
                // was.
                run(() -> HomeworkCircleApi.mark(work.id), ok -> work.is_marking = ok ? 1 : work.is_marking);
                break;
            case R.id.tv_better:// 评优
                run(() -> HomeworkCircleApi.markExcellent(work.id), ok -> work.is_excellent = ok ? 1 : work.is_excellent);
                break;
            case R.id.tv_recommend:// 点赞
                // A like is sent only when the adapter's getLikeDigid result for this work is
                // empty. The returned like is then appended to a list created on first use.
                if (adapter.getLikeDigid(work).isEmpty()) {
                    run(() -> HomeworkCircleApi.like(work.id), like -> {
                        if (work.likeList == null) {
                            work.likeList = new ArrayList<ThemeLike>();
                        }
                        work.likeList.add(like);
                    });
                }
                break;
            case R.id.tv_comment:
                // A null reply target means the comment goes to the work itself.
                showCommentBar(work, null);
                break;
            case R.id.btn_modify:
                Intent intent = new Intent(this, HWSubmitActivity.class);
                intent.putExtra("title", getIntent().getStringExtra("title"));
                intent.putExtra("message", homework);
                // The work is passed so HWSubmitActivity opens prefilled and updates that work.
                intent.putExtra("theme", work);
                startActivityForResult(intent, REQUEST_MODIFY);
                break;
            default:
        }
    }

    @Override
    public void onAttachmentClick(View view, View viewContainer, Integer position, Object itemModel) {
        AttachDescription attach = (AttachDescription) itemModel;
        if (viewContainer.getId() == R.id.ll_voice_layout) {
            audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
            audioPlayer.playMusic(attach.source_url, (ImageButton) viewContainer.findViewById(R.id.ib_voice_anim));
        } else {
            List<AttachDescription> images = new ArrayList<AttachDescription>();
            images.add(attach);
            // Opens the viewer with only this image, at index 0.
            FileOpenUtils.openImageViewer(this, 0, images, 0);
        }
    }

    @Override
    public void onCommentClick(View itemView, int groupPosition, int childPosition) {
        // A reply: the group position picks the work, and the child position picks the comment in
        // its list.
        showCommentBar(works.get(groupPosition), works.get(groupPosition).commentList.get(childPosition));
    }

    private void showCommentBar(MessageTheme work, ThemeComment reply) {
        commentWork = work;
        replyTo = reply;
        // For a reply, the hint names the person being replied to.
        commentEdit.setHint(reply == null ? getString(R.string.hw_comment_hint) : "回复" + reply.true_name);
        commentBar.setVisibility(View.VISIBLE);
        FileOpenUtils.showSoftInput2(this, commentEdit);
    }

    private void sendComment() {
        String content = commentEdit.getText().toString().trim();
        // Blank text, or no comment bar opened yet, sends nothing.
        if (TextUtils.isEmpty(content) || commentWork == null) {
            return;
        }
        // The target work is captured now, so a later showCommentBar cannot redirect this comment
        // before the answer arrives.
        final MessageTheme work = commentWork;
        final ThemeComment comment = new ThemeComment();
        comment.content = content;
        comment.theme_id = work.id;
        comment.user_id = user.getUserId();
        comment.true_name = user.getRealName();
        // A reply points at the replied comment and its author.
        if (replyTo != null) {
            comment.relation_id = replyTo.comment_id;
            comment.relation_user_id = replyTo.user_id;
            comment.reply_true_name = replyTo.true_name;
        }
        // Only after the server answers is the comment given its server id and appended locally.
        // The bar is then cleared and closed.
        run(() -> MessageThemeApi.sendComment(comment), sent -> {
            comment.comment_id = sent.comment_id;
            work.commentList.add(comment);
            commentEdit.setText("");
            commentBar.setVisibility(View.GONE);
            FileOpenUtils.hideSoftInput(this, commentEdit);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MODIFY && resultCode == RESULT_OK) {
            loadWorks();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground.
        audioPlayer.stopMusic();
    }
}
