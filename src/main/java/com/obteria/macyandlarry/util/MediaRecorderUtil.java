/*
 * Push-to-talk voice recorder: the constructor wires the View's touch events so that pressing
 * starts and releasing or cancelling stops, and start and stop can also be called directly. A
 * non-null recorder field marks a recording in progress, so repeated start or stop calls do
 * nothing. A main-thread Handler calls onVoiceChanged every 200 ms while recording. Stopping
 * either turns the file into an AttachDescription or deletes it and reports an error.
 * setRecordType and setRecordMaxTime take effect only at the next start.
 */
package com.obteria.macyandlarry.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.obteria.macyandlarry.entity.AttachDescription;

import java.io.File;

/**
 * 麦克风录音. 传入的 View 作为按住录音的按钮: 按下开始, 松开结束. 录音存在 AppConfig.VOICE_PATH 下
 */
public class MediaRecorderUtil {

    /** 录音器启动失败(如没有麦克风权限) */
    public static final int ERROR_START = -1;
    /** 录音太短(不足 1 秒)或没有录到声音 */
    public static final int ERROR_TOO_SHORT = -2;

    /**
     * Recordings shorter than this are discarded, measured from the moment start() succeeds to the
     * stop call.
     */
    private static final int MIN_RECORD_MILLIS = 1000;

    public interface OnMediaRecorderUtilListener {
        /** 录音中每 200 毫秒回调一次(刷新音量显示用) */
        void onVoiceChanged();

        void onRecorderStart();

        void onRecorderStop();

        /** 录音完成: 类型 1002 的附件, source_url 为文件路径, duration 为秒数 */
        void onRecorderOver(AttachDescription attachDescription);

        void onRecorderError(int errorCode);
    }

    public interface OnRecordBtnListener {
        void onActionUp();

        void onActionNormal();

        void onActionMove();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself only while recording and while a listener is set; stopRecorderAction also
     * removes it.
     */
    private final Runnable voiceTicker = new Runnable() {
        @Override
        public void run() {
            if (recorder != null && listener != null) {
                listener.onVoiceChanged();
                handler.postDelayed(this, 200);
            }
        }
    };
    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;
    /** 0 AMR(.amr), 其他 AAC(.m4a) */
    private int recordType;
    private int maxSeconds;
    private OnMediaRecorderUtilListener listener;
    private OnRecordBtnListener btnListener;

    @SuppressLint("ClickableViewAccessibility")
    public MediaRecorderUtil(Context context, View recordView) {
        // With a null view, no touch handling is installed, and recording can only be driven by
        // calling start and stop directly.
        if (recordView == null) {
            return;
        }
        recordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (btnListener != null) {
                            btnListener.onActionNormal();
                        }
                        startRecordAction();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (btnListener != null) {
                            btnListener.onActionMove();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // Cancel is handled like release, so a gesture taken over by a parent view
                    // still ends the recording.
                    case MotionEvent.ACTION_CANCEL:
                        if (btnListener != null) {
                            btnListener.onActionUp();
                        }
                        stopRecorderAction();
                        break;
                }
                // Returning true consumes every event, so the view keeps receiving move, up and
                // cancel after down, and its own click handling never runs.
                return true;
            }
        });
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    /** 最长录音秒数, 到时自动结束; 0 为不限 */
    public void setRecordMaxTime(int seconds) {
        this.maxSeconds = seconds;
    }

    public void setListener(OnMediaRecorderUtilListener listener) {
        this.listener = listener;
    }

    public void setRecordBtnLitener(OnRecordBtnListener listener) {
        this.btnListener = listener;
    }

    public boolean isRecordering() {
        return recorder != null;
    }

    public void startRecordAction() {
        // A second press while recording is ignored.
        if (recorder != null) {
            return;
        }
        String ext = recordType == 0 ? ".amr" : ".m4a";
        // The file is named after the current time in milliseconds, with .amr or .m4a, under
        // AppConfig.VOICE_PATH.
        recordFile = new File(FileUtil.getAudioFilePathByName(System.currentTimeMillis() + ext));
        // The parent directory is created first so the output path can be opened when prepare
        // runs.
        recordFile.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, output format, encoder, output file, then
            // prepare and start. Calling them out of order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (recordType == 0) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOutputFile(recordFile.getAbsolutePath());
            if (maxSeconds > 0) {
                // Seconds become milliseconds, so 60 gives 60000. When MAX_DURATION_REACHED
                // arrives, the info listener runs the normal stop path.
                recorder.setMaxDuration(maxSeconds * 1000);
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            stopRecorderAction();
                        }
                    }
                });
            }
            recorder.prepare();
            recorder.start();
            // startTime is taken after start() succeeds, so preparation time does not count toward
            // the one-second minimum.
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            LogUtil.e("startRecord: " + e.getMessage());
            // On failure, the partly set-up recorder is released and its file removed, leaving the
            // object ready for another start.
            recorder.release();
            recorder = null;
            recordFile.delete();
            if (listener != null) {
                listener.onRecorderError(ERROR_START);
            }
            return;
        }
        if (listener != null) {
            listener.onRecorderStart();
        }
        // The first volume tick comes 200 ms after recording starts.
        handler.postDelayed(voiceTicker, 200);
    }

    /** 结束录音: 成功时 onRecorderStop 后 onRecorderOver, 太短时 onRecorderStop 后 onRecorderError(-2) */
    public void stopRecorderAction() {
        if (recorder == null) {
            return;
        }
        // The duration is measured before stop() so that the check below uses how long the button
        // was held.
        long millis = System.currentTimeMillis() - startTime;
        boolean ok = true;
        try {
            // stop() throws a RuntimeException when no valid data was captured, such as a stop
            // right after start; that case is reported like a too-short recording.
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        // Removes the pending tick; even without this, it would end on its own once recorder is
        // null.
        handler.removeCallbacks(voiceTicker);
        if (listener != null) {
            listener.onRecorderStop();
        }
        // A failed stop or one under 1000 ms deletes the file and reports -2 after onRecorderStop.
        // For example, holding the button for 800 ms gives ERROR_TOO_SHORT.
        if (!ok || millis < MIN_RECORD_MILLIS) {
            recordFile.delete();
            if (listener != null) {
                listener.onRecorderError(ERROR_TOO_SHORT);
            }
            return;
        }
        AttachDescription attach = new AttachDescription();
        attach.type = "1002";
        attach.source_url = recordFile.getAbsolutePath();
        // Rounds to the nearest second: 1499 ms gives "1" and 1500 ms gives "2".
        attach.duration = String.valueOf((millis + 500) / 1000);
        if (listener != null) {
            listener.onRecorderOver(attach);
        }
    }
}
