/*
 * Drives a bottom-anchored audio widget over a host Activity, switching one reused AlertDialog
 * between modes chosen by an int type: 0 plays audio files parsed from a URL, 14 picks a recording
 * kind, 11 records, 13 reviews and uploads the recording, and 2 plays the first parsed file next
 * to the user's recording and shows a score badge. showRecordView is the entry point. It builds
 * the view (plus a hidden PopupWindow copy whose height is reported to the listener), resets
 * player and recorder, parses the URL into files and applies the per-mode UI. Views, the player,
 * the recorder and the timers live in shared fields that each createContentView call rebinds, and
 * a single Handler runs the record timer, the progress ticker and delayed next-file playback.
 * Player completion returns through onSuccess/onError, and state changes go out as WidgetEvent
 * messages.
 */
package com.obteria.macyandlarry.webview.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.account.AccountApi;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.parser.UploadResultParser;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.UploadResultEntity;
import com.obteria.macyandlarry.pojo.ResFileEntity;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.DensityUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.MediaRecorderUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.audiorecord.RecordFileUtil;
import com.obteria.macyandlarry.util.cache.AudioCacheUtil;
import com.obteria.macyandlarry.util.cache.BaseStatusListener;
import com.obteria.macyandlarry.webview.entity.WidgetEvent;
import com.valrivel.utils.permission.PermissionHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as the player's status listener (onSuccess/onError at the end), so a finished file can
 * advance multi-file playback or reset play icons. Needs an Activity context: several methods cast
 * it to Activity, and uploads cast it to BaseActivity.
 */
public class RecordPopupUtil implements BaseStatusListener{
   /**
    * Used both for inflation and dialogs and, through casts, as the host Activity whose window
    * alpha and UI thread are used.
    */
   private Context context;

    /**
     * Created with the default constructor, so it posts to the Looper of the constructing thread;
     * recordTimer, progressTicker and playCurrentRunnable all run there and touch views, so the
     * object has to be built on the thread that owns the views.
     */
    Handler handler = new Handler();

    /**
     * Confirmation shown before closing the recording panel; dismissAll and dismissPopups close it
     * if it is still showing.
     */
    private AlertDialog closeConfirmDialog;
    /**
     * Bottom-left dialog for type 14 (choosing recordType); replaced rather than reused on each
     * showDialog call with 14.
     */
    AlertDialog recordTypeDialog;
    /**
     * Main bottom panel for types 0, 2, 11 and 13. showDialog dismisses and recreates it on each
     * mode switch, and a null value is what makes showRecordView build a fresh one.
     */
    AlertDialog recordDialog;

    /**
     * scorePopup is the hidden measuring copy built by showRecordView; listPopup and voicePopup
     * are replaced by showListPopup and showVoicePopup, and dismissPopups closes all three.
     */
    private PopupWindow scorePopup,
    listPopup,
    voicePopup;

    /**
     * Score badge views from the type 2 layout; showScore draws only when scoreLayout and
     * scoreText are both bound.
     */
    private RelativeLayout scoreLayout;

    private View triangleView;

    private TextView scoreText;

    /** 当前是不是新建 */
    private boolean isNewRecord = true;

    /**
     * Recreated by initRecorder each time a type 11 or type 2 view is inflated; toggleRecording
     * logs an error instead of recording while it is still null.
     */
    private MediaRecorderUtil recorderUtil;

    /**
     * May be null; notifyEvent drops events in that case.
     */
    private WidgetEventListener eventListener;


    /**
     * 当前录音时长
     */
    private int elapsedSeconds = 0;

    /**
     * Result of the last finished recording. getRecordPath reads its source_url, and the confirm,
     * upload and my-record actions treat null here as no recording.
     */
    private AttachDescription attachment;

    /**
     * Segment paths merged in new-record mode; after each merge it holds only the merged file, so
     * the next segment is appended to it.
     */
    private List<String> recordedPaths;

    /**
     * Bound by whichever layout was inflated last: recordStatusText may come from the type 11 or
     * the type 2 layout, timeText only from type 0.
     */
    private TextView listNumberText,
            timeText,
            recordStatusText;


	/** 是否正在播放 */
	private boolean isPlayingAudio = false;
    /** 当前正在播放位置 */
    private int playPosition = 0;

    /**
     * Each button is assigned only by the layout that owns it (play from type 0, record and
     * confirm from 11, recordPlay from 13, readWord, listen and myRecord from 2), so most uses
     * check for null first.
     */
    private ImageButton playButton, recordButton,
            recordPlayButton,

    readWordButton,

    listenButton,

    myRecordButton,

    recordConfirmButton;



    private LinearLayout progressLayout;

    private SeekBar progressBar;


                    /**
     * 播放设置
     */
    private AudioPlayUtil audioPlayer;

    /**
     * Files parsed from audioUrl by configure; currentFileIndex walks through them in type 0,
     * while type 2 only plays the first entry.
     */
    private List<ResFileEntity> resFiles = new ArrayList<ResFileEntity>();
    /**
     * Kept so the type 14 popup's dismiss handler and refreshListPopup can rebuild the view with
     * the same source.
     */
    private String audioUrl;
    /**
     * 最大录制时间
     */
    private int maxRecordSeconds = 180;

    /**
     * Ticks once per second while recording, showing elapsed time in recordStatusText. It stops
     * reposting once elapsedSeconds passes maxRecordSeconds: with 180 it shows 0 through 180 and
     * then stops. onRecorderStart posts it; stop, finish, close and reset remove it.
     */
    Runnable recordTimer = new Runnable() {

        @Override
        public void run() {
            if (elapsedSeconds <= maxRecordSeconds) {
                String time = StringUtil.getHMSTime(elapsedSeconds);
                setStatusText(time);

                // Incremented after display. In new-record mode the counter is not reset between
                // segments, so it becomes the merged file's duration.
                elapsedSeconds++;

                // 计时器循环
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Set by configure from showProgress; when false, applyModeUi hides the progress row in type
     * 0.
     */
    private boolean isProgressVisible = false;


    /**
     * 排行榜
     */
    private int listNumber = 0;
    /**
     * 播放延迟
     */
    private long playDelayMillis = 0;
    /**
     * Time of the last accepted record tap, for toggleRecording's debounce.
     */
    private long lastClickTime = 0;

    /**
     * 录音类型：0 背诵，1 朗读
     */
    private int recordType = 0;

	/** 当前播放文件指针 */
	private int currentFileIndex = 0;
	
	/**
	 * Which track type 2 is playing: 0 for the parsed audio, 1 for the user's recording. onSuccess
	 * uses it to reset the matching button icon.
	 */
	private int playingType = 0;
	
	/**
	 * Current mode (0, 2, 11, 13 or 14). showDialog, showListPopup, configure and refreshListPopup
	 * set it; onSuccess, stopPlayback, applyModeUi and the error and upload handlers branch on it.
	 */
	private int widgetType = 0;

	/**
	 * True when resFiles has zero or one entry; chooses between an mm:ss/mm:ss time label and a
	 * k/N file counter.
	 */
	private boolean singleFile = true;
	
	/**
	 * Set when a recording kind is picked in the type 14 chooser so the popup's dismiss handler
	 * does not fall back to type 0; the handler clears it again.
	 */
	private boolean skipDismissHandling = false;
	
	/**
	 * True while the user drags the seek bar, which stops updatePlayProgress from moving the
	 * thumb.
	 */
	private boolean isSeeking = false;

    /**
     * Refreshes the progress bar and time label every second until cancelPlayCallbacks removes it;
     * playAudio and resume post it.
     */
    Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            updatePlayProgress();

            handler.postDelayed(progressTicker, 1000);
        }
    };

    /**
     * Posted by schedulePlayback when a delay is set; it re-checks isPlayingAudio when it runs, so
     * a pause during the delay leaves the next file unplayed.
     */
    Runnable playCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            if (!resFiles.isEmpty() && isPlayingAudio) {
                playAudio(resFiles.get(currentFileIndex).url, null);
            }
        }
    };

    /**
     * Minimum gap between accepted record taps, in milliseconds.
     */
    private static final int DEBOUNCE_INTERVAL_MS = 2000;


    /**
     * Nothing is built here; views, player and recorder appear only once showRecordView or another
     * show method runs.
     */
    public RecordPopupUtil(Context context, WidgetEventListener eventListener) {
        this.context = context;
        this.eventListener = eventListener;
    }

    /**
     * Callback for the OK button of showCloseConfirm.
     */
    private interface CloseConfirmListener {
        void onConfirm();
    }

    /**
     * 设置对话框
     */
    private void configure(int type, int showProgress, String url, int listNum) {
        // Stores the mode and source for later rebuilds. showRecordView calls this after the views
        // are built, so applyModeUi sees the new file list.
        widgetType = type;
        isProgressVisible = showProgress != 0;

        // A non-empty url is parsed into resFiles and playback restarts from the first file; an
        // empty or null url clears the list, which leaves play disabled in type 0.
        if (!TextUtils.isEmpty(url)) {
            audioUrl = url;
            //根据url解析音频文件列表
            resFiles = new AudioCacheUtil().audioUrlParser(url);
            currentFileIndex = 0;
        } else {
            audioUrl = null;
            resFiles.clear();
        }
        // Zero or one file counts as single; a URL that parses into 3 files gives singleFile false
        // and a 1/3 counter.
        singleFile = resFiles.size() > 1 ? false : true;
        listNumber = listNum;
    }

    /**
     * Only mode 0 owns timeText, so other types are ignored; onSuccess uses this to show the k/N
     * counter.
     */
    private void setTimeText(int type, String text) {

        switch (type) {
            case 0:

                if (null == timeText) {
                    LogUtil.e("ui components is null.");
                    return;
                }
                timeText.setText(text);
                break;

            default:

                break;
        }
    }

    /**
     * Builds the content for type and shows it as a dialog. Types 0, 2, 11 and 13 share
     * recordDialog and type 14 uses recordTypeDialog; any other type inflates nothing and shows
     * nothing.
     */
    private void showDialog(final Context context, final View view, int type) {

        View dialogView = createContentView(context, view, type);

        // 全局提示窗 begin
        switch (type) {
            case 0:
            case 2:
            case 11:
            case 13:
                // widgetType is updated here so later handlers (errors, uploads, onSuccess) act on
                // the panel that is actually showing.
                widgetType = type;
                if (recordDialog != null && recordDialog.isShowing()) {
                    recordDialog.dismiss();
                    recordDialog = null;
                }

                // Not cancelable and not closed by outside touches; leaving goes through the
                // panel's own buttons or the back-key handler below.
                recordDialog = new AlertDialog.Builder(this.context)
                        .setView(dialogView)
                        .setCancelable(false)
                        .create();
                recordDialog.show();
                Window recordWindow = recordDialog.getWindow();
                recordWindow.setGravity(Gravity.BOTTOM);
                recordDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失

                // No dimming plus FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the
                // Activity window behind it, so the panel acts like a bar rather than a modal.
                recordWindow.setDimAmount(0f);
                recordWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                recordWindow.getDecorView().setPadding(0, 0, 0, 0);
                recordWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                WindowManager.LayoutParams recordParams = recordWindow.getAttributes();
                // Full width, content height and zero decor padding make the panel span the bottom
                // edge.
                recordParams.width = LayoutParams.MATCH_PARENT;
                recordParams.height = LayoutParams.WRAP_CONTENT;
                recordWindow.setAttributes(recordParams);

                recordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // Back closes every popup and dialog, then re-dispatches the key to the
                        // Activity so its own back handling still runs; the event is consumed only
                        // when the context is an Activity.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            dismissPopups();
                            dismissAll();
                            if (RecordPopupUtil.this.context instanceof Activity) {
                                ((Activity) RecordPopupUtil.this.context).dispatchKeyEvent(event);
                                return true;
                            }
                        }
                        return false;
                    }
                });

                break;

            case 14:
                // The type 14 dialog keeps the default cancelable behaviour, so back or an outside
                // touch closes it without a choice.
                if (recordTypeDialog != null && recordTypeDialog.isShowing()) {
                    recordTypeDialog.dismiss();
                    recordTypeDialog = null;
                }

                recordTypeDialog = new AlertDialog.Builder(this.context)
                        .setView(dialogView)
                        .create();
                recordTypeDialog.show();
                Window window = recordTypeDialog.getWindow();
                window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Fixed width of 120 dp at bottom-left; verticalMargin 0.15f lifts it off the
                // bottom edge by 15% of the container height.
                layoutParams.width = DensityUtil.dip2px(context, 120);
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.verticalMargin = 0.15f;
                window.setAttributes(layoutParams);
                break;

            default:

                break;
        }
    }

    /**
     * Asks for confirmation that closing discards the recording; only OK runs the listener, Cancel
     * just closes the dialog.
     */
    private void showCloseConfirm(Context context, final CloseConfirmListener listener) {

        closeConfirmDialog = new AlertDialog.Builder(context).setTitle("关闭后录音文件将被删除，请确认是否关闭？").setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                listener.onConfirm();
            }
        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeConfirmDialog.dismiss();
            }
        }).create();
        closeConfirmDialog.show();

    }

    /**
     * Reports the view's measured height to the listener once, on the first pre-draw after layout;
     * the listener removes itself so later redraws send nothing.
     */
    private void observeDialogHeight(final View view) {

        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressWarnings("deprecation")
            public boolean onPreDraw() {

                view.getViewTreeObserver().removeOnPreDrawListener(this);
                int dialogSize = view.getMeasuredHeight();
                LogUtil.v("Dialog height: " + dialogSize);

                notifyEvent(WidgetEvent.WDGE_GET_DIALOGSIZE, dialogSize);

                return true;
            }
        });

    }

    /**
     * Replaces any existing voice popup with a new one for type; createPopup returns null for a
     * null view.
     */
    private void showVoicePopup(final View view, int type) {

        if (this.voicePopup != null) {
            voicePopup.dismiss();
            voicePopup = null;
        }

        voicePopup = createPopup(context, view, type);
    }


    /**
     * Wires a new recorder to the panel. dialogView is the anchor used to reshow dialogs or
     * upload; popupView goes to the recorder (null for type 11, the read-word button for type 2).
     * The branch at the end reads isNewRecord as it stands now, and showRecordView only updates it
     * afterwards in applyModeUi.
     */
    private void initRecorder(final View dialogView, final View popupView) {

        recorderUtil = new MediaRecorderUtil(context, popupView);
        recorderUtil.setRecordType(0);

        recorderUtil.setListener(new MediaRecorderUtil.OnMediaRecorderUtilListener() {

            @Override
            public void onVoiceChanged() {
            }

            @Override
            public void onRecorderStop() {

                // In score mode (isNewRecord false) each recording counts from zero; in new-record
                // mode the count keeps running across segments.
                if (!isNewRecord) {
                    elapsedSeconds = 0;
                }

                handler.removeCallbacks(recordTimer);

                if (null != recordConfirmButton) {
                    recordConfirmButton.setEnabled(true);
                }

            }

            @Override
            public void onRecorderStart() {
                // Recording and playback are exclusive: any audio is stopped and the listen button
                // returns to its idle icon.
                if (audioPlayer != null) {
                    audioPlayer.stopMusic();
                }
                if (null != listenButton) {
                    listenButton.setImageResource(R.drawable.selecter_listen_action);
                }

                handler.post(recordTimer);

            }

            @Override
            public void onRecorderOver(AttachDescription mAttachDescription) {

                handler.removeCallbacks(recordTimer);

                if (!isNewRecord) {
                    elapsedSeconds = 0;
                }

                if (null != mAttachDescription) {

                    attachment = mAttachDescription;
                    Log.e("RecordPopupWindowUtil", mAttachDescription.getDuration());

                    // New-record mode appends the segment and merges all paths into one file.
                    // Example: first segment a gives [a], merged to m1, list reset to [m1]; second
                    // segment b gives [m1, b], merged to m2. The merged file replaces the
                    // attachment path and its duration becomes elapsedSeconds. If the merge yields
                    // no file, the attachment keeps the segment path.
                    if (isNewRecord) {
                        recordedPaths.add(attachment.source_url);
                        File file = RecordFileUtil.mergeARMFiles(context, recordedPaths);

                        if (null != file && file.exists()) {

                            attachment.source_url = file.getAbsolutePath();
                            attachment.duration = Long.toString(elapsedSeconds);

                            recordedPaths.clear();
                            recordedPaths.add(file.getAbsolutePath());
                        }

                    } else {
                        // Score mode uploads each finished recording at once instead of merging.
                        uploadRecord(dialogView, attachment.source_url);
                    }

                    // 录音完成后点击播放

                    if (null != myRecordButton) {

                        // Playback of the new recording and the confirm button are enabled now
                        // that a file exists.
                        myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                        myRecordButton.setEnabled(true);
                    }

                    if (null != recordConfirmButton) {
                        recordConfirmButton.setEnabled(true);
                    }

                }

            }

            @Override
            public void onRecorderError(int errorCode) {

                // When the recording panel is showing with its buttons bound, an error only resets
                // the record icon and re-enables confirm; otherwise only errorCode -2 is handled.
                if (11 == widgetType
                        && null != recordButton
                        && null != recordConfirmButton) {

                    recordButton.setImageResource(R.drawable.selecter_record_big_action);
                    recordConfirmButton.setEnabled(true);

                } else if (errorCode == -2) {
                    // Drops any partial recording, then, outside score mode, rebuilds the
                    // recording panel (type 11) in place of the current dialog.
                    resetRecording();

                    // dialog 回退
                    if (2 != widgetType) {

                        if (null != recordDialog) {
                            recordDialog.dismiss();
                        }

                        showDialog(context, dialogView, 11);
                    }

                    // recordType 0 also reports WDGE_BEISONG with 2, the same value sent when
                    // recording stops.
                    if (0 == recordType) {
                        notifyEvent(WidgetEvent.WDGE_BEISONG, 2);
                    }
                }
            }
        });

        recorderUtil.setRecordBtnLitener(new MediaRecorderUtil.OnRecordBtnListener() {

            @Override
            public void onActionUp() {

            }

            @Override
            public void onActionNormal() {

            }

            @Override
            public void onActionMove() {

            }
        });

        // New-record mode raises the limit to 1800 seconds and starts an empty segment list; score
        // mode keeps the current limit and only clears recording state.
        if (isNewRecord) {
            maxRecordSeconds = 1800;
            recorderUtil.setRecordMaxTime(maxRecordSeconds);
            if (null == recordedPaths) {

                recordedPaths = new ArrayList<String>();
            } else {
                recordedPaths.clear();
            }

        } else {
            resetRecordState();
        }
    }

    /**
     * Uploads the file at path under the form key filename. On success the uploaded name is sent
     * as WDGE_UPLOAD_OK; score mode stays where it is, other modes go back to the type 0 panel.
     * The loading dialog is closed on every outcome: success, server failure, network error or an
     * exception while building the request.
     */
    private void uploadRecord(final View dialogView, String path) {
        ((BaseActivity) context).showLoadingDialog("正在上传...");
        try {
            File file = new File(path);
            Map<String, File> files = new ArrayMap<>();
            files.put("filename", file);
            AccountApi.uploadEnglishRecord(null, null, files, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    ((BaseActivity) context).dismissLoadingDialog();
                    // A null parse result or an issuc other than 1 counts as failure; the toast
                    // shows the server's message when an entity exists.
                    UploadResultEntity entity = new UploadResultParser().parseUploadResult(response);
                    if (entity != null && entity.issuc == 1) {
                        notifyEvent(WidgetEvent.WDGE_UPLOAD_OK, entity.filename);

                        if (2 == widgetType) {
                            return;
                        }
                        if (null != recordDialog) {
                            recordDialog.dismiss();
                        }
                        showDialog(context, dialogView, 0);

                    } else {
                        String errMsg = entity != null ? entity.getMsg() : "上传失败";
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ((BaseActivity) context).dismissLoadingDialog();
                    Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Exceptions here, from the file or the request setup, are wrapped in a VolleyError
            // only to reuse its message in the toast.
            e.printStackTrace();
            ((BaseActivity) context).dismissLoadingDialog();
            VolleyError error = new VolleyError(e);
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single exit point for events to the host; a null listener silences them.
     */
    private void notifyEvent(WidgetEvent event, Object message) {
        if (eventListener != null) {
            eventListener.onWidgetEvent(event, message);
        }
    }

    private void setStatusText(String content) {
        if (null != recordStatusText) {
            recordStatusText.setText(content);
        }
    }


    /**
     * Does nothing until resetPlayer has created audioPlayer. playButton is passed through to the
     * player, and every caller here passes null; the progress ticker starts with playback.
     */
    private void playAudio(final String audioUrl, ImageButton playButton) {

        if (null != audioPlayer) {

            audioPlayer.playMusic(audioUrl, playButton);
            audioPlayer.setStatusListener(this);

            if (handler != null) {
                handler.post(progressTicker);
            }

        }

    }


    /**
     * Stops playback (creating the player on first use), returns play state to the first file and
     * resets the progress bar and label. reset true gives the initial label (00:00/00:00 or 1/N);
     * false keeps the known total duration. Exceptions from the UI part are logged and swallowed.
     */
    private void resetPlayer(boolean reset) {

        if (null != audioPlayer) {
            audioPlayer.stopMusic();

        } else {
            // The first call creates the player and later calls reuse it, so views built
            // afterwards (types 13 and 2) find it once showRecordView has run.
            audioPlayer = new AudioPlayUtil(context);
            audioPlayer.setStatusListener(this);
        }

        // 重置标记
        isPlayingAudio = false;
        playPosition = 0;
        currentFileIndex = 0;
        // 还原UI

        try {

            if (null != playButton) {
                playButton.setImageResource(R.drawable.selecter_play_action);
            }

            cancelPlayCallbacks();

            if (null != progressBar) {

                progressBar.setProgress(0);
                // Max 0 empties the bar until updatePlayProgress sets the real duration.
                progressBar.setMax(0);

            }
            updateTimeDisplay(reset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a PopupWindow for type. Types 0, 2, 11 and 13 give a full-width bar at the bottom;
     * type 14 gives a small focusable chooser at bottom-left that dims the Activity to half
     * opacity while open. A null anchor returns null, and any other type returns a popup that is
     * never shown.
     */
    @SuppressWarnings("deprecation")
    private PopupWindow createPopup(Context context, final View anchor, final int type) {

        PopupWindow mPopup = null;

        if (null != anchor) {
            mPopup = new PopupWindow();

            View contentView = createContentView(context, anchor, type);

            mPopup.setContentView(contentView);
            mPopup.setTouchable(true);
            mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            switch (type) {
                case 0:
                case 2:
                case 11:
                case 13:
                    mPopup.setWidth(LayoutParams.MATCH_PARENT);
                    mPopup.setHeight(LayoutParams.WRAP_CONTENT);

                    // Not focusable and ignoring outside touches, so the window below keeps its
                    // input.
                    mPopup.setFocusable(false);

                    mPopup.setOutsideTouchable(false);
                    mPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case 14:

                    mPopup.setWidth(LayoutParams.WRAP_CONTENT);
                    mPopup.setHeight(LayoutParams.WRAP_CONTENT);

                    mPopup.setFocusable(true);
                    mPopup.setOutsideTouchable(true);
                    // Dismissing the chooser restores full opacity and, unless a kind was picked,
                    // reopens the type 0 panel with the saved source; the flag is then cleared for
                    // next time.
                    mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {

                            setWindowAlpha(1.0f);

                            if (!skipDismissHandling) {
                                showRecordView(anchor, 0, isProgressVisible ? 1 : 0, audioUrl, listNumber);
                            }
                            skipDismissHandling = false;
                        }
                    });
                    setWindowAlpha(0.5f);

                    if (recordDialog != null && recordDialog.isShowing()) {

                        // The popup is attached through the dialog's root view while the panel is
                        // showing, otherwise through anchor; x 20 and y 300 are pixel offsets from
                        // the bottom-left corner.
                        mPopup.showAtLocation(recordDialog.getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.LEFT, 20, 300);

                    } else {
                        mPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 20, 300);
                    }
                    break;

                default:
                    break;
            }
        }

        return mPopup;
    }


    /**
     * Only mode 2 has a URL here: the first parsed file, or null if there are none. Other modes
     * get null, which the listen button reports as a missing audio file.
     */
    private String getUrlForMode(int mode) {

        String url = null;

        if (2 == mode) {

            if (null != resFiles && resFiles.size() > 0) {

                url = resFiles.get(0).url;
            }

        }

        return url;
    }

    /**
     * Changes the alpha of the whole Activity window; the cast means it needs an Activity context.
     */
    private void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();

        lp.alpha = alpha;

        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Shows type as a popup: closes the list and score popups, resets the player to its initial
     * label, then opens a new list popup.
     */
    private void showListPopup(View anchor, int type) {

        this.widgetType = type;
        if (null != listPopup) {

            listPopup.dismiss();
            listPopup = null;
        }

        if (null != scorePopup) {

            scorePopup.dismiss();
            scorePopup = null;
        }

        //播放前重置
        resetPlayer(true);

        listPopup = createPopup(context, anchor, type);
    }


    /**
     * Seeking is enabled only while playback runs (see togglePlay).
     */
    private void setSeekEnabled(boolean isEnable) {

        if (null != progressBar) {
            progressBar.setEnabled(isEnable);
        }
    }

    /**
     * Inflates the layout for type and binds its views to the shared fields, replacing any earlier
     * binding, so later methods update whichever copy was built last. Types 11 and 2 also create a
     * new recorder. Unknown types return null.
     */
    private View createContentView(final Context context, final View anchor, int type) {

        View contentView = null;

        switch (type) {
            case 0:

                // Type 0: playback panel with play/pause, progress row, list count, and buttons
                // that open the recording-kind chooser and the list.
                contentView = LayoutInflater.from(context).inflate(R.layout.widget_record_play_layout, null);

                View recordActionBtn = contentView.findViewById(R.id.ib_record_action);
                recordActionBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog(context, anchor, 14);
                    }
                });

                View showActionBtn = contentView.findViewById(R.id.ib_list_action);

                showActionBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Playback stops, keeping the total duration label, before the list event
                        // is sent.
                        resetPlayer(false);

                        notifyEvent(WidgetEvent.WDGE_PAIHANGBANG, null);
                    }
                });

                listNumberText = (TextView) contentView.findViewById(R.id.tv_list_number);

                playButton = (ImageButton) contentView.findViewById(R.id.ib_play_action);
                playButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // isPlayingAudio true means this tap pauses; togglePlay flips the flag.
                        togglePlay(isPlayingAudio); // 播放状态切换
                    }
                });

                progressLayout = (LinearLayout) contentView.findViewById(R.id.rl_progress_style2);

                timeText = (TextView) contentView.findViewById(R.id.tv_progress_text);
                progressBar = (SeekBar) contentView.findViewById(R.id.pb_progress_time);
                break;

            case 11:

                // Types 11 and 13 share this layout: 11 hides the result row (ll_record_ok) and
                // shows the timer and record controls, 13 does the opposite.
                contentView = LayoutInflater.from(context).inflate(R.layout.widget_recording_layout, null);

                contentView.findViewById(R.id.ll_record_ok).setVisibility(View.GONE);
                contentView.findViewById(R.id.rl_progress_style1).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.ll_record_action).setVisibility(View.VISIBLE);

                recordButton = (ImageButton) contentView.findViewById(R.id.ib_record_action);
                // Recording starts or stops only after the permission callback grants access.
                recordButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 申请录音权限后切换录音状态
                        requestRecordPermission();
                    }
                });

                contentView.findViewById(R.id.ib_close_action).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming close stops the recorder, drops the recording and the timer,
                        // and returns to type 0.
                        showCloseConfirm(context, new CloseConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (recorderUtil != null) {
                                    recorderUtil.stopRecorderAction();
                                }
                                handler.removeCallbacks(recordTimer);
                                elapsedSeconds = 0;
                                attachment = null;
                                if (recordDialog != null) {
                                    recordDialog.dismiss();
                                }
                                showDialog(context, anchor, 0);

                                if (0 == recordType) {
                                    notifyEvent(WidgetEvent.WDGE_BEISONG, 2);
                                }
                            }
                        });
                    }
                });

                recordConfirmButton = (ImageButton) contentView.findViewById(R.id.ib_record_confirm);
                recordConfirmButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Confirm moves on to the result panel (type 13) only when a recording
                        // path exists; otherwise a toast reports the missing file.
                        if (!TextUtils.isEmpty(getRecordPath())) {

                            if (0 == recordType) {
                                notifyEvent(WidgetEvent.WDGE_BEISONG, 2);
                            }

                            if (recordDialog != null) {
                                recordDialog.dismiss();
                            }

                            showDialog(context, anchor, 13);

                        } else {
                            Toast.makeText(context, "缺少录音文件", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Starts disabled; a recorder stop, finish or error enables it.
                recordConfirmButton.setEnabled(false);

                recordStatusText = (TextView) contentView.findViewById(R.id.tv_progress_text);

                // anchor is kept as the view to reshow dialogs from; no recorder popup view is
                // used in this mode.
                initRecorder(anchor, null);

                break;

            case 14:

                contentView = LayoutInflater.from(context).inflate(R.layout.widget_recordtype_layout, null);

                // Cleared each time the chooser is built, so its dismiss handling starts from the
                // default of reopening type 0.
                skipDismissHandling = false;
                contentView.findViewById(R.id.tv_beisong_action).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The flag comes first so closing the chooser does not also reopen type 0;
                        // then recordType 0, fresh recording state, the event and the type 11
                        // panel follow.
                        skipDismissHandling = true;
                        recordType = 0;
                        resetRecordState();

                        notifyEvent(WidgetEvent.WDGE_BEISONG, 2);

                        if (null != recordTypeDialog) {
                            recordTypeDialog.dismiss();
                        }

                        showDialog(context, anchor, 11);
                    }
                });

                contentView.findViewById(R.id.tv_langdu_action).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Same flow as the other choice, with recordType 1 and the WDGE_LANGDU
                        // event.
                        skipDismissHandling = true;
                        recordType = 1;

                        resetRecordState();

                        notifyEvent(WidgetEvent.WDGE_LANGDU, 2);

                        if (null != recordTypeDialog) {
                            recordTypeDialog.dismiss();
                        }

                        showDialog(context, anchor, 11);
                    }
                });

                break;
            case 13:

                contentView = LayoutInflater.from(context).inflate(R.layout.widget_recording_layout, null);

                contentView.findViewById(R.id.ll_record_ok).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.rl_progress_style1).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_record_action).setVisibility(View.GONE);

                contentView.findViewById(R.id.btn_upload_action).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Uploads the current recording; on success the panel returns to type 0.
                        uploadRecord(anchor, getRecordPath()); // 上传录音
                    }
                });

                recordPlayButton = (ImageButton) contentView.findViewById(R.id.ib_record_play_action);
                recordPlayButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles playback of the user's own recording; it relies on the player
                        // that resetPlayer creates during showRecordView.
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.stopMusic();
                            recordPlayButton.setImageResource(R.drawable.selecter_play_action);
                        } else {
                            playAudio(getRecordPath(), null);
                            recordPlayButton.setImageResource(R.drawable.selecter_pause_action);
                        }
                    }
                });

                View closeWidgetLayout = contentView.findViewById(R.id.tv_close_widget);
                closeWidgetLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (null != recordDialog) {
                            recordDialog.dismiss();
                        }

                        // Closing the result panel goes back to type 0 without uploading.
                        showDialog(context, anchor, 0);

                    }
                });

                break;
            case 2:

                // Type 2: score panel that plays the parsed audio and the user's recording and
                // shows a score badge.
                contentView = LayoutInflater.from(context).inflate(R.layout.widget_score_layout, null);

                readWordButton = (ImageButton) contentView.findViewById(R.id.ib_read_word);
                recordStatusText = (TextView) contentView.findViewById(R.id.tv_progress_style1);

                // The read-word button doubles as the recorder's popup view.
                final View recordLayout = contentView.findViewById(R.id.ib_read_word);

                listenButton = (ImageButton) contentView.findViewById(R.id.ib_listen_record);
                listenButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Listen and my-record each stop the other track if it is playing, so only
                        // one plays. Example: while the recording plays, tapping listen stops it
                        // and resets the my-record icon, then finds nothing playing and starts the
                        // parsed audio. Tapping listen again while it plays stops it.
                        if (!TextUtils.isEmpty(getUrlForMode(type))) {
                            if (!getUrlForMode(type).equals(audioPlayer.getPlayUrl()) && audioPlayer.isPlaying()) {
                                audioPlayer.stopMusic();
                                myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                            }
                            if (audioPlayer.isPlaying()) {
                                audioPlayer.stopMusic();
                                listenButton.setImageResource(R.drawable.selecter_listen_action);
                            } else {
                                playAudio(getUrlForMode(type), null);
                                listenButton.setImageResource(R.drawable.selecter_pause_small_action);
                                playingType = 0;
                            }
                        } else {
                            Toast.makeText(RecordPopupUtil.this.context, "未找到音频文件", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                myRecordButton = (ImageButton) contentView.findViewById(R.id.ib_my_record);
                myRecordButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(getRecordPath())) {
                            // Mirror of the listen handler for the recording path; it marks
                            // playingType 1 so onSuccess resets this icon.
                            if (!getRecordPath().equals(audioPlayer.getPlayUrl()) && audioPlayer.isPlaying()) {
                                audioPlayer.stopMusic();
                                listenButton.setImageResource(R.drawable.selecter_listen_action);
                            }
                            if (audioPlayer.isPlaying()) {
                                audioPlayer.stopMusic();
                                myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                            } else {
                                playAudio(getRecordPath(), null);
                                myRecordButton.setImageResource(R.drawable.selecter_pause_small_action);
                                playingType = 1;
                            }
                        } else {
                            Toast.makeText(RecordPopupUtil.this.context, "未找到录音文件", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                initRecorder(anchor, recordLayout);

                scoreLayout = (RelativeLayout) contentView.findViewById(R.id.rl_score_layout);
                triangleView = contentView.findViewById(R.id.v_bg_triangle);
                scoreText = (TextView) contentView.findViewById(R.id.tv_score_content);

                break;

            default:

                break;
        }

        return contentView;
    }

    /**
     * Formats milliseconds as mm:ss in UTC so no time-zone offset is added: 75000 gives 01:15.
     * Minutes wrap each hour, so 3675000 ms also gives 01:15. On an exception it falls back to
     * whole seconds.
     */
    private String formatTime(int c) {
        Date date;
        String result = "";
        try {
            date = new Date(c);
            SimpleDateFormat f = new SimpleDateFormat("mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            result = f.format(date);

        } catch (Exception e) {
            e.printStackTrace();
            result = String.valueOf(c / 1000);
        }

        return result;
    }

    /**
     * Rebuilds the view for type only when a list popup exists, reusing the saved progress flag,
     * URL and list number.
     */
    private void refreshListPopup(View anchor, int type) {
        if (null != listPopup) {

            listPopup.dismiss();
            listPopup = null;

            widgetType = type;

            int isShowProgress = 0;
            if (isProgressVisible) {
                isShowProgress = 1;
            }

            showRecordView(anchor, widgetType, isShowProgress, audioUrl, listNumber);
        }

    }

    /**
     * isPause true pauses and false plays. Pending ticks and delayed next-file starts are
     * cancelled first so only one ticker runs. Play resumes only when the player is prepared and
     * progress was recorded (playPosition > 0); otherwise the current file starts from the
     * beginning. With no files and nothing to resume nothing plays, yet isPlayingAudio still
     * becomes true.
     */
    private void togglePlay(boolean isPause) {

        cancelPlayCallbacks();

        setSeekEnabled(!isPause);

        // The icon shows the next action (play while paused, pause while playing) and is skipped
        // when the button is not on screen.
        if (playButton != null && playButton.isShown()) {
            int iconRes = isPause ? R.drawable.selecter_play_action : R.drawable.selecter_pause_action;
            playButton.setImageResource(iconRes);
        }

        if (isPause) {

            if (audioPlayer != null) {
                audioPlayer.pauseMusic();
            }

        } else {
            if (audioPlayer != null && audioPlayer.isPrepared() && playPosition > 0) {
                audioPlayer.resumeMusic();
                handler.post(progressTicker);

            } else if (!resFiles.isEmpty()) {
                playAudio(resFiles.get(currentFileIndex).url, null);
            }
        }
        isPlayingAudio = !isPause;
    }

    /**
     * Resets position and bar, then sets the label. For a single file, isInit true gives
     * 00:00/00:00, and false turns 01:15/03:20 into 00:00/03:20 by keeping the text after the
     * slash. Multiple files show 1/N in both cases. Needs progressBar and timeText, which only
     * type 0 binds.
     */
    private void updateTimeDisplay(boolean isInit) {

        if (progressBar == null || timeText == null)
            return;

        playPosition = 0;
        progressBar.setProgress(0);

        if (isInit) {
            if (singleFile) {
                timeText.setText("00:00/00:00");
            } else {
                if (resFiles == null)
                    return;
                timeText.setText("1/" + resFiles.size());
            }
        } else {
            if (singleFile) {
                String mStr = timeText.getText()
                        .toString();
                timeText.setText("00:00/" + mStr.substring(mStr.indexOf("/") + 1));
            } else {
                if (resFiles == null)
                    return;
                timeText.setText("1/" + resFiles.size());
            }
        }
    }


    /**
     * Applies per-mode UI after configure. Type 0 expects its views to be bound and marks
     * new-record mode; type 2 marks score mode and resets recording.
     */
    private void applyModeUi() {
        switch (widgetType) {
            case 0:
                isNewRecord = true;

                // A positive list number is shown; otherwise the text goes INVISIBLE and keeps its
                // space in the layout.
                if (listNumber > 0) {
                    listNumberText.setText(String.valueOf(listNumber));
                    listNumberText.setVisibility(View.VISIBLE);
                } else {
                    listNumberText.setVisibility(View.INVISIBLE);
                }

                // Play is enabled only when configure found at least one file.
                playButton.setEnabled(resFiles != null && resFiles.size() > 0);

                if (!isProgressVisible) {
                    progressLayout.setVisibility(View.GONE);
                } else {
                    if (!singleFile) {
                        timeText.setText("1/" + resFiles.size());
                    }

                    // Seeking stays off until playback starts.
                    setSeekEnabled(false);

                    progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Progress units match the player's duration, since updatePlayProgress
                            // sets the bar's max to getDuration.
                            audioPlayer.seekTo(seekBar.getProgress());
                            isSeeking = false;
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            isSeeking = true;
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }
                    });

                }

                break;

            case 2:
                if (myRecordButton != null) {
                    myRecordButton.setEnabled(!TextUtils.isEmpty(getRecordPath()));
                }
                isNewRecord = false;

                listenButton.setImageResource(R.drawable.selecter_listen_action);
                recordStatusText.setText(R.string.wgt_press_record);
                myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                // The my-record button ends disabled here; onRecorderOver enables it once a new
                // recording exists.
                myRecordButton.setEnabled(false);
                resetRecording();
                break;

            default:
                break;
        }
    }

    /**
     * Asks for microphone and external-storage permission; recording toggles only on grant, run on
     * the UI thread. Denial does nothing, and a context that is not an Activity skips the request.
     */
    private void requestRecordPermission() {
        if (context instanceof Activity) {
            String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionHelper.getInstance().requestPermissions(((Activity) context), permissions, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGrant() {
                    ((Activity) context).
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toggleRecording();
                                }
                            });
                }

                @Override
                public void onDenied() {

                }

                @Override
                public void onDenyAndNoRemind(com.permission.model.PermissionInfo info) {

                }
            });
        }
    }

    /**
     * Debounced start/stop: a tap within 2000 ms of the last accepted one is ignored. Accepted at
     * 10.0 s, a tap at 11.5 s is dropped and one at 12.0 s is accepted, because only gaps under
     * 2000 ms are rejected. Starting disables confirm and stopping enables it; for recordType 0,
     * WDGE_BEISONG is sent with 1 on start and 2 on stop.
     */
    private void toggleRecording() {
        if (System.currentTimeMillis() - lastClickTime < DEBOUNCE_INTERVAL_MS) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (recorderUtil != null) {
            boolean isRecording = recorderUtil.isRecordering();

            if (!isRecording) {
                // Uses the type 11 views recordButton and recordConfirmButton.
                recordButton.setImageResource(R.drawable.selecter_pause_action);
                recorderUtil.startRecordAction();
                if (0 == recordType) {
                    notifyEvent(WidgetEvent.WDGE_BEISONG, 1);

                }
                recordConfirmButton.setEnabled(false);
            } else {
                recordButton.setImageResource(R.drawable.selecter_record_big_action);
                recorderUtil.stopRecorderAction();
                if (0 == recordType) {
                    notifyEvent(WidgetEvent.WDGE_BEISONG, 2);
                }
                recordConfirmButton.setEnabled(true);
            }

        } else {
            LogUtil.e("record isn't prepared!");
        }
    }

    /**
     * Stops an active recording and clears attachment, counter, segments and timer; unlike
     * resetRecordState it also stops the recorder and the timer.
     */
    private void resetRecording() {
        if (null != recorderUtil) {
            if (recorderUtil.isRecordering()) {
                recorderUtil.stopRecorderAction();
            }
        }

        attachment = null;
        elapsedSeconds = 0;

        if (recordedPaths != null) {
            recordedPaths.clear();
        }

        if (handler != null) {
            handler.removeCallbacks(recordTimer);
        }
    }

    /**
     * Runs on each tick. A current time of zero or less changes nothing, so bar and label keep
     * their last values; otherwise playPosition is stored, which togglePlay uses to choose between
     * resume and restart. formatTime treats the player's times as milliseconds. Errors are logged
     * and ignored.
     */
    private void updatePlayProgress() {
        try {
            if (audioPlayer != null) {

                int currentTime = audioPlayer.getCurrentTime();

                LogUtil.v("curentTime: " + currentTime);

                if (currentTime > 0) {
                    playPosition = currentTime;

                    // Skipped while the user drags, so the thumb is not pulled back, and while the
                    // duration is still 0.
                    if (progressBar != null && !isSeeking && audioPlayer.getDuration() > 0) {
                        progressBar.setMax(audioPlayer.getDuration());
                        progressBar.setProgress(currentTime);
                    }

                    // Multi-file mode keeps the k/N counter instead of a time label.
                    if (timeText != null && singleFile) {
                        String timeText = formatTime(audioPlayer.getCurrentTime()) + "/" + formatTime(audioPlayer.getDuration());
                        this.timeText.setText(timeText);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the progress ticker and any pending delayed next-file start.
     */
    private void cancelPlayCallbacks() {

        if (handler != null) {

            handler.removeCallbacks(progressTicker);
            handler.removeCallbacks(playCurrentRunnable);
        }
    }

    /**
     * Starts the current file, after playDelayMillis when it is positive; the delayed path goes
     * through playCurrentRunnable, which also needs isPlayingAudio when it runs.
     */
    private void schedulePlayback() {
        if (playDelayMillis > 0) {
            handler.postDelayed(playCurrentRunnable, playDelayMillis);
        } else {
            if (!resFiles.isEmpty()) {
                playAudio(resFiles.get(currentFileIndex).url, null);
            }
        }
    }


    /**
     * Path of the latest recording, or null when there is none; in new-record mode this is the
     * merged file once merging succeeds.
     */
    public String getRecordPath() {

        String path = null;

        if (null != attachment) {
            path = attachment.source_url;
        }

        return path;
    }


    /**
     * 显示得分
     */
    public void showScore(final float score) {

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Runs on the UI thread so callers on other threads can report a score. Bands: 90
                // and up green, 80 to under 90 blue, 70 to under 80 shallow yellow, 60 to under 70
                // yellow, anything lower red. The text is the score truncated toward zero, so 89.9
                // shows 89 with the blue badge. Nothing happens until a type 2 view has bound the
                // score views.
                if (null != scoreLayout && null != scoreText) {
                    try {

                        scoreLayout.setVisibility(View.VISIBLE);

                        int drawbleId = R.drawable.triangle_shape_red;

                        if (score >= 90) {
                            drawbleId = R.drawable.triangle_shape_green;
                        } else if (score >= 80 && score < 90) {
                            drawbleId = R.drawable.triangle_shape_blue;
                        } else if (score >= 70 && score < 80) {
                            drawbleId = R.drawable.triangle_shape_shallow_yellow;
                        } else if (score >= 60 && score < 70) {
                            drawbleId = R.drawable.triangle_shape_yellow;
                        }

                        triangleView.setBackgroundResource(drawbleId);
                        scoreText.setText(Integer.toString((int) score));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * 隐藏评分图等音频界面
     */
    public void hideVoiceView(int type) {
        // The type argument is ignored; every popup and dialog is closed and the player reset.
        LogUtil.d("xyz-->hideVoiceView");
        dismissPopups();
        dismissAll();
    }

    /**
     * 延迟播放
     */
    public void setPlayDelay(long delay) {
        // Pause in milliseconds before each following file in multi-file type 0 playback; zero or
        // less plays the next file at once.
        this.playDelayMillis = delay;
    }

    /**
     * 开始展示音频层
     */
    public void showRecordView(View anchor, int type, int isShowProgress, String resUrl, int listNumber) {

        // A showing list popup is closed first. Without a dialog, both the hidden measuring popup
        // and the dialog are built; with one, it is rebuilt only if the mode changes and the
        // current mode is below 10 (0 or 2), so a dialog already in mode 11 or 13 is left in
        // place.
        if (listPopup != null && listPopup.isShowing()) {
            listPopup.dismiss();
            listPopup = null;
        }

        if (null == recordDialog) {
            scorePopup = createPopup(context, anchor, type);
            showDialog(context, anchor, type);

        } else {

            if (type != widgetType && widgetType < 10) {

                recordDialog.dismiss();
                showDialog(context, anchor, type);

            }
        }

        // Player and recorder are reset before configure so the previous source's state is
        // cleared; configure then loads the new source and applyModeUi updates the freshly bound
        // views.
        resetPlayer(true);
        resetRecording();

        configure(type, isShowProgress, resUrl, listNumber);

        applyModeUi();

        // The popup copy stays invisible and only serves to be measured; its height goes to the
        // listener as WDGE_GET_DIALOGSIZE.
        scorePopup.getContentView().setVisibility(View.INVISIBLE);
        observeDialogHeight(scorePopup.getContentView());
    }


    /**
     * 退出录音,级联
     */
    public void dismissAll() {

        // Closes the panel and chooser dialogs, nulling recordDialog so the next showRecordView
        // builds anew, resets the player and closes a pending close confirmation. Recording state
        // is not reset here.
        if (recordDialog != null && recordDialog.isShowing()) {

            recordDialog.dismiss();
            recordDialog = null;

        }

        if (null != recordTypeDialog && recordTypeDialog.isShowing()) {

            recordTypeDialog.dismiss();
            recordTypeDialog = null;
        }

        resetPlayer(true);

        if (null != closeConfirmDialog && closeConfirmDialog.isShowing()) {

            closeConfirmDialog.dismiss();
            closeConfirmDialog = null;
        }
    }


    /**
     * Closes the three popups, resets the player and closes the close confirmation. runOnUiThread
     * runs this at once on the UI thread and posts it from other threads.
     */
    public void dismissPopups() {

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (null != scorePopup && scorePopup.isShowing()) {

                    scorePopup.dismiss();
                    scorePopup = null;
                }


                if (null != listPopup && listPopup.isShowing()) {

                    listPopup.dismiss();
                    listPopup = null;
                }

                if (voicePopup != null && voicePopup.isShowing()) {

                    voicePopup.dismiss();
                    voicePopup = null;
                }

                resetPlayer(true);

                if (closeConfirmDialog != null && closeConfirmDialog.isShowing()) {
                    closeConfirmDialog.dismiss();
                    closeConfirmDialog = null;
                }

            }
        });

    }

    /**
     * Closes only the voice popup, leaving dialogs and the player alone.
     */
    public void dismissVoicePopup() {

        if (voicePopup != null && voicePopup.isShowing()) {

            voicePopup.dismiss();
            voicePopup = null;

        }
    }


    /**
     * 停止播放
     */
    public void stopPlayback() {

        // Stops whatever the current mode plays and restores its idle icons: type 0 pauses so it
        // can resume later, types 13 and 2 stop.
        switch (widgetType) {

            case 0:

                togglePlay(true);
                break;

            case 13:
                if (null != audioPlayer) {
                    audioPlayer.stopMusic();
                }

                if (null == recordPlayButton) {
                    return;
                }
                recordPlayButton.setImageResource(R.drawable.selecter_play_action);
                break;

            case 2:

                if (null != audioPlayer) {
                    audioPlayer.stopMusic();
                }
                if (null != listenButton) {
                    listenButton.setImageResource(R.drawable.selecter_listen_action);
                }

                if (null == myRecordButton) {
                    return;
                }
                myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                break;

            default:

                break;
        }

    }

    // 重置录音状态
    public void resetRecordState() {

        // Clears recording state without stopping the recorder or the timer; used when a recording
        // kind is picked and by initRecorder in score mode.
        elapsedSeconds = 0;
        attachment = null;
        if (recordedPaths != null) {
            recordedPaths.clear();
        }
    }


    /**
     * Player error callback; a toast with the error code is all that happens, and play state is
     * left unchanged.
     */
    @Override
    public void onError(int what) {

        Toast.makeText(context, "播放失败: " + what, Toast.LENGTH_SHORT).show();

    }

    /**
     * Player completion callback. In type 0 with files left it advances: with 3 files, finishing
     * the first sets index 1, shows 2/3 and schedules the second, and finishing the last resets
     * the player to the first file. Type 2 resets the icon of the finished track per playingType,
     * and type 13 resets its play icon.
     */
    @Override
    public void onSuccess() {

        switch (widgetType) {

            case 0:

                if (resFiles.size() > 1 && currentFileIndex < resFiles.size() - 1) {
                    // The label is first reset to its initial form, then overwritten with the new
                    // k/N counter.
                    updateTimeDisplay(true);

                    currentFileIndex++;
                    setTimeText(widgetType, (currentFileIndex + 1) + "/" + resFiles.size());
                    schedulePlayback();
                } else {
                    resetPlayer(false);
                }

                // recordPlayButton belongs to type 13 but is reset here whenever it has been
                // bound.
                if (null != recordPlayButton) {
                    recordPlayButton.setImageResource(R.drawable.selecter_play_action);
                }
                break;

            case 2:

                if (0 == playingType) {
                    listenButton.setImageResource(R.drawable.selecter_listen_action);
                } else if (1 == playingType) {
                    myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                }

                break;

            case 13:
                if (null == recordPlayButton) {
                    return;
                }
                recordPlayButton.setImageResource(R.drawable.selecter_play_action);
                break;

            default:

                break;
        }

    }

}
