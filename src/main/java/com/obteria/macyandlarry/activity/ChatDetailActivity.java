/*
 * Chat screen backed by an in-memory message list that MessageAdapter2 displays. load() refills
 * that list from the newest page of the conversation on every resume, and again whenever the
 * ChatListFragment.ACTION_CHATLIST action registered through reloadOn arrives. Outgoing text,
 * image and voice messages are all built by newMessage and passed to send. send saves each one
 * locally and appends it, then updates it in place when the upload succeeds or fails. A non-null
 * groupId makes this a group chat, and target() picks the id used for saving and querying. onPause
 * stores unsent input as a draft, and onCreate restores it.
 */
package com.obteria.macyandlarry.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.AtPersonAdapter;
import com.obteria.macyandlarry.adapter.MessageAdapter2;
import com.obteria.macyandlarry.api.upload.MessageSender;
import com.obteria.macyandlarry.config.SendState;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.fragment.ChatListFragment;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.MediaRecorderUtil;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天界面: extra receiver_id 为单聊, group_id 为群聊. 发文字、语音(按住录音)、图片, 显示发送状态, 进入即标为已读;
 * 群聊可 @ 群成员; 离开时未发的文字存为草稿
 */
public class ChatDetailActivity extends BaseActivity implements MessageAdapter2.OnMessageActionListener, View.OnClickListener {

    /**
     * Request code for the system image picker; onActivityResult checks it before handling a pick.
     */
    private static final int REQUEST_PICTURE = 1;
    /**
     * Only this many messages, the newest ones, are loaded into the screen.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Peer user id for a one-to-one chat, taken from the receiver_id extra.
     */
    private String receiverId;
    /**
     * Non-null only in a group chat. It switches the title lookup, the @ button, receiver_type,
     * and the group type used in queries.
     */
    private String groupId;
    private User user;
    private MessageDao messageDao = new MessageDao();
    /**
     * The adapter holds this same list, so load() clears and refills it in place instead of
     * replacing it.
     */
    private List<Message> messages = new ArrayList<Message>();
    private MessageAdapter2 adapter;
    private EditText input;
    private AudioPlayUtil audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_detail);
        receiverId = getIntent().getStringExtra("receiver_id");
        groupId = getIntent().getStringExtra("group_id");
        user = ProcessUtil.getUser(this);
        String name;
        if (groupId != null) {
            name = new GroupDao().getGroupNameById(this, groupId);
        } else {
            Friend friend = new FriendDao().getFriendByUserId(this, receiverId);
            // If the peer is not in the local contacts, the raw id is shown as the title.
            name = friend != null ? friend.getRealName() : receiverId;
        }
        setTitle(name);
        ((TextView) findViewById(R.id.tv_chat_name)).setText(name);

        adapter = new MessageAdapter2(this, messages, this, new FriendDao());
        ((ListView) findViewById(R.id.lv_chat)).setAdapter(adapter);
        input = (EditText) findViewById(R.id.et_chat_input);
        // Restores text that onPause saved as a draft on an earlier visit to this conversation.
        String draft = messageDao.findDraftContent(this, receiverId, groupId);
        if (draft != null) {
            input.setText(draft);
        }
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        findViewById(R.id.btn_chat_pic).setOnClickListener(this);
        findViewById(R.id.btn_chat_at).setOnClickListener(this);
        // The @ picker lists group members, so the button is hidden in one-to-one chats.
        findViewById(R.id.btn_chat_at).setVisibility(groupId != null ? View.VISIBLE : View.GONE);

        MediaRecorderUtil recorder = new MediaRecorderUtil(this, findViewById(R.id.btn_chat_voice));
        recorder.setListener(new MediaRecorderUtil.OnMediaRecorderUtilListener() {
            @Override
            public void onVoiceChanged() {
            }

            @Override
            public void onRecorderStart() {
            }

            @Override
            public void onRecorderStop() {
            }

            @Override
            public void onRecorderOver(AttachDescription attach) {
                Message message = newMessage(3);
                message.audio_path = attach.source_url;
                message.audio_length = attach.duration;
                send(message);
            }

            @Override
            public void onRecorderError(int errorCode) {
                showToast(R.string.chat_record_failed);
            }
        });
        audioPlayer = new AudioPlayUtil(this);
        audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
        // Reloads when the chat-list action arrives, so messages received while this screen is
        // open show up.
        reloadOn(ChatListFragment.ACTION_CHATLIST, new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading here also marks the conversation read again every time the screen returns to
        // the front.
        super.onResume();
        load();
    }

    @Override
    protected void onPause() {
        // 输入框里没发出的文字存为草稿, 会话列表显示 [草稿]
        messageDao.deleteSentDrafts(this, receiverId, groupId);
        String text = input.getText().toString().trim();
        if (text.length() > 0) {
            // The draft is stored as an ordinary type-1 text message with send_state DRAFT; it is
            // not sent.
            Message draft = newMessage(1);
            draft.content = text;
            draft.send_state = SendState.DRAFT;
            messageDao.saveMessage(this, draft);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        audioPlayer.stopMusic();
        super.onDestroy();
    }

    /**
     * Conversation key: the group id in a group chat, otherwise the peer id. It is used as
     * receiver_id and as the query key.
     */
    private String target() {
        return groupId != null ? groupId : receiverId;
    }

    /** 最近的消息按时间先后显示, 并把这个会话标为已读 */
    private void load() {
        // Conversation type passed to the DAO as a string: "2" for a group chat, "1" for
        // one-to-one.
        String groupType = groupId != null ? "2" : "1";
        List<Message> page = messageDao.listConversationPage(this, target(), groupType, 0, PAGE_SIZE);
        messages.clear();
        // The page comes newest first, so it is walked backwards to put the oldest message at the
        // top. Example: a page of [m3, m2, m1] becomes [m1, m2, m3]. A null page gives a start
        // index of -1 and leaves the list empty.
        for (int i = page == null ? -1 : page.size() - 1; i >= 0; i--) {
            messages.add(page.get(i));
        }
        adapter.notifyDataSetChanged();
        messageDao.markConversationRead(this, target(), groupType);
        if (groupId != null) {
            // Opening a group chat resets the stored "@" marker for this group, kept under the key
            // groupId + "at_person".
            PreferencesUtils.putString(this, groupId + "at_person", "");
        }
    }

    /**
     * Builds an outgoing message of the given type; this class uses 1 for text, 2 for image and 3
     * for voice.
     */
    private Message newMessage(int type) {
        Message message = new Message();
        message.message_type = type;
        // Temporary local id made of "-" plus the current millis, such as "-123456789". send
        // replaces it with the server's id on success.
        message.message_id = "-" + System.currentTimeMillis();
        message.sender_id = user.getUserId();
        message.receiver_id = target();
        // Receiver type 1 marks a group and 0 a single user.
        message.receiver_type = groupId != null ? 1 : 0;
        message.group_id = groupId;
        // Outgoing messages are not incoming, count as already read, and start in the SENDING
        // state.
        message.is_come = 0;
        message.is_read = 1;
        message.send_state = SendState.SENDING;
        message.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        return message;
    }

    /** 先存入本地显示为发送中; 发出的是副本, 上传后换成服务器路径的文件地址不写回本地 */
    private void send(final Message message) {
        // Saving and showing the message first makes it appear at once in the SENDING state,
        // before the network answers.
        messageDao.saveMessage(this, message);
        messages.add(message);
        adapter.notifyDataSetChanged();
        Message out;
        try {
            out = (Message) message.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails, nothing is sent and the message stays saved and shown as SENDING.
            return;
        }
        MessageSender.sendMessage(this, out, new Response.Listener<Message>() {
            @Override
            public void onResponse(Message response) {
                // The temporary negative id is swapped for the server's id before the row is
                // written back.
                message.message_id = response.message_id;
                updateState(message, SendState.SENT);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateState(message, SendState.FAILED);
            }
        });
    }

    /**
     * Writes the whole message row with its new state and redraws the list. The message is the
     * same object held in the displayed list, so the new state shows without reloading.
     */
    private void updateState(Message message, int state) {
        message.send_state = state;
        DatabaseHelper.getInstance(this).update(Message.class, message);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_chat_send) {
            String text = input.getText().toString().trim();
            // Blank or whitespace-only input is ignored; otherwise the trimmed text is sent.
            if (text.length() == 0) {
                return;
            }
            Message message = newMessage(1);
            message.content = text;
            // The input is cleared before sending, so onPause will not also save this text as a
            // draft.
            input.setText("");
            send(message);
        } else if (id == R.id.btn_chat_pic) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
        } else if (id == R.id.btn_chat_at) {
            showAtPicker();
        }
    }

    /** 选中的群成员以 "@姓名 " 插入输入框 */
    private void showAtPicker() {
        Group<Friend> members = new Group<Friend>();
        // Members are looked up by the parsed group id, and the current user is left out so nobody
        // can @ themselves.
        for (Friend friend : new FriendDao().getGroupFriends(this, StringUtil.parseInt(groupId))) {
            if (!user.getUserId().equals(friend.getUserId())) {
                members.add(friend);
            }
        }
        final AtPersonAdapter atAdapter = new AtPersonAdapter(this);
        atAdapter.setData(members);
        new AlertDialog.Builder(this).setTitle(R.string.chat_at_title).setAdapter(atAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Friend friend = (Friend) atAdapter.getItem(which);
                // Inserts at the cursor. getSelectionStart gives -1 when there is no selection, so
                // Math.max clamps that case to the start of the text.
                input.getText().insert(Math.max(input.getSelectionStart(), 0), "@" + friend.getRealName() + " ");
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = PictureUtil.getIntentUri(data);
        // Other request codes, cancellations and picks without a URI are ignored.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || uri == null) {
            return;
        }
        try {
            // The picked content is first copied into a private cache file, because the thumbnail
            // and sampling helpers take a file path, not a content URI.
            File picked = new File(getCacheDir(), "chat_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(picked)) {
                byte[] buffer = new byte[8192];
                // Copying stops once read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            Message message = newMessage(2);
            // The thumbnail and the sampled original are both made from the cached copy. A failure
            // in copying or in processing shows the send-failed toast and sends nothing.
            message.thumb_image_url = PictureUtil.getThumbnail(picked.getPath()).getPath();
            message.source_image_url = PictureUtil.getSampOriginalPic(picked.getPath()).getPath();
            send(message);
        } catch (Exception e) {
            showToast(R.string.chat_send_failed);
        }
    }

    private String mediaUrl(Message message) {
        // Received voice (is_come 1) has a server-relative path that is joined to the download
        // base; voice this user sent plays from its own stored path.
        return Integer.valueOf(1).equals(message.is_come)
                ? UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), message.audio_path) : message.audio_path;
    }

    @Override
    public void onAvatarClick(Message message) {
        if (message != null) {
            startActivity(new Intent(this, FriendProfileActivity.class).putExtra("person_id", message.sender_id));
        }
    }

    @Override
    public void onVoiceLayoutClick(Message message, ImageButton voiceButton, ImageView unreadView) {
        audioPlayer.playMusic(mediaUrl(message), voiceButton);
        // 收到的语音播放过后去掉未读点
        if (unreadView != null && Integer.valueOf(0).equals(message.send_state)) {
            unreadView.setVisibility(View.GONE);
            message.send_state = SendState.SENT;
            messageDao.updateSendState(this, message.message_id, String.valueOf(SendState.SENT));
        }
    }

    @Override
    public void onTextLongClick(Message message, View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies only the text content, as a plain-text clip with an empty label.
        clipboard.setPrimaryClip(ClipData.newPlainText("", message.content));
    }

    @Override
    public void onPicClick(Message message) {
        // Opens the image viewer with this message, passing 0 for both numeric arguments.
        FileOpenUtils.openImageViewer(this, 0, message, 0);
    }

    @Override
    public void onVoiceLongClick(Message message, View view) {
    }

    @Override
    public void onImageClick(Message message) {
        FileOpenUtils.openImageViewer(this, 0, message, 0);
    }

    @Override
    public void onPicLongClick(Message message, View view) {
    }

    @Override
    public void onVoiceButtonClick(Message message) {
        audioPlayer.playMusic(mediaUrl(message), null);
    }

    @Override
    public void onMediaLongClick(Message message) {
    }
}
