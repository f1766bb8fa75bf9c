/*
 * Connects a WebView page's JavaScript to native audio features: recording through a popup,
 * uploading the recording, playing and caching remote audio, a record/score widget, and share
 * popups. The page calls the @JavascriptInterface methods, which WebView invokes off the UI
 * thread, so most of them post their work to the UI thread through the Activity. Results go back
 * to the page as "javascript:" URLs that call page functions such as getVoicePath, onRecordStatus,
 * onAudioPlayStatus and onCacheAudioStatus. The start-record methods set recordMode, area or
 * customerServer before the popup opens, and saveRecord reads them later to pick the upload route.
 * The context is cast to Activity everywhere and to BaseActivity for loading dialogs, so it must
 * be one.
 */
package com.obteria.macyandlarry.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.account.AccountApi;
import com.obteria.macyandlarry.api.homework.HomeworkStatusApi;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.UploadResultEntity;
import com.obteria.macyandlarry.parser.UploadResultParser;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.DensityUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.MediaUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.RecordPopupWindowUtil;
import com.obteria.macyandlarry.util.SimplePermissionUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UxinSharePopWindow;
import com.obteria.macyandlarry.util.WriteLogToFile;
import com.obteria.macyandlarry.util.cache.AudioCacheUtil;
import com.obteria.macyandlarry.util.cache.BaseStatusListener;
import com.obteria.macyandlarry.webview.entity.WidgetEvent;
import com.obteria.macyandlarry.webview.widget.RecordPopupUtil;
import com.obteria.macyandlarry.webview.widget.WidgetEventListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the record popup's item listener: the popup built in the constructor receives this
 * instance and reports back through onRecordStatus and saveRecord.
 */
public class AudioJsBridge implements RecordPopupWindowUtil.OnItemListener {

    private static final String APP_SCHEME = "xfebook", APP_TAG = "xfebook";

    /**
     * Values for recordMode; saveRecord sends TYPE_0 recordings to uploadFile and TYPE_1
     * recordings to uploadToServer, and takes no action for any other value.
     */
    public static class Type {
        public static final int TYPE_0 = 0;
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        public static final int TYPE_4 = 4;
    }

    private static final String SERVER_HOST = "192.168.151.126";

    private static final int REQUEST_CODE = 0x15;
    private RecordPopupWindowUtil recordPopup;
    private WebView webView;
    private Context context;
    /**
     * Starts at Type.TYPE_0; the start-record methods rewrite it on the UI thread just before
     * opening the popup, and saveRecord reads it when the recording is finished.
     */
    private int recordMode = 0;
    private AudioCacheUtil audioCache;
    private AudioPlayUtil audioPlayer;
    private Handler handler;
    /**
     * Set only by startRecordVoiceWithUxinFileMan and appended as a query parameter in
     * uploadToServer; it keeps its value for later recordings until it is overwritten.
     */
    private String area;
    /**
     * Created lazily by the first showAudioView call and reused after that, which is why every
     * other method null-checks it before use.
     */
    private RecordPopupUtil widgetController;
    /**
     * Upload target handed to AccountApi.uploadEnglishRecord in uploadFile; null until
     * startRecordWithCustomerServer runs, then kept for every later TYPE_0 upload.
     */
    private String customerServer;
    /**
     * Keys "openAudioView_type" and "openAudioView_url" are overwritten on each showAudioView, so
     * widget events read values from the most recent open rather than the one that created the
     * widget.
     */
    private HashMap<String, Object> params;//保存接口调用参数

    /**
     * Stores the host objects and builds the record popup, the audio cache and the player at once,
     * so the null checks on recordPopup and audioPlayer further down only guard against later
     * changes.
     */
    public AudioJsBridge(Context context, WebView webView, Handler handler) {
        this.context = context;
        this.webView = webView;
        this.handler = handler;

        // 初始化
        recordPopup = new RecordPopupWindowUtil(context, this);
        recordPopup.setAudioRecordType(0);// 设置录音格式
        recordPopup.setAudioSampleRate(44100); // 设置录音采样率
        audioCache = new AudioCacheUtil();
        audioPlayer = new AudioPlayUtil(this.context);
        params = new HashMap<>();
    }

    /**
     * Runs on the UI thread, because both openAudioView overloads post it there. It stores type
     * and url first so that the listener can read them later, and it builds the widget only once.
     */
    private void showAudioView(int type, String andio_url, int dur, String ptitle, int pvc, long delay) {
        params.put("openAudioView_type", type);
        params.put("openAudioView_url", andio_url);
        if (widgetController == null) {
            widgetController = new RecordPopupUtil(context, new WidgetEventListener() {
                @Override
                public void onWidgetEvent(WidgetEvent event, Object obj) {
                    // Converts each widget event into a page callback or an action; event ids
                    // outside these cases are ignored.
                    switch (WidgetEvent.fromEventId(event.getEventId())) {
                        case WDGE_BEISONG:
                            // The event payload is unboxed as an int and sent as a string; the
                            // first argument, '1' here and '2' for WDGE_LANGDU, tells the page
                            // which of the two events fired.
                            evaluateScript("blurToggle('1', '" + (int) obj + "')");
                            break;
                        case WDGE_LANGDU:
                            evaluateScript("blurToggle('2', '" + (int) obj + "')");
                            break;
                        case WDGE_GET_DIALOGSIZE:
                            int height = (int) obj;
                            // The widget reports its height in pixels, and it is converted to dp
                            // before getWidgetHeight receives it.
                            int dialogHeight = DensityUtil.px2dip(context, height);
                            evaluateScript("getWidgetHeight('" + dialogHeight + "')");
                            break;
                        case WDGE_UPLOAD_OK:
                            // The cast from params cannot meet a missing key, because
                            // showAudioView always stores the type before the widget, and so this
                            // listener, exists.
                            AudioJsBridge.this.sendVoicePathWithType((String) obj, (int) params.get("openAudioView_type"));
                            break;

                        case WDGE_PAIHANGBANG:
                            // Opens the url from the latest openAudioView call in a separate
                            // activity; an empty url shows a toast instead.
                            String url = (String) params.get("openAudioView_url");
                            if (!TextUtils.isEmpty(url)) {
                                openPublicWeb(url);
                            } else {
                                Toast.makeText(context, "地址为空", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
            });
        }
        // A negative delay leaves the widget's earlier delay unchanged; the five-argument
        // openAudioView passes 0, so it always resets the delay to 0.
        if (delay >= 0) {
            widgetController.setPlayDelay(delay);
        }

        // Nothing is shown once the activity is finishing, so a popup is never attached to a
        // closing window. Type 1 opens record mode 0 with the voice-check value, type 2 opens mode
        // 2 with 0, and any other type only updates params.
        if (!((Activity) context).isFinishing()) {
            if (1 == type) {
                widgetController.showRecordView(webView, 0, dur, ptitle, pvc);
            } else if (2 == type) {
                widgetController.showRecordView(webView, 2, dur, ptitle, 0);
            }
        }
    }

    /**
     * Page callbacks must touch the WebView on the UI thread, so the script is always posted.
     * Arguments are placed inside single quotes by the callers, and the webView null check happens
     * when the posted task runs.
     */
    private void evaluateScript(final String script) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:" + script);
                }
            }
        });
    }

    /**
     * 把录音文件地址和显示类型回传给页面
     */
    private void sendVoicePathWithType(final String path, final int type) {
        // Reports the path together with the view type, so the page can tell which audio view
        // produced the upload. A null or empty path is only logged, and the page hears nothing.
        if (webView != null && !TextUtils.isEmpty(path)) {
            evaluateScript("getVoicePath('" + path.trim() + "', '" + type + "')");
        } else {
            LogUtil.e("notifyRecordPath error!");
            WriteLogToFile.saveLogToFile("notifyRecordPath error!");
        }
    }

    /**
     * 停止音频播放
     */
    private void stopAudioPlayback() {
        // The player is stopped on the calling thread, while the widget's own playback stop is
        // posted to the UI thread because it changes views.
        if (audioPlayer != null) {
            audioPlayer.stopMusic();
        }
        if (widgetController != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    widgetController.stopPlayback();
                }
            });
        }
    }

    /**
     * 返回录音文件地址
     */
    private void sendVoicePath(final String path) {
        // Calls loadUrl directly instead of going through evaluateScript. Its callers are Volley
        // response listeners, which Volley delivers on the main thread by default.
        if (webView != null && !TextUtils.isEmpty(path)) {
            webView.loadUrl("javascript:getVoicePath('" + path.trim() + "')");
        } else {
            LogUtil.e("notifyRecordPath error!");
            WriteLogToFile.saveLogToFile("notifyRecordPath error!");
        }
    }

    /**
     * Builds the URL as user upload base + response body + optional "?area=", then removes every
     * "/uxin". For example, "base/uxin/" + "a.mp3" with area "7" gives "base/uxin/a.mp3?area=7",
     * then "base/a.mp3?area=7".
     */
    private void uploadToServer(final String path) {
        ((BaseActivity) context).showLoading("正在上传...");

        HomeworkStatusApi.uploadFile(path, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ((BaseActivity) context).hideLoading();
                String upload_url = ProcessUtil.getUser(context).getDomain().getUpload_url() + response;
                // With no area set, no query string is added.
                String satus = !TextUtils.isEmpty(area) ? "?area=" + area : "";
                upload_url = upload_url + satus;
                AudioJsBridge.this.sendVoicePath(upload_url.replace("/uxin", ""));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ((BaseActivity) context).hideLoading();
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 上传文件
     */
    private void uploadFile(final String path) {
        ((BaseActivity) context).showLoading("正在上传...");
        // Sends the file as the multipart field "filename" to customerServer. Success needs the
        // parsed result to have issuc == 1, and then its filename goes to the page. Otherwise the
        // toast shows the server message, or a default text if parsing returned null.
        try {
            File file = new File(path);
            Map<String, File> fileMap = new ArrayMap<>();
            fileMap.put("filename", file);
            AccountApi.uploadEnglishRecord(customerServer, null, fileMap, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    ((BaseActivity) context).hideLoading();
                    UploadResultEntity result = new UploadResultParser().parseUploadResult(response);
                    if (result != null && result.issuc == 1) {
                        AudioJsBridge.this.sendVoicePath(result.filename);
                    } else {
                        String message = result != null ? result.getMsg() : "上传失败";
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ((BaseActivity) context).hideLoading();
                    Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // This catch only covers exceptions thrown while the request is being built; it hides
            // the loading dialog, which no response callback will do in that case.
            e.printStackTrace();
            ((BaseActivity) context).hideLoading();
            Toast.makeText(context, new VolleyError(e).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The activity receives the url, an mType extra of 4121 and webTitle false; an exception from
     * startActivity is printed and otherwise ignored.
     */
    private void openPublicWeb(final String url) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;
                try {
                    intent = new Intent(context, UXinPublicWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("mType", 4121);
                    intent.putExtra("webTitle", false);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 先把音频下载到本地缓存，再播放
     */
    @JavascriptInterface
    public void DownLoadAudioFile(final String name, final String url) {
        // name is only checked for presence. The download and the later playback path both come
        // from url alone, and the player is reset before the cached file plays.
        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(url)) {
            LogUtil.e("DownLoadAudioFile: param is missing!");
            return;
        }

        ((BaseActivity) context).showLoading("正在加载...");
        audioCache.downloadSingleAudio(context, url, new BaseStatusListener() {
            @Override
            public void onSuccess() {
                ((BaseActivity) context).hideLoading();
                audioPlayer.reset();
                audioPlayer.playMusic(FileUtil.getWebAudioByUrl(url), null);
            }

            @Override
            public void onError(int errorCode) {
                ((BaseActivity) context).hideLoading();
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 释放相关资源
     */
    public void release() {
        // Stops playback and dismisses the widget popups so they do not outlive the host; the
        // record popup is not touched here.
        stopAudioPlayback();
        if (widgetController != null) {
            widgetController.dismissPopups();
        }
    }

    /**
     * 打开可暂停的录音窗口
     */
    @JavascriptInterface
    public void audioRecordWithPause() {
        // Uses mode 0, so the finished recording goes through uploadFile to customerServer, and
        // turns on pausing in the popup before it opens.
        if (recordPopup != null && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordMode = 0;
                    recordPopup.setPauseEnable(true);
                    recordPopup.showActionWindow();

                }
            });
        }
    }

    /**
     * 缓存远程服务器的音频文件到本地
     */
    @JavascriptInterface
    public void cacheAudioFiles(final String urls) {
        // The download starts only inside onGrant, so the page hears onCacheAudioStatus only once
        // permission has been granted. Success reports '0', and a failure reports the cache's
        // error code.
        SimplePermissionUtil.getInstance().requestStoragePermisstion(new SimplePermissionUtil.Callback() {
            @Override
            public void onGrant() {
                audioCache.downloadAudioFiles(context, urls, new BaseStatusListener() {
                    @Override
                    public void onError(int errorCode) {
                        evaluateScript("onCacheAudioStatus('" + errorCode + "')");
                    }

                    @Override
                    public void onSuccess() {
                        evaluateScript("onCacheAudioStatus('0')");
                    }
                });

            }
        });
    }

    /**
     * 返回录音文件名，并通知页面
     */
    @JavascriptInterface
    public String getRecordName() {
        // Returns to JavaScript synchronously: the file name of the popup's last recording, or ""
        // when there is none. When a name exists, it is also pushed to the page's getRecordPath
        // afterwards.
        String recordName = "";
        if (recordPopup != null) {
            String filePath = recordPopup.getRecordPath();
            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                recordName = FileUtil.getFileName(filePath);
                String finalRecordName = recordName;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        evaluateScript("getRecordPath('" + finalRecordName + "')");
                    }
                });
            }
        }
        return recordName;
    }

    /**
     * 隐藏音频播放界面
     */
    @JavascriptInterface
    public void hideVoiceView(final int state) {
        // Forwards the page's state value to the widget on the UI thread; if no audio view has
        // been opened yet, nothing happens.
        if (context != null && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (widgetController != null) {
                        widgetController.hideVoiceView(state);
                    }
                }
            });
        }
    }

    /**
     * Popup callback: each record status is forwarded to the page as a string.
     */
    @Override
    public void onRecordStatus(int status) {
        evaluateScript("onRecordStatus('" + status + "')");
    }

    /**
     * 接受webview的js函数调用，显示音频界面
     */
    @JavascriptInterface
    public void openAudioView(final int type, final String title, final int maxDuration, final String url, final int voiceCheck) {
        // Uses a delay of 0, which showAudioView applies because it is not negative.
        if (context != null && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAudioView(type, url, maxDuration, title, voiceCheck, 0);
                }
            });
        }
    }

    /**
     * 接受webview的js函数调用，显示音频界面
     * @param delay：录音开始的延迟
     */
    @JavascriptInterface
    public void openAudioView(final int type, final String title, final int maxDuration, final String url, final int voiceCheck, final long delay) {
        // A negative delay keeps the widget's earlier delay, as showAudioView skips setPlayDelay
        // in that case.
        if (context != null && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAudioView(type, url, maxDuration, title, voiceCheck, delay);
                }
            });
        }
    }

    /**
     * 暂停音频播放
     */
    @JavascriptInterface
    public void pauseAudio() {
        // Pauses only a player that is actually playing, but always dismisses the widget's voice
        // popup if the widget exists.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pauseMusic();
        }
        if (widgetController != null) {
            widgetController.dismissVoicePopup();
        }
    }

    /**
     * 停止录音
     */
    @JavascriptInterface
    public void pauseAudioRecord() {
        // Ends the current recording with the popup's stopRecord; whatever the popup reports
        // afterwards reaches the page through onRecordStatus or saveRecord.
        if (recordPopup != null && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordPopup.stopRecord();
                }
            });
        }
    }

    /**
     * 开始播放音频，优先使用本地已缓存的文件
     * @param url:播放地址
     */
    @JavascriptInterface
    public void playAudio(final String url) {
        // Stops any current playback before switching sources. The status listener is replaced on
        // every call, so onAudioPlayStatus always refers to the latest request.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "播放内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (audioPlayer.isPlaying()) {
            stopAudioPlayback();
        }

        String audioPath = "";
        if (StringUtil.isCommonUrl(url)) {
            audioPath = FileUtil.getWebAudioByUrl(url);
        } else {
            audioPath = FileUtil.getWebAudioByName(url);
        }

        // A second candidate under the recordings location, so names of local recordings can be
        // played as well.
        String audioPath2 = FileUtil.getAudioFilePathByName(url);

        // The source is chosen in order: the cached web audio file, then the recording file, and
        // finally the raw url, which the player then loads directly.
        String playUrl = "";
        if (FileUtil.checkFilePathExists(audioPath)) {
            playUrl = audioPath;
        } else if (FileUtil.checkFilePathExists(audioPath2)) {
            playUrl = audioPath2;
        } else {
            playUrl = url;
        }

        audioPlayer.setStatusListener(new BaseStatusListener() {
            @Override
            public void onError(int errorCode) {
                evaluateScript("onAudioPlayStatus('" + errorCode + "')");
            }

            @Override
            public void onSuccess() {
                evaluateScript("onAudioPlayStatus('0')");
            }
        });

        audioPlayer.playMusic(playUrl, null);
    }

    /**
     * 从指定时间点开始播放音频，未缓存时先下载
     * @param url：播放地址
     * @param fromTime:从第几秒开始播放
     */
    @JavascriptInterface
    public void playAudioAtTime(final String url, final String fromTime) {
        // If the audio is already cached it plays at once from the requested offset; otherwise it
        // is downloaded first behind a loading dialog. In both cases the page then gets the length
        // in whole seconds through AudioHavePlayAtTime.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "播放内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (audioPlayer.isPlaying()) {
            stopAudioPlayback();
        }

        audioPlayer.setStatusListener(new BaseStatusListener() {
            @Override
            public void onError(int errorCode) {
                evaluateScript("onAudioPlayStatus('" + errorCode + "')");
            }

            @Override
            public void onSuccess() {
                evaluateScript("onAudioPlayStatus('0')");
            }
        });

        if (FileUtil.checkWebAudioByUrl(url)) {
            final String audioPath = FileUtil.getWebAudioByUrl(url);
            if (webView != null) {
                // Integer division drops the fraction, so a duration of 95400 gives 95.
                final int duration = MediaUtil.getVoiceDuration(context, audioPath) / 1000;
                audioPlayer.playMusic(audioPath, null, parseStartMillis(fromTime));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        evaluateScript("AudioHavePlayAtTime(" + duration + ")");
                    }
                });
            }
        } else {
            ((BaseActivity) context).showLoading("正在加载...");
            audioCache.downloadSingleAudio(context, url, new BaseStatusListener() {
                @Override
                public void onSuccess() {
                    ((BaseActivity) context).hideLoading();
                    final String audioPath = FileUtil.getWebAudioByUrl(url);
                    if (webView != null) {
                        final int duration = MediaUtil.getVoiceDuration(context, audioPath) / 1000;
                        audioPlayer.playMusic(audioPath, null, parseStartMillis(fromTime));
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                evaluateScript("AudioHavePlayAtTime(" + duration + ")");
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode) {
                    ((BaseActivity) context).hideLoading();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 把以秒为单位的开始时间转换为毫秒，无法解析时从头播放
     */
    private static int parseStartMillis(String fromTime) {
        // Examples: "12.5" gives 12500, " 3 " gives 3000, and "abc" or "" gives 0. The cast cuts
        // off sub-millisecond fractions, and Java clamps values outside the int range to
        // Integer.MIN_VALUE or MAX_VALUE.
        if (TextUtils.isEmpty(fromTime)) {
            return 0;
        }
        try {
            return (int) (Double.parseDouble(fromTime.trim()) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 重置录音
     */
    @JavascriptInterface
    public void recordReset() {
        // Asks the popup to reset the recording on the UI thread; nothing is reported back to the
        // page from here.
        if (recordPopup != null && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordPopup.reset();
                }
            });
        }
    }

    /**
     * 继续播放音频
     */
    @JavascriptInterface
    public void resumeAudio() {
        // Resumes from the point where pauseAudio stopped; the player's status listener stays
        // whichever was last set.
        if (audioPlayer != null) {
            audioPlayer.resumeMusic();
        }
    }

    /**
     * Popup callback with the finished recording. recordMode is read when the posted task runs, so
     * it uses the mode chosen by the most recent start method. A missing attachment or source_url
     * is only logged.
     */
    @Override
    public void saveRecord(final AttachDescription attach) {
        if (attach != null && !TextUtils.isEmpty(attach.source_url)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (recordMode) {
                        case Type.TYPE_0:
                            AudioJsBridge.this.uploadFile(attach.source_url);
                            break;
                        case Type.TYPE_1:
                            AudioJsBridge.this.uploadToServer(attach.source_url);
                            break;

                        default:
                            break;
                    }
                }
            });
        } else {
            LogUtil.e("saveRecord error!");
        }
    }

    /**
     * webbrowser端发过来的分数结果
     */
    @JavascriptInterface
    public void sendScoreResult(final float score) {
        // Ignored until an audio view has been opened, since only then does the widget exist.
        LogUtil.v("sendScoreResult: " + score);
        if (widgetController != null) {
            widgetController.showScore(score);
        }
    }

    /**
     * 分享网页图片
     */
    @JavascriptInterface
    public void shareWebPic(final String webUrl) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty url shows the share error text; otherwise a new share popup is anchored
                // to the WebView.
                if (TextUtils.isEmpty(webUrl)) {
                    Toast.makeText(context, R.string.js_errorinfo_share, Toast.LENGTH_SHORT).show();
                } else {
                    UxinSharePopWindow shareUtil = new UxinSharePopWindow(context);
                    shareUtil.setContent(webUrl);
                    shareUtil.showActionWindow(webView, context);
                }

            }
        });
    }

    /**
     * 打开录音窗口
     */
    @JavascriptInterface
    public void startRecordVoice() {
        // Mode 0 means the recording is uploaded to whatever customerServer an earlier call
        // stored.
        if (recordPopup != null && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordMode = Type.TYPE_0;
                    recordPopup.showActionWindow();
                }
            });
        }
    }

    /**
     * 录音后上传到文件服务器，上传地址附带area参数
     */
    @JavascriptInterface
    public void startRecordVoiceWithUxinFileMan(String area) {
        // area is stored on the calling thread before the popup opens, so uploadToServer sees it
        // when the recording is saved.
        this.area = area;
        if (recordPopup != null && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordMode = Type.TYPE_1;
                    recordPopup.showActionWindow();
                }
            });
        }
    }

    /**
     * 记录上传服务器地址并打开录音窗口
     */
    @JavascriptInterface
    public void startRecordWithCustomerServer(String customerServer) {
        // The server is stored before the popup opens; uploadFile reads it once the recording is
        // saved in mode 0.
        this.customerServer = customerServer;
        if (recordPopup != null && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordMode = Type.TYPE_0;
                    recordPopup.showActionWindow();
                }
            });
        }
    }

    /**
     * 停止音频播放
     */
    @JavascriptInterface
    public void stopAudio() {
        // Same as stopAudioPlayback: the player stops at once, and the widget playback stop runs
        // on the UI thread.
        stopAudioPlayback();
    }

    /**
     * 上传录音
     * @param name:音频文件名
     */
    @JavascriptInterface
    public void uploadAudioRecord(final String name) {
        // The name must be a single path element, so the resolved path stays inside the recordings
        // location. The upload then goes to customerServer, and the result reaches the page
        // through getVoicePath.
        if (!isPlainFileName(name)) {
            LogUtil.e("uploadAudioRecord: invalid file name!");
            return;
        }
        if (recordPopup != null && webView != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String recordPath = FileUtil.getAudioFilePathByName(name);
                    uploadFile(recordPath);
                }
            });
        }
    }

    /**
     * 文件名只能是单独的一级名称，不能带目录
     */
    private static boolean isPlainFileName(String name) {
        // Examples: "a.mp3" passes; "x/a.mp3" fails because getName returns "a.mp3"; "", "." and
        // ".." fail.
        return !TextUtils.isEmpty(name)
                && name.equals(new File(name).getName())
                && !".".equals(name)
                && !"..".equals(name);
    }

    /**
     * 分享网页
     * @param title:分享的标题
     * @param desc:分享内容
     * @param link:分享的地址
     */
    @JavascriptInterface
    public void webShare(final String title, final String desc, final String link) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The link is the only required value; an empty link shows the share error text
                // instead of a popup.
                if (TextUtils.isEmpty(link)) {
                    Toast.makeText(context, R.string.js_errorinfo_share, Toast.LENGTH_SHORT).show();
                } else {
                    UxinSharePopWindow shareUtil = new UxinSharePopWindow(context);
                    shareUtil.setContent(title, desc, link);
                    shareUtil.showActionWindow(webView, context);
                }

            }
        });
    }

    /**
     * 分享网页
     * @param title:分享的标题
     * @param desc:分享内容
     * @param webUrl:分享的地址
     * @param imgUrl:分享的网络图片地址
     */
    @JavascriptInterface
    public void webShare(final String title, final String desc, final String webUrl, final String imgUrl) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same check as the three-argument version, but the share content also carries an
                // image url.
                if (TextUtils.isEmpty(webUrl)) {
                    Toast.makeText(context, R.string.js_errorinfo_share, Toast.LENGTH_SHORT).show();
                } else {
                    UxinSharePopWindow shareUtil = new UxinSharePopWindow(context);
                    shareUtil.setContent(title, desc, webUrl, imgUrl);
                    shareUtil.showActionWindow(webView, context);
                }

            }
        });
    }
}
