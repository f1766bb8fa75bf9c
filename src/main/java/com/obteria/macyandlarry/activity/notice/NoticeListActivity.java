/*
 * Shows received notices by loading one page from the local database into a list shared with the
 * chosen adapter. Type 7 reads plain received messages and uses the adapter that allows signing;
 * every other type reads through listNoticePage. Loading marks each unread message as read locally
 * and sends a receipt. Click callbacks from both listener interfaces lead into a few handlers:
 * image taps open a large image, audio taps play through one AudioPlayUtil that onStop stops, a
 * long press copies the text, and an action tap signs. Teachers also get a sent-log button, and
 * every user gets a tab for class themes.
 */
package com.obteria.macyandlarry.activity.notice;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.BigImageActivity;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.HomeWorkMessageAdapter;
import com.obteria.macyandlarry.adapter.NoticeHistoryAdapter;
import com.obteria.macyandlarry.adapter.callback.MessageActionListener2;
import com.obteria.macyandlarry.adapter.listener.MessageActionListener;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.upload.MessageApi;
import com.obteria.macyandlarry.business.sync.MessageFilter;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的通知(会话列表“通知”一行): 通知卡片由 NoticeHistoryAdapter 画; message_type 为 7(考勤通知)时
 * 用 HomeWorkMessageAdapter, 可签收。打开即标为已读并发已读回执。老师可进“已发”, 人人可进“班级通知”
 */
public class NoticeListActivity extends BaseActivity implements MessageActionListener, MessageActionListener2 {

    /**
     * Only the first page, at offset 0, is loaded; this screen does no further paging.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * The adapter holds this same list instance, so loadNotices refills it in place instead of
     * replacing it.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private BaseAdapter adapter;
    private int messageType;
    private AudioPlayUtil audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_list);
        // Defaults to 10 when the extra is missing; the value decides the adapter, the query and
        // the sent-log type.
        messageType = getIntent().getIntExtra("message_type", 10);
        String title = getIntent().getStringExtra("title");
        initTitleBar(title != null ? title : MessageFilter.getTypeName(messageType));
        if (ProcessUtil.getUser(this).isTeacher()) {
            Button sent = (Button) findViewById(R.id.btn_right);
            sent.setText(R.string.notice_send_log);
            sent.setVisibility(View.VISIBLE);
            sent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NoticeListActivity.this, SendLogActivity.class)
                            .putExtra("message_type", messageType == 7 ? 7 : 6).putExtra("title", getString(R.string.notice_send_log)));
                }
            });
        }
        LinearLayout tabs = (LinearLayout) findViewById(R.id.ll_notice_tabs);
        tabs.setVisibility(View.VISIBLE);
        Button themes = new Button(this);
        themes.setText(R.string.notice_themes);
        themes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NoticeListActivity.this, NoticeThemeActivity.class)
                        .putExtra("message_type", 10).putExtra("title", getString(R.string.notice_themes)));
            }
        });
        tabs.addView(themes);
        audioPlayer = new AudioPlayUtil(this);
        // Both adapters get the same list and this activity as listener; which adapter is chosen
        // decides which listener interface's callbacks arrive.
        adapter = messageType == 7 ? new HomeWorkMessageAdapter(this, messages, this) : new NoticeHistoryAdapter(this, messages, this);
        ((ListView) findViewById(R.id.lv_notice)).setAdapter(adapter);
        loadNotices();
    }

    private void loadNotices() {
        MessageDao dao = new MessageDao();
        List<Message> list = messageType == 7 ? dao.listReceivedByType(7, 0, PAGE_SIZE) : dao.listNoticePage(messageType, 0, PAGE_SIZE);
        // Clearing and then adding keeps the adapter's list instance. A null result leaves the
        // list empty, and the empty label is shown.
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.tv_notice_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        // Each message with is_read 0 gets one local update and one receipt request; messages
        // already read send nothing.
        for (Message message : messages) {
            if (message.is_read == 0) {
                markRead(dao, message);
            }
        }
    }

    /** 本地标为已读, 再把已读回执(带通知自己的签收状态)发给服务器 */
    private void markRead(MessageDao dao, Message message) {
        // The in-memory flag is updated together with the database row, so a later redraw of this
        // list shows the message as read.
        message.is_read = 1;
        dao.markMessageRead(message.message_id);
        // The null listeners mean the result of the receipt request is ignored.
        MessageApi.postReceiptStatus(this, message, null, null, null);
    }

    /** 考勤通知的签收 */
    private void sign(final Message message) {
        // Set before the request so the receipt carries the signed state; it is reset to 0 on
        // error so the row does not stay marked signed.
        message.is_sign = 1;
        showLoading(R.string.waiting);
        MessageApi.postReceiptStatus(this, message, new Response.Listener<CodeMessage>() {
            @Override
            public void onResponse(CodeMessage response) {
                dismissLoading();
                // The database is updated only after the server accepts the signature.
                new MessageDao().markSigned(NoticeListActivity.this, message.message_id);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                message.is_sign = 0;
                showToast(new ErrorMessageParser().getVolleyErrorMessage(NoticeListActivity.this, error));
            }
        }, null);
    }

    @Override
    public void onImageClick(View view) {
        Message message = new Message();
        // Reads the attachment that the adapter stored under the view's own id as tag key, and
        // wraps only its source image URL in a new Message for the large-image screen.
        message.source_image_url = ((AttachDescription) view.getTag(view.getId())).getSourseImgUrl();
        startActivity(new Intent(this, BigImageActivity.class).putExtra("msg", message));
    }

    @Override
    public void onAudioClick(View view) {
        String url = ((AttachDescription) view.getTag(view.getId())).source_url;
        // The relative attachment URL is joined to the download base URL, and the tapped view is
        // passed on as the ImageButton that playback works with.
        audioPlayer.playMusic(UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), url), (ImageButton) view);
    }

    /** 长按复制通知的文字 */
    @Override
    public void onItemLongClick(View view) {
        // The message is read from the tag keyed by R.id.gv_media; when that tag is absent, a long
        // press does nothing.
        Message message = (Message) view.getTag(R.id.gv_media);
        if (message != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("notice", message.parseContent()));
            showToast("已复制");
        }
    }

    @Override
    public void onActionClick(View view) {
        // Here the message is the view's plain tag, not a keyed one.
        sign((Message) view.getTag());
    }

    /**
     * The MessageActionListener2 voice and item callbacks go to the same audio handler, and its
     * content callback goes to the image handler.
     */
    @Override
    public void onVoiceClick(View view) {
        onAudioClick(view);
    }

    @Override
    public void onItemClick(View view) {
        onAudioClick(view);
    }

    @Override
    public void onContentClick(View view) {
        onImageClick(view);
    }

    /** 通知没有详情页, 行本身不响应点击 */
    @Override
    public void onMessageClick(Message message) {
    }

    @Override
    public void onMessageLongClick(Message message) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback once the screen is no longer visible.
        audioPlayer.stopMusic();
    }
}
