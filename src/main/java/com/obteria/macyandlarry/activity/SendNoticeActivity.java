/*
 * Provides a compose screen for notice-type or homework-type messages. The user picks recipients
 * and a template through child activities, types up to 500 characters and attaches gallery or
 * camera images (at most two) and hold-to-talk voice clips; both image paths refuse once three
 * attachments exist. Recording runs as a chain of recordHandler messages: a press queues a start
 * after 500 ms, the amplitude is polled every 100 ms, and a release, the 60 s timeout, regained
 * focus or onStop queues a stop that turns the file into an attachment. Sending fills the shared
 * message field from the text, attachList and selectInfo, then hands it to MessageApi with a local
 * step that deletes the draft and saves the sent copy. Leaving with content saves a draft with a
 * negative message_id, and voice playback keeps one MediaPlayer, guarded by playerLock and the
 * playToken counter.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.NoticeAttachAdapter;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.upload.MessageApi;
import com.obteria.macyandlarry.business.DialogHolder;
import com.obteria.macyandlarry.business.sync.MessageFilter;
import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.config.PermissionConfig;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.util.DateUtil;
import com.obteria.macyandlarry.util.DensityUtil;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.FileProviderUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.MediaUtil;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.obteria.macyandlarry.widget.KeyboardLayout;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.permission.RxPermissions;
import com.valrivel.common.utils.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.functions.Action1;

/**
 * 说明：发送通知页面
 */
@SuppressLint("NewApi")
public class SendNoticeActivity extends BaseActivity implements View.OnClickListener, BaseListAdapter.OnInternalClickListener, BaseListAdapter.OnInternalLongClickListener {
    /**
     * Compared in finishRecording against the value from MediaUtil.getVoiceDuration, in the same
     * units; clips below it are dropped with a too-short toast.
     */
    private static final long MIN_RECORD_DURATION = 1000;//最小录音时长

    /**
     * What codes 1 to 3 mean to recordHandler: poll the amplitude, stop on finger-up or screen
     * exit, and stop at the time limit; code 0, which starts recording, is declared beside the
     * handler.
     */
    private static final int MSG_POLL_AMPLITUDE = 1;
    private static final int MSG_STOP_RECORDING = 2;
    private static final int MSG_MAX_DURATION = 3;
    private static final int MSG_MAX_ATTACH = 4;
    /**
     * Used as the delay for MSG_MAX_DURATION, so a recording is stopped and kept after 60,000 ms,
     * which is 60 s.
     */
    public static final long MAX_RECORD_DURATION = 60 * 1000;//最大录音时长
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; isImageSizeValid rejects any camera or gallery file
     * larger than this before compression starts.
     */
    public static final long MAX_FILE_SIZE = 20 * 1024 * 1024; //20MB
    /**
     * The outgoing message. loadIntentData replaces it with either the forwarded message or a new
     * draft, fillMessage writes the form into it, and both sendNotice and saveDraft use it.
     */
    private Message message = new Message();
    private String title;
    private TextView selectedNameView;
    private TextView receiverNumView;
    private Button selectContactsButton;
    private TextView templateInfoView;
    private Button selectTemplateButton;
    private FixedGridView mediaGrid;
    private NoticeAttachAdapter attachAdapter;
    /**
     * Given to NoticeAttachAdapter as its data list; the limit checks, isContentEmpty and
     * fillMessage all read this same list reference.
     */
    private List<AttachDescription> attachList = new ArrayList<>();
    private ScrollView scrollView;
    /**
     * Created by startCamera before the capture intent is launched; request code 4 in
     * onActivityResult then reads the photo from it.
     */
    private File cameraFile;
    protected EditText contentEdit;
    private Button voiceButton;
    private LinearLayout templateLayout;
    /**
     * Set to true in initListeners only for notice types and passed to
     * MessageApi.sendWithAttachments to choose how the message is sent.
     */
    private boolean isNotice;
    private TextView voiceTipView;
    private LinearLayout selectLayout;


    private Button photoButton;
    private Button cameraButton;
    private ImageButton leftButton;
    private ImageButton playingButton;


    /**
     * Taken from the forwarded message or from the "message_type" extra. It chooses the template
     * row, the hint text, the "subject" written by fillMessage, and which row bounds the scroll
     * view height.
     */
    private int messageType;
    /**
     * The chosen recipients. The contact selector result replaces it through the application data
     * map, and isNoContact treats null or nothing selected as no recipient.
     */
    private SelectInfo selectInfo = new SelectInfo();
    private MediaPlayer mediaPlayer;
    private final Object playerLock = new Object();
    /**
     * Incremented on every stop and every new play while playerLock is held, so a playAudio call
     * still preparing on a worker thread can tell that it has been overtaken.
     */
    private int playToken;
    private File recordFile;
    /**
     * Non-null only while a recording is running; startRecording sets it, and finishRecording or
     * the failure path clears it. onStop and onWindowFocusChanged check it.
     */
    private MediaRecorder recorder;
    private Dialog recordDialog;
    private ImageView dialogImage;
    private long pressStartTime;
    /**
     * Written by pollAmplitude from the recorder and read by updateAmplitudeIcon to pick the
     * dialog image.
     */
    private static double amplitude = 0;
    /**
     * attachList.size() must stay below this for the picker and the camera, so the third
     * attachment is the last one they allow.
     */
    private static final int MAX_ATTACHMENTS = 3;
    /**
     * Only attachments of type "1001", which ImageCompressTask creates, count toward this limit.
     */
    private static final int MAX_IMAGES = 2;

    protected String extraContent;
    protected String extraTitle;
    protected String extraTag;

    protected Message forwardMessage;
    protected Message draftMessage;
    private String pendingText;

    /**
     * How long a press must be held before MSG_START_RECORDING fires, so a short tap never starts
     * the recorder. isLongPress also uses it, as 500 + 300 = 800 ms.
     */
    private static final long LONG_PRESS_DELAY = 500;
    /**
     * Vibration length passed to FileOpenUtils.vibrate2 when recording begins.
     */
    private static final long VIBRATE_DURATION = 300;
    /**
     * A 100 ms poll gives about ten updates of the volume icon per second.
     */
    private static final long AMPLITUDE_POLL_INTERVAL = 100;


    /**
     * Request code 2. onActivityResult copies "template_content" into both the edit box and the
     * template info label.
     */
    private void openTemplateSelector() {
        Intent intent = new Intent(getContext(), TemplateGroupActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Request code 1. The chosen recipients come back through the application data map under
     * "select_info", not through the result intent.
     */
    private void openContactSelector() {
        Intent intent = new Intent(getContext(), GroupTreeActivity.class);
        intent.putExtra("message_type", this.messageType);
        startActivityForResult(intent, 1);
    }


    /**
     * Resets the animation of the last played button, then raises the token while the lock is held
     * so that any playAudio still inside prepare() drops its player instead of starting it.
     */
    private void stopPlayback() {
        stopAnimation(playingButton);
        synchronized (playerLock) {
            playToken++;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                LogUtil.i("stop play...");
            }
        }
    }

    /**
     * Posted to the UI thread because playVoice calls it from a worker thread. The cast assumes
     * voice_play_notice inflates to an AnimationDrawable.
     */
    private void showPlayingAnimation(final ImageButton button) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setImageResource(R.drawable.voice_play_notice);
                AnimationDrawable animate = (AnimationDrawable) button.getDrawable();
                animate.start();
            }
        });
    }

    /**
     * Any earlier player is released first, so only one clip plays at a time. playingButton
     * records whose animation stopPlayback must reset. Exceptions from prepare release the player
     * and are rethrown to the caller.
     */
    private void playAudio(final ImageButton button, String audioUrl) {
        stopAnimation(playingButton);

        // The token is captured before the blocking prepare() so it can be compared again once the
        // player is ready.
        final int token;
        synchronized (playerLock) {
            token = ++playToken;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // The new player is built outside the lock, so a slow prepare() on a network URL never
        // holds playerLock.
        MediaPlayer player = new MediaPlayer();
        LogUtil.i("url:" + audioUrl);
        try {
            player.reset();
            player.setDataSource(audioUrl);
            player.prepare();
            player.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            throw new IllegalStateException(e);
        }
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopAnimation(button);
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener after it.
                return true;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAnimation(button);
            }
        });
        synchronized (playerLock) {
            // Example: clip A takes token 1, then a tap on clip B takes token 2 while A is still
            // preparing. A then sees 1 != 2, releases its player and throws, and playVoice's
            // thread catches this and resets A's button.
            if (token != playToken) {
                player.release();
                throw new IllegalStateException("playback replaced");
            }
            player.start();
            mediaPlayer = player;
            playingButton = button;
        }
    }

    /**
     * Stamps the attachments and outgoing flags on the message: source "1" when there is no
     * group_id and "2" otherwise, is_come 0 and is_read 1. The receiver type is copied from the
     * message field. Any failure is wrapped in DBError for the LocalProcessor and saveDraft
     * callers.
     */
    private void saveMessageToDb(Message message2) throws DBError {
        try {
            message2.setAttach_list(attachList);
            message2.message_source = (message2.group_id == null) ? "1" : "2";
            message2.is_come = 0;
            message2.is_read = 1;
            message2.receiver_type = message.receiver_type;
            message2.message_type = messageType;
            message2.select_info = GsonUtil.toJson(selectInfo, SelectInfo.class);
            new MessageDao().saveMessage(getContext(), message2);

        } catch (Exception e) {
            e.printStackTrace();
            throw new DBError(e);
        }

    }

    /**
     * Paths starting with "/cache" are prefixed with the download base URL; other paths, such as
     * local recording files, are played as they are. For example, "/cache/a.amr" becomes base +
     * "/cache/a.amr". playAudio runs on a new thread because prepare() is synchronous, and any
     * failure resets the button.
     */
    private void playVoice(Message msg, final ImageButton iv_play) {
        try {
            stopAnimation(iv_play);
            String audioUrl = msg.audio_path;
            if (audioUrl.startsWith("/cache")) {
                audioUrl = Init.getInstance().getDownLoadBaseUrl() + audioUrl;
            }
            final String finalAudioUrl = audioUrl;
            new Thread() {
                @Override
                public void run() {
                    try {
                        playAudio(iv_play, finalAudioUrl);
                        showPlayingAnimation(iv_play);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopAnimation(iv_play);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopAnimation(iv_play);
        }

    }

    /**
     * Returns false for null, missing or oversized files, so one check covers both the camera and
     * the gallery paths.
     */
    private boolean isImageSizeValid(File file) {
        return file != null && file.exists() && file.length() <= MAX_FILE_SIZE;
    }

    /**
     * Posted to the UI thread because it is called from worker threads and MediaPlayer callbacks.
     * A null button, meaning nothing has been played yet, is ignored, and the button goes back to
     * its static frame.
     */
    private void stopAnimation(final ImageButton button) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (button != null) {
                    button.clearAnimation();
                    button.setImageResource(R.drawable.voice_play_03);
                }
            }
        });
    }

    /**
     * Applies the scroll view's layout params through the main-thread message queue, outside the
     * keyboard-state callback that calculates them.
     */
    private Handler layoutHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) msg.obj;
            scrollView.setLayoutParams(layoutParams);
        }
    };

    /**
     * The height is the top of the bottom bar, minus the bottom of the template row (notice types)
     * or the selection row, minus two 8 dp gaps. Example at density 2: gaps of 16 px each, bottom
     * bar top 1200 and row bottom 300 give 1200 - 300 - 32 = 868 px.
     */
    private void adjustScrollHeight() {
        int spaceHeight = 8;
        spaceHeight = DensityUtil.dip2px(getContext(), spaceHeight);
        int scrollViewMaxBottom = findViewById(R.id.ll_bottom_layout).getTop() - ((MessageFilter.isNoticeType(messageType)) ? templateLayout : selectLayout).getBottom() - spaceHeight * 2;
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        layoutParams.height = scrollViewMaxBottom;
        LogUtil.d("scrollview height=" + scrollViewMaxBottom);
        final android.os.Message layoutMessage = layoutHandler.obtainMessage(0, layoutParams);
        layoutHandler.sendMessageDelayed(layoutMessage, 0);
    }

    /**
     * Called by recordHandler once a press has lasted 500 ms. Playback is stopped first so the
     * player and the microphone never overlap. An external storage medium must be mounted, and the
     * clip goes to a timestamped .amr file.
     */
    private void startRecording() {
        try {
            stopPlayback();

            String state = android.os.Environment.getExternalStorageState();
            if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
                showToast(R.string.no_sdcard);
                return;
            }
            FileOpenUtils.vibrate2((Activity) getContext(), VIBRATE_DURATION);
            recordFile = FileUtil.createFile(AppConfig.VOICE_PATH, System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source before output format, format before encoder,
            // and output file before prepare() and start().
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();

            showToast(R.string.record_begin);
            // The timeout is queued first, and the dialog is shown before the first amplitude poll
            // because updateAmplitudeIcon draws into dialogImage.
            recordHandler.sendEmptyMessageDelayed(MSG_MAX_DURATION, MAX_RECORD_DURATION);
            showRecordDialog();
            recordHandler.sendEmptyMessageDelayed(MSG_POLL_AMPLITUDE, AMPLITUDE_POLL_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
            recordHandler.removeMessages(MSG_MAX_DURATION);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Does nothing without intent extras. loadIntentData must run first because it sets
     * messageType and creates attachAdapter, and both are used below.
     */
    protected void initListeners() {
        if (getIntent().getExtras() != null) {
            loadIntentData();
            if (MessageFilter.isNoticeType(messageType)) {
                templateLayout.setVisibility(View.VISIBLE);
                contentEdit.setHint(R.string.hint_notice_send);
                isNotice = true;
            } else {
                contentEdit.setHint(R.string.hint_home_work_send);
            }
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setText(title);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(this);
            // Both the audio button and the image in each grid cell get click and long-click
            // routing, to OnInternalClick and onInternalLongClick.
            attachAdapter.setOnInViewClickListener(R.id.ib_send_notice_audio, this);
            attachAdapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);
            attachAdapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio, this);
            attachAdapter.setOnInViewLongClickListener(R.id.iv_send_notice_img, this);
            mediaGrid.setAdapter(attachAdapter);
        }
    }

    /**
     * A forwarded message is reused together with its type. Otherwise a new message gets its type
     * from the extras and an id of minus the current time in ms, for example "-12345".
     */
    private void loadIntentData() {
        {
            Bundle extras = getIntent().getExtras();
            Message forwardMessage = (Message) extras.getSerializable("forward_message");
            if (forwardMessage != null) {
                message = forwardMessage;
                this.messageType = message.message_type;
            } else {
                this.messageType = getIntent().getExtras().getInt("message_type");
                message = new Message();
                message.setSelect_info(GsonUtil.toJson(selectInfo));
                message.message_id = StringUtil.getNotNullStr(-System.currentTimeMillis() + "");
            }
            title = extras.getString("title");

            // A positive id, which belongs to an already-stored message, is replaced by a negative
            // one. The forward is therefore saved as a new draft, and deleteDraftIfNeeded
            // recognises drafts by their negative id.
            if (StringUtil.parseLong(message.message_id) > 0) {
                message.message_id = StringUtil.getNotNullStr(-System.currentTimeMillis() + "");//草稿消息用负值
            }
            selectInfo = message.getSelect_info();
            String content = message.parseContent();
            List<AttachDescription> list = message.getAttach_list();
            if (selectInfo != null && !TextUtils.isEmpty(selectInfo.getSelectedName())) {
                selectedNameView.setText(selectInfo.getSelectedName());
                showReceiverCount();
            }
            if (!TextUtils.isEmpty(content)) {
                contentEdit.setText(content);
            }
            // The default empty list is kept unless the message brought attachments; the adapter
            // is then built over whichever list is in place.
            if (list != null && list.size() > 0) {
                attachList = list;
            }
            attachAdapter = new NoticeAttachAdapter(getContext(), attachList, scrollView);
            mediaGrid.setAdapter(attachAdapter);
        }
    }

    /**
     * Builds "共N个" with the first and last characters black and the number red. For example, N =
     * 12 gives a four-character text with red over indices 1 to 2. Nothing is shown when the count
     * is 0.
     */
    private void showReceiverCount() {
        if (selectInfo.getReceiverNum() > 0) {
            String receiverNumTxt = "共" + selectInfo.getReceiverNum() + "个";
            SpannableString ss = new SpannableString(receiverNumTxt);
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.RED), 1, receiverNumTxt.length() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), receiverNumTxt.length() - 1, receiverNumTxt.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            receiverNumView.setText(ss);
        }
    }

    /**
     * Checks recipients first, then content. On success the screen closes; on failure it stays
     * open with the server or network error appended to the failure text.
     */
    private void sendNotice() {
        if (isNoContact()) {
            showToast("请选择联系人");
        } else if (isContentEmpty()) {
            showToast("内容不能为空");
        } else {
            showLoading("正在发送...");
            fillMessage();

            final Response.Listener<Message> messageSucListener = new Response.Listener<Message>() {
                @Override
                public void onResponse(Message messageResp) {
                    dismissLoading();
                    showToast(R.string.send_success_tip);
                    finish();
                }
            };
            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    String errorMsg = getContext().getString(R.string.send_failure_tip) + ":" + new ErrorMessageParser().getVolleyErrorMessage(getContext(), error);
                    showToast(errorMsg);

                }
            };
            // MessageApi calls this with a Message to store. The draft row, found by the current
            // negative id, is deleted before the sent copy is saved.
            LocalProcessor localProcessor = new LocalProcessor() {
                @Override
                public void save2Local(Context context, Object o) throws DBError {
                    deleteDraftIfNeeded();
                    saveMessageToDb((Message) o);
                }
            };
            MessageApi.sendWithAttachments(getContext(), isNotice, message, messageSucListener, errorListener, localProcessor);
        }

    }

    /**
     * Recipients are missing when selectInfo is null or reports that nothing is selected.
     */
    private boolean isNoContact() {
        return selectInfo == null || selectInfo.isNoSelected();
    }

    /**
     * Empty only when the trimmed text is empty and there is no attachment, so a single voice clip
     * with blank text still counts as content.
     */
    private boolean isContentEmpty() {
        return TextUtils.isEmpty(contentEdit.getText().toString().trim()) && (attachList == null || attachList.size() == 0);
    }

    /**
     * Content becomes JSON of a map with "subject" (the type name), "content" (the trimmed text)
     * and "url" (the attachment list). created_at uses "yyyy-MM-dd HH:mm:ss" with Locale.CHINA,
     * and receiver_type comes from selectInfo.
     */
    private void fillMessage() {
        Map<String, Object> request = new ArrayMap<>();
        String templateKey = MessageFilter.getTypeName(messageType);
        request.put("subject", templateKey);
        String content = contentEdit.getText().toString().trim();
        request.put("content", content);
        request.put("url", attachList);
        message.content = GsonUtil.toJson(request);
        String currentDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
        message.created_at = currentDateString;
        message.content = GsonUtil.toJson(request);
        message.select_info = GsonUtil.toJson(selectInfo);
        message.message_type = messageType;
        message.receiver_type = selectInfo.getReceiveType();
        message.is_come = 0;
        message.is_read = 1;
    }

    /**
     * Opens the gallery only after all storage permissions are granted; otherwise it shows the
     * refusal toast. The raw Action1 receives the result as an Object and casts it to Boolean.
     */
    private void requestStoragePermission() {
        RxPermissions rxPermissions = RxPermissions.getInstance(getContext());
        // 获取权限
        rxPermissions.request(PermissionConfig.STORAGE_PERMISSIONS)
                .subscribe(new Action1() {
                    public void onPermissionResult(Boolean aBoolean) {
                        if (aBoolean) {
                            // 一次性申请权限都通过了
                            com.obteria.macyandlarry.util.LogUtil.d("所有权限允许");
                            pickImage();

                        } else {
                            com.obteria.macyandlarry.util.LogUtil.e("部分权限拒绝");
                            showToast(R.string.permission_store_refuse_for_send);
                        }
                    }

                    @Override
                    public void call(Object o) {
                        onPermissionResult((Boolean) o);
                    }
                });
    }

    /**
     * The image limit is checked before the total. Example: with one image and two voice clips, 1
     * < 2 passes but 3 < 3 fails, so the attachment toast is shown. Request code 3 handles the
     * result.
     */
    private void pickImage() {
        if (hasRoomForImage()) {
            if (hasRoomForAttach()) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
            } else {
                showToast("最多" + MAX_ATTACHMENTS + "个附件", Toast.LENGTH_SHORT);
            }
        } else {
            showToast("最多" + MAX_IMAGES + "个图片", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void OnInternalClick(View parentView, View view, Integer position, Object o) {
        int id = view.getId();
        AttachDescription attachDescription = (AttachDescription) o;
        switch (id) {
            case R.id.iv_send_notice_img:
                Message message = new Message();
                message.source_image_url = attachDescription.getSourseImgUrl();
                startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", message));
                break;
            case R.id.ib_send_notice_audio:
                Message message2 = new Message();
                String path = attachDescription.source_url;
                message2.audio_path = path;
                playVoice(message2, (ImageButton) view);
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    protected void initViews() {
        leftButton = (ImageButton) findViewById(R.id.image_btn_left);
        contentEdit = (EditText) findViewById(R.id.et_edit_message);
        contentEdit.addTextChangedListener(textWatcher);
        Button rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setText(R.string.send);
        rightButton.setBackgroundResource(R.drawable.selector_send);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        selectedNameView = (TextView) findViewById(R.id.tv_select_contacts_name);
        receiverNumView = (TextView) findViewById(R.id.tv_select_contacts_num);
        selectContactsButton = (Button) findViewById(R.id.btn_select_contacts);
        selectContactsButton.setOnClickListener(this);
        templateInfoView = (TextView) findViewById(R.id.tv_select_template_info);
        selectTemplateButton = (Button) findViewById(R.id.btn_select_template);
        selectTemplateButton.setOnClickListener(this);
        mediaGrid = (FixedGridView) findViewById(R.id.lv_media);
        voiceButton = (Button) findViewById(R.id.btn_voice);
        voiceButton.setVisibility(View.VISIBLE);
        voiceButton.setOnTouchListener(new VoiceTouchListener());
        templateLayout = (LinearLayout) findViewById(R.id.ll_select_template);
        selectLayout = (LinearLayout) findViewById(R.id.ll_select);
        photoButton = (Button) findViewById(R.id.ib_photo);
        cameraButton = (Button) findViewById(R.id.ib_camera);
        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        final KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.ll_bottom_layout);
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.OnKbdStateListener() {
            @Override
            public void onKbdStateChanged(int state) {
                switch (state) {
                    case -3:
                        keyboardLayout.setVisibility(View.INVISIBLE);
                        break;
                    case -2:
                    case -1:
                        keyboardLayout.setVisibility(View.VISIBLE);
                        adjustScrollHeight();
                        break;
                    default:
                        break;
                }
            }
        });
        // Assigned here, before loadIntentData passes it to the adapter and before
        // adjustScrollHeight resizes it.
        scrollView = (ScrollView) findViewById(R.id.sv_edit);
    }

    /**
     * The file is created first, and its FileProvider URI is passed as EXTRA_OUTPUT so the camera
     * writes into cameraFile. Request code 4 reads the file rather than the result intent.
     */
    private void startCamera() {
        if (hasRoomForImage()) {
            if (hasRoomForAttach()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraFile = FileUtil.createFile(AppConfig.IMAGE_PATH, System.currentTimeMillis() + ".jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getFileUri(getContext(), cameraFile));
                startActivityForResult(intent, 4);
            } else {
                showToast("最多" + MAX_ATTACHMENTS + "个附件");
            }
        } else {
            showToast("最多" + MAX_IMAGES + "个图片");
        }
    }

    private boolean hasRoomForAttach() {
        return attachList.size() < MAX_ATTACHMENTS;
    }

    /**
     * Counts only type "1001" entries; voice clips are "1002" and count only toward the total.
     */
    private boolean hasRoomForImage() {
        int imageNum = 0;
        for (AttachDescription attach : attachList) {
            if ("1001".equals(attach.type)) {
                imageNum++;
            }
        }
        return imageNum < MAX_IMAGES;
    }

    /**
     * Starts the camera only when all camera permissions are granted; otherwise it shows the
     * refusal toast.
     */
    private void requestCameraPermission() {
        RxPermissions rxPermissions = RxPermissions.getInstance(getContext());
        // 获取权限
        rxPermissions.request(PermissionConfig.CAMERA_PERMISSIONS)
                .subscribe(new Action1() {
                    public void onPermissionResult(Boolean aBoolean) {
                        if (aBoolean) {
                            // 一次性申请权限都通过了
                            com.obteria.macyandlarry.util.LogUtil.d("所有权限允许");
                            startCamera();

                        } else {
                            com.obteria.macyandlarry.util.LogUtil.e("部分权限拒绝");
                            showToast(R.string.permission_camara_refuse_for_send);
                        }
                    }

                    @Override
                    public void call(Object o) {
                        onPermissionResult((Boolean) o);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        FileOpenUtils.hideSoftInput(getContext(), contentEdit);
        switch (v.getId()) {
            case R.id.image_btn_left:
                saveDraft();
                finish();
                break;
            case R.id.btn_right:
                sendNotice();
                break;
            case R.id.ib_photo:
                requestStoragePermission();
                break;
            case R.id.ib_camera:
                requestCameraPermission();
                break;
            case R.id.btn_select_contacts:
                openContactSelector();
                break;
            case R.id.btn_select_template:
                openTemplateSelector();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_notice);
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaGrid.setAdapter(null);
        attachAdapter = null;
        recorderPlaceholder.release();
        LogUtil.d("send notice onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                UxinApplication uxinApplication = (UxinApplication) getApplication();
                Map info = uxinApplication.getDataMap();
                SelectInfo temInfo = (SelectInfo) info.get("select_info");
                selectInfo = temInfo;
                String selectTxt = selectInfo.getSelectedName();
                selectedNameView.setText(selectTxt);
                showReceiverCount();
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            String templateContent = extras.getString("template_content");
            contentEdit.setText(templateContent);
            templateInfoView.setText(templateContent);
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            if (cameraFile != null && cameraFile.length() > 0) {
                if (isImageSizeValid(cameraFile)) {
                    new ImageCompressTask().execute(cameraFile);
                } else {
                    showToast(R.string.toast_img_max);
                }

            } else {
                showToast("照片保存失败");
            }

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            // The gallery URI is resolved to a file path through the MediaStore DATA column; a URI
            // with no row shows the "not supported" dialog.
            Uri uri = PictureUtil.getIntentUri(data);
            if (uri == null) {
                showToast(R.string.toast_error_take_photo);
                return;
            }
            String localPath;
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);

            // moveToNext confirms there is a row, and moveToFirst returns to that same first row.
            // The cursor is closed on both branches.
            if (actualimagecursor != null && actualimagecursor.moveToNext()) {
                int actual_image_column_index;
                actualimagecursor.moveToFirst();
                actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
                localPath = actualimagecursor.getString(actual_image_column_index);
                actualimagecursor.close();
            } else {
                if (actualimagecursor != null) {
                    actualimagecursor.close();
                }
                DialogUtil.showDialog(getContext(), "暂不支持!");
                return;
            }
            LogUtil.i("picturePath:" + localPath);

            if (!TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (isImageSizeValid(file)) {
                    new ImageCompressTask().execute(file);
                } else {
                    showToast(R.string.toast_img_max);
                }
            } else {
                showToast("照片保存失败");
            }
        }
    }

    /**
     * Holds state for one gesture: when it began, whether the user slid up to cancel, and the
     * starting Y coordinate.
     */
    private class VoiceTouchListener implements View.OnTouchListener {
        private long pressTime;
        private boolean cancelled;
        private float touchStartY;

        /**
         * True when the time since pressTime is strictly between 0 and 800 ms. For example, 500 ms
         * gives true, while 0 ms or 800 ms gives false.
         */
        public boolean isLongPress() {
            long llt = System.currentTimeMillis() - pressTime;
            if (0 < llt && llt < (LONG_PRESS_DELAY + 300)) {
                return true;
            }
            return false;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleTouch(event);
        }

        /**
         * Every record permission is checked on each event. When one is missing, ACTION_DOWN
         * requests it instead of recording. The return value is true only if the permission
         * callback reported success before this method returned, since the flag is reset on entry.
         */
        private boolean handleTouch(MotionEvent event) {
            recordPermissionGranted = false;
            boolean permission = true;
            RxPermissions mRxPermissions = RxPermissions.getInstance(getContext());
            for (String permissionPer : PermissionConfig.RECORD_PERMISSIONS) {
                if (!mRxPermissions.hasPermission_(permissionPer)) {
                    permission = false;
                }
            }
            boolean needRequestPermission = !permission;
            if (needRequestPermission && event.getAction() == MotionEvent.ACTION_DOWN) {
                pressTime = System.currentTimeMillis();
                if (!isLongPress()) {
                    requestRecordPermission();
                }
            } else {
                handleTouchAction(event);
            }
            return recordPermissionGranted;
        }

        /**
         * Stores the result in recordPermissionGranted and shows a toast on refusal. Recording
         * does not start here, so the user must press again.
         */
        private void requestRecordPermission() {
            RxPermissions rxPermissions = RxPermissions.getInstance(getContext());
            // 获取权限
            rxPermissions.request(PermissionConfig.RECORD_PERMISSIONS)
                    .subscribe(new Action1() {
                        public void onPermissionResult(Boolean aBoolean) {
                            if (aBoolean) {
                                // 一次性申请权限都通过了
                                com.obteria.macyandlarry.util.LogUtil.d("所有权限允许");

                            } else {
                                com.obteria.macyandlarry.util.LogUtil.e("部分权限拒绝");
                                showToast(R.string.permission_record_refuse_for_send);
                            }
                            recordPermissionGranted = aBoolean;
                        }

                        @Override
                        public void call(Object o) {
                            onPermissionResult((Boolean) o);
                        }
                    });
        }

        /**
         * Trace of a quick tap: DOWN queues START for 500 ms later, and UP at 200 ms sends STOP.
         * finishRecording removes the pending START, finds no recorder and no recordFile, and
         * shows the too-short toast.
         */
        private boolean handleTouchAction(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelled = false;
                    hasSentVoice = false;
                    touchStartY = event.getY();
                    voiceButton.setBackgroundResource(R.drawable.btn_speak_pressed);
                    voiceButton.setText(R.string.release_to_cancle);
                    voiceButton.setTextColor(getContext().getResources().getColor(R.color.white));
                    pressStartTime = System.currentTimeMillis();
                    recordHandler.sendEmptyMessageDelayed(MSG_START_RECORDING, LONG_PRESS_DELAY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Y decreases upward, so a drag of at least 60 px marks the clip as cancelled;
                    // for example, a start at 400 and a current 330 give -70. This takes effect
                    // only once the dialog's tip view exists.
                    if (event.getY() - touchStartY <= -60f) {
                        if (voiceTipView != null) {
                            voiceTipView.setTextColor(getContext().getResources().getColor(R.color.red));
                            voiceTipView.setText("松开手指，取消发送");
                            cancelled = true;
                        }
                    } else {
                        if (voiceTipView != null) {
                            voiceTipView.setTextColor(getContext().getResources().getColor(R.color.white));
                            voiceTipView.setText("手指上滑，取消发送");
                            cancelled = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The cancel flag travels as a boxed Boolean in msg.obj and is unboxed in
                    // handleMessage.
                    recordHandler.obtainMessage(MSG_STOP_RECORDING, cancelled).sendToTarget();
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    //录音对话框显示
    void showRecordDialog() {
        recordDialog = new Dialog(this, R.style.DialogStyle);
        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View v = View.inflate(getContext(), R.layout.my_dialog, null);
        voiceTipView = (TextView) v.findViewById(R.id.voicetip);
        recordDialog.setContentView(v);
        recordDialog.setCanceledOnTouchOutside(false);
        dialogImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
        recordDialog.show();

    }

    //音量长短 录音对话框切换图片
    void updateAmplitudeIcon() {
        if (amplitude < 200) {
            dialogImage.setImageResource(R.drawable.record_animate_01);
        } else if (amplitude > 200 && amplitude < 400) {
            dialogImage.setImageResource(R.drawable.record_animate_02);
        } else if (amplitude > 400 && amplitude < 800) {
            dialogImage.setImageResource(R.drawable.record_animate_03);
        } else if (amplitude > 800 && amplitude < 1600) {
            dialogImage.setImageResource(R.drawable.record_animate_04);
        } else if (amplitude > 1600 && amplitude < 3200) {
            dialogImage.setImageResource(R.drawable.record_animate_05);
        } else if (amplitude > 3200 && amplitude < 5000) {
            dialogImage.setImageResource(R.drawable.record_animate_06);
        } else if (amplitude > 5000 && amplitude < 7000) {
            dialogImage.setImageResource(R.drawable.record_animate_07);
        } else if (amplitude > 7000 && amplitude < 10000) {
            dialogImage.setImageResource(R.drawable.record_animate_08);
        } else if (amplitude > 10000 && amplitude < 14000) {
            dialogImage.setImageResource(R.drawable.record_animate_09);
        } else if (amplitude > 14000 && amplitude < 17000) {
            dialogImage.setImageResource(R.drawable.record_animate_10);
        } else if (amplitude > 17000 && amplitude < 20000) {
            dialogImage.setImageResource(R.drawable.record_animate_11);
        } else if (amplitude > 20000 && amplitude < 24000) {
            dialogImage.setImageResource(R.drawable.record_animate_12);
        } else if (amplitude > 24000 && amplitude < 28000) {
            dialogImage.setImageResource(R.drawable.record_animate_13);
        } else if (amplitude > 28000) {
            dialogImage.setImageResource(R.drawable.record_animate_14);
        }
    }

    /**
     * Caps the input at MAX_LENGTH: afterTextChanged shows a toast and deletes everything from
     * index 500 to the length recorded in lastText.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence lastText;
        private static final int MAX_LENGTH = 500;

        @Override
        public void afterTextChanged(Editable s) {
            if (lastText.length() > MAX_LENGTH) {
                showToast("最多输入" + MAX_LENGTH + "个字");
                s.delete(MAX_LENGTH, lastText.length());
                return;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    public void onInternalLongClick(View parentView, View view, Integer position, Object o) {
        final Dialog popupWindow;
        final int pos = position;
        DialogHolder dialogHolder = DialogUtil.getInstance().shareNoticeInfo(this, view, R.layout.share_dialog, "");
        popupWindow = dialogHolder.getDialog();
        dialogHolder.getFirstText().setVisibility(View.GONE);
        dialogHolder.getThirdText().setText("取消");
        dialogHolder.getSecondText().setBackgroundResource(R.drawable.popup_side_l);
        dialogHolder.getThirdText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        dialogHolder.getSecondText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachAdapter.remove(pos);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            saveDraft();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayback();
        // Leaving the screen stops playback, ends any recording in progress and closes the record
        // dialog.
        recordHandler.removeMessages(MSG_START_RECORDING);
        // The stop is posted instead of called directly, so it runs later on recordHandler, with
        // cancelled false so a long enough clip is kept.
        if (recorder != null) {
            recordHandler.obtainMessage(MSG_STOP_RECORDING, false).sendToTarget();
        }
        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.dismiss();
        }
        LogUtil.d("send notice onStop");
    }

    /**
     * Saves only when there is content, using the message's current id, which is negative for new
     * drafts. Failures are printed and swallowed so leaving the screen still goes ahead.
     */
    protected void saveDraft() {
        if (!isContentEmpty()) {
            fillMessage();
            try {
                saveMessageToDb(message);
                showToast("已保存草稿到已发" + MessageFilter.getTypeName(messageType));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.i("保存到草稿");
        }
    }


    /**
     * Only negative ids, the drafts created on this screen, are deleted. For example, "-12345"
     * parses below 0 and is deleted. Errors are swallowed so the sent copy is still saved.
     */
    protected void deleteDraftIfNeeded() {
        if (StringUtil.parseLong(message.message_id) < 0) {
            try {
                new MessageDao().deleteByMessageId(getContext(), message.message_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (recorder == null) {
                return;
            }
            if (recordDialog != null && recordDialog.isShowing()) {
                recordDialog.dismiss();
                recordHandler.obtainMessage(MSG_STOP_RECORDING, false).sendToTarget();
            }
        }
    }


    /**
     * Uses only the first file. The background step builds a thumbnail and a resampled original;
     * back on the UI thread, an image attachment ("1001") is added with both paths. A loading
     * indicator covers the whole run.
     */
    private class ImageCompressTask extends FixedAsyncTask<File, Void, String[]> {
        protected String[] compressImages(File... file) {
            LogUtil.i("开始图片重采样:" + DateUtil.getCurDate(System.currentTimeMillis()));
            try {
                File sourceImageFile = file[0];
                File thumbnail = PictureUtil.getThumbnail(sourceImageFile.getAbsolutePath());
                File sourceImage = PictureUtil.getSampOriginalPic(sourceImageFile.getAbsolutePath());
                return new String[]{thumbnail.getAbsolutePath(), sourceImage.getAbsolutePath()};
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("图片重采样失败");
            }
            return null;
        }

        @Override
        protected String[] doInBackground(File... files) {
            return compressImages(files);
        }

        @Override
        protected void onPostExecute(final String[] scaledImagePaths) {
            onImagesProcessed(scaledImagePaths);
        }

        protected void onImagesProcessed(String[] scaledImagePaths) {
            super.onPostExecute(scaledImagePaths);
            dismissLoading();

            LogUtil.i("完成图片重采样:" + DateUtil.getCurDate(System.currentTimeMillis()));
            // Requires exactly two non-empty paths; the null returned on failure shows the failure
            // toast instead.
            if (scaledImagePaths != null && scaledImagePaths.length == 2 && !TextUtils.isEmpty(scaledImagePaths[0]) && !TextUtils.isEmpty(scaledImagePaths[1])) {
                AttachDescription attach = new AttachDescription();
                attach.type = "1001";
                attach.setThumbImgUrl(scaledImagePaths[0]);
                attach.setSourseImgUrl(scaledImagePaths[1]);
                attachAdapter.addAttachment(attach);
            } else {
                showToast("图片重采样失败");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.waiting);
        }
    }

    /**
     * Start code for recordHandler, sent 500 ms after ACTION_DOWN and removed again if the finger
     * lifts sooner.
     */
    private static final int MSG_START_RECORDING = 0;
    private static final int STATE_POLLING = 1;
    private static final int STATE_STOPPED = 2;
    private static final int STATE_TIMEOUT = 3;
    private static final int STATE_LIMIT = 4;
    private static final long MIN_VOICE_DURATION = 1 * 1000;
    private static final int STATE_IDLE = 5;
    /**
     * Set when the 60 s timeout has already added the clip, checked on the finger-up path before
     * adding, and reset on the next ACTION_DOWN.
     */
    private boolean hasSentVoice = false;
    /**
     * Reset at the start of every touch and written by the record-permission callback; handleTouch
     * returns it.
     */
    private boolean recordPermissionGranted;

    /**
     * Runs every recording step on the thread that created it, in the order the messages arrive.
     */
    private Handler recordHandler = new Handler() {
        // MediaRecorder.getMaxAmplitude returns the peak since the previous call, so each poll
        // reflects the last 100 ms. The poll queues itself again until finishRecording removes it.
        private void pollAmplitude() {
            amplitude = recorder.getMaxAmplitude();
            updateAmplitudeIcon();
            recordHandler.sendEmptyMessageDelayed(MSG_POLL_AMPLITUDE, AMPLITUDE_POLL_INTERVAL);
        }

        // Clears every queued recording message first, so no pending poll or timeout reaches a
        // released recorder.
        private void finishRecording(boolean cancelled, boolean automatically) {
            try {
                recordHandler.removeMessages(MSG_START_RECORDING);
                recordHandler.removeMessages(MSG_POLL_AMPLITUDE);
                recordHandler.removeMessages(MSG_STOP_RECORDING);
                recordHandler.removeMessages(MSG_MAX_DURATION);
                voiceButton.setBackgroundResource(R.drawable.btn_speak_pressed);
                voiceButton.setText(R.string.press_to_talk);
                voiceButton.setTextColor(getContext().getResources().getColor(R.color.press_to_talk));
                if (recorder != null) {
                    recordDialog.dismiss();
                    // stop() sits inside try/finally so the recorder is released and set to null
                    // even if stop() throws; the outer catch then shows the failure toast.
                    try {
                        recorder.stop();
                    } finally {
                        recorder.release();
                        recorder = null;
                    }
                }
                // A cancelled recording is stopped and released like any other but never becomes
                // an attachment.
                if (cancelled) {
                    return;
                }
                if (recordFile != null) {
                    int voiceDuration = MediaUtil.getVoiceDuration(getContext(), recordFile.getAbsolutePath());
                    boolean tooShort = voiceDuration < MIN_RECORD_DURATION;
                    // Zero is checked before the too-short test because 0 is also below 1000; a
                    // zero duration gets the permission toast instead.
                    if (voiceDuration == 0) {
                        showToast(R.string.record_permission_prohibit);
                        return;
                    }
                    if (tooShort) {
                        showToast(R.string.record_time_too_short);
                        return;
                    }
                    AttachDescription audioAttach;
                    if (automatically) {
                        hasSentVoice = true;
                        audioAttach = new AttachDescription();
                        audioAttach.type = "1002";
                        audioAttach.source_url = recordFile.getAbsolutePath();
                        audioAttach.duration = MediaUtil.calculateDuration(voiceDuration);
                        attachAdapter.addAttachment(audioAttach);
                    } else {
                        if (cancelled || hasSentVoice) {
                            return;
                        }
                        hasSentVoice = false;
                        audioAttach = new AttachDescription();
                        audioAttach.type = "1002";
                        audioAttach.source_url = recordFile.getAbsolutePath();
                        audioAttach.duration = MediaUtil.calculateDuration(voiceDuration);
                        attachAdapter.addAttachment(audioAttach);
                    }
                } else {
                    showToast(R.string.record_time_too_short);
                }

            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.record_failure);
            } finally {
                // recordFile is cleared on every exit, so each recording file is used at most
                // once.
                recordFile = null;
            }
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case MSG_START_RECORDING:
                    startRecording();
                    break;
                case MSG_POLL_AMPLITUDE:
                    pollAmplitude();
                    break;

                case MSG_STOP_RECORDING:
                    boolean cancelled = (boolean) msg.obj;
                    finishRecording(cancelled, false);
                    break;

                // The 60 s limit shows a toast and keeps the clip, with automatically set to true.
                case MSG_MAX_DURATION:
                    showToast("最大录音时间到");
                    finishRecording(false, true);
                    break;

                case MSG_MAX_ATTACH:
                    recordHandler.removeMessages(MSG_MAX_ATTACH);
                    // Shows the attachment-limit toast only when msg.obj is true.
                    boolean hasAttach = (boolean) msg.obj;
                    if (hasAttach) {
                        LogUtil.d("最大附件数量");
                        showToast("最多" + MAX_ATTACHMENTS + "个附件");
                    }
                    break;

            }
        }
    };

    /**
     * Creates the MediaRecorder kept in recorderPlaceholder, which onDestroy releases.
     */
    public SendNoticeActivity() {
        recorderPlaceholder = new MediaRecorder();
    }
    final MediaRecorder recorderPlaceholder;

    private Handler handler = new Handler();

}
