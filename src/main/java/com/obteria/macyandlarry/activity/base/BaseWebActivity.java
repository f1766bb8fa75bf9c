/*
 * Base screen that hosts a PBWebView and connects it to the app. onCreate registers the activity
 * with WebWindowManager, inflates the subclass layout and takes the view from createWebView.
 * bindWebView then attaches the status listener, a download listener and two JavaScript bridges.
 * Page scripts call back through jsCallback, and most of its calls hop onto the UI thread. Each
 * onPageStarted shows a loading dialog and arms a one-shot Timer that posts message 1 to
 * timeoutHandler. Finishing the page, loading an image or dismissing the dialog cancels that
 * timer; otherwise the handler stops the load and shows an error. While isPaused is set, page
 * start, finish and error callbacks are ignored.
 */
package com.obteria.macyandlarry.activity.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.business.session.UrlBuilder;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.NetState;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.webview.AudioJsBridge;
import com.obteria.macyandlarry.webview.WebConstants;
import com.obteria.macyandlarry.webview.WebJsBridge;
import com.obteria.macyandlarry.webview.WebViewCallback;
import com.obteria.macyandlarry.webview.WebWindowManager;
import com.obteria.macyandlarry.widget.LoadingDialog;
import com.valrivel.common.utils.NetHelper;
import com.valrivel.common.widget.webview.PBWebView;
import com.valrivel.common.widget.webview.WebStatuListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description: WebView 父类
 */
public abstract class BaseWebActivity extends BaseActivity implements WebStatuListener {

    /**
     * Created in bindWebView and registered on the WebView as a JavaScript interface, then removed
     * by name in onDestroy. It also receives forwarded activity results.
     */
    protected WebJsBridge jsBridge;
    protected AudioJsBridge speechJsBridge;

    /**
     * Assigned only by loadUrl, and only while it is still empty. refresh and showToast fall back
     * to it.
     */
    protected String initialUrl; //有可能不是最后一个url
    /**
     * Read in onSaveInstanceState, which copies it into the intent's "url" extra when it is
     * non-empty.
     */
    protected String currentUrl;

    /**
     * True from onPause until onResume.
     */
    private boolean isPaused;
    /**
     * One-shot timeout timer for the current page load. It is replaced on each onPageStarted and
     * cancelled by page finish, image loads, dismissLoadingDialog and onDestroy.
     */
    private Timer loadingTimer;
    /**
     * Built with the no-argument Handler constructor, so it handles messages on the thread that
     * creates the activity. The timer thread only posts here, and the check itself runs on that
     * thread. It is also given to the audio bridge; message codes other than 1 just go to super.
     */
    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                LogUtil.d("定时器检测,当前ｗｅｂｖｉｅｗ加载进度:" + webView.getProgress() + "%");
                // For example, if the timer fires at progress 80, the load is stopped and error
                // status 3 is shown. At 100 nothing happens.
                if (webView.getProgress() < 100) {
                    LogUtil.e("page loading timeout!");
                    // The timer is cancelled before the finishing check, so it stops even when no
                    // dialog will be shown.
                    loadingTimer.cancel();
                    loadingTimer.purge();

                    if (isFinishing()) return;
                    webView.stopLoading();
                    showErrorDialog(3);
                }
            }
            super.handleMessage(msg);
        }
    };
    private AlertDialog loadingErrorDialog;
    private LoadingDialog loadingDialog;
    /**
     * Set by page script through reloadPage. The next onResume reloads once and clears it.
     */
    private boolean needReload = false;
    /**
     * Selects what popToRoot does. The default -1 matches neither branch, so popToRoot does
     * nothing.
     */
    public int mType = -1;
    /**
     * Called by WebJsBridge from page script. Members that touch views or start activities post
     * their work with runOnUiThread; refresh, showError, setViewState and saveImage run on the
     * calling thread.
     */
    private WebViewCallback jsCallback = new WebViewCallback() {

        @Override
        public void close() {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    self.finish();
                }
            });
        }

        @Override
        public void closeAll() { //关闭所有的视图
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebWindowManager.getInstance().closeAll();
                }
            });
        }

        @Override
        public void showError(String msg) {
            showMessage(msg);
        }

        @Override
        public void showProgress() {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    self.showLoadingDialog();
                }
            });
        }

        @Override
        public void refresh() {
            // Reloads the first URL this activity loaded, not the page currently shown.
            loadUrl(initialUrl);
        }

        @Override
        public void popToRoot() {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Type 4121 closes every registered window and opens a new public web
                    // activity. That activity gets the URL UrlBuilder builds for 4121 and carries
                    // the same type. Type 4132 reloads initialUrl.
                    if (mType == 4121) { //首页返回首页
                        WebWindowManager.getInstance().closeAll();
                        UrlBuilder builder = new UrlBuilder();
                        String url = builder.getRequestUrl(BaseWebActivity.this.getContext(), 4121);
                        Intent intent = new Intent(self, UXinPublicWebActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("mType", 4121);
                        startActivity(intent);
                    } else if (mType == 4132) {
                        refresh();
                    }
                }
            });
        }

        @Override
        public void showProgressText(String url) {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    self.onPageUrl(url);
                }
            });
        }

        @Override
        public void onWxPayFinished() {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

        @Override
        public void onPayResult(String res, String msg, String url) {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.v("onAliPayResult: " + res + " : " + msg);
                    // Success is decided by exact text match. Any other value, including null,
                    // loads the failure page. On success, a non-empty url argument replaces the
                    // default success page.
                    if (TextUtils.equals(res, "9000")) {// 支付成功
                        Toast.makeText(self, "支付成功", Toast.LENGTH_SHORT).show();
                        String successUrl = TextUtils.isEmpty(url)
                                ? "https://pay.payportal.example/phonepay/success.jsp" : url;
                        BaseWebActivity.this.loadUrl(successUrl);
                    } else { // 支付失败
                        Toast.makeText(self, "支付失败", Toast.LENGTH_SHORT).show();
                        BaseWebActivity.this.loadUrl("https://pay.payportal.example/phonepay/errors.jsp");
                    }
                }
            });
        }

        @Override
        public void reloadPage(boolean reload) {
            // Only recorded here; the reload happens on the next onResume.
            self.needReload = reload;
        }

        @Override
        public void setPayParam(String url) {
            // Kept in params and read back with getParam("pay_success_url").
            putParam("pay_success_url", url);
        }

        @Override
        public void setViewState(int state) {
            // The state uses showErrorDialog's codes: 1 gives the no-network text, 2 to 4 the
            // service text, and anything else an empty message.
            showErrorDialog(state);
        }

        @Override
        public void saveImage(final String path, String data) {
            if (webView != null) {
                // 转义引号和反斜杠，避免拼接进脚本时被注入
                String safePath = String.valueOf(path).replace("\\", "\\\\").replace("'", "\\'");
                // String.valueOf turns null into the text "null". Backslashes are doubled before
                // quotes are escaped so that the added backslashes are not doubled again. For
                // example, a'b becomes a\'b.
                String safeData = String.valueOf(data).replace("\\", "\\\\").replace("'", "\\'");
                webView.loadUrl("javascript:usePhoto('" + safePath + "','" + safeData + "')");
            }
        }

        @Override
        public void setCurrentChapter(final String chapterJson) { // 接受WEB传入的课程详情
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("chapterJson", chapterJson);
                    // Returns result code 5 with the chapter JSON to the caller, then closes this
                    // screen.
                    setResult(5, intent);
                    finish();
                }
            });
        }

        @Override
        public void changeRootUrl(final String url) {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After closing all windows, it reuses showToast to open the given URL, or
                    // initialUrl if it is empty, as a new type 4121 window.
                    WebWindowManager.getInstance().closeAll();
                    showToast(url);
                }
            });
        }

        @Override
        public void hideProgress() {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    self.dismissLoadingDialog();
                }
            });
        }

        @Override
        public void showToast(final String url1) {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows no toast. An empty argument falls back to initialUrl, and the new
                    // public web activity always gets type 4121.
                    String url = TextUtils.isEmpty(url1) ? initialUrl : url1;
                    Intent intent = new Intent(self, UXinPublicWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("mType", 4121);
                    startActivity(intent);
                }
            });
        }

    };
    /**
     * Obtained from createWebView in onCreate. It may be null, so loadUrl and the lifecycle
     * methods check it first.
     */
    protected PBWebView webView;
    /**
     * Set in onCreate and used by the anonymous classes to reach the activity.
     */
    private BaseWebActivity self;
    /**
     * Shared by the document and media prompts. While one is showing, another download request
     * returns true without opening a second dialog.
     */
    private AlertDialog payDialog = null;
    /**
     * Set to the creation time in milliseconds, so two windows created in the same millisecond get
     * the same id.
     */
    private long windowId = 0; // 当前窗口ID
    /**
     * Keeps entries in insertion order. Duplicate keys overwrite earlier values.
     */
    private Map<String, Object> params = new LinkedHashMap<String, Object>();

    protected abstract int getLayoutId();

    protected abstract PBWebView createWebView();

    public Object getParam(String k) {
        return params.get(k);
    }

    public void setWindowId(long windowId) {
        this.windowId = windowId;
    }

    public void putParam(String k, Object v) {
        params.put(k, v);
    }

    protected void onPageUrl(String url) {
        // Default reaction to showProgressText; subclasses may override it.
        showLoadingDialog();
    }

    @TargetApi(11)
    protected void showErrorDialog(int status) {
        dismissProgress();
        // An error dialog that is already showing is kept, so repeated errors do not stack
        // dialogs.
        if (loadingErrorDialog != null && loadingErrorDialog.isShowing()) {
            return;
        }
        // An unknown status still shows the dialog, with its title and an empty message.
        String errorMsg = "";
        switch (status) {
            case 1: //没网哇
                errorMsg = getString(R.string.net_invalid);
                break;
            case 2:
            case 3:
            case 4:
                errorMsg = getString(R.string.service_invalid);
                break;
            default:
                break;
        }

        loadingErrorDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.welcom_tip)
                .setMessage(errorMsg)
                .setNegativeButton("返回", new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Subclasses can return false from isFinishOnBack to keep the screen open
                        // after the dialog closes.
                        if (isFinishOnBack()) {
                            finish();
                        }
                    }
                }).show();
        // Touches outside the dialog do not dismiss it.
        loadingErrorDialog.setCanceledOnTouchOutside(false);
    }

    protected boolean isFinishOnBack() {
        return true;
    }

    /**
     * @param url 下载或文本打开
     * @return 是否成功
     */
    protected boolean downloadOrOpenFile(final Context context, final String url) {
        // The flag comes from a string resource. Boolean.valueOf is true only for "true", ignoring
        // case, so any other text skips the Wi-Fi prompt.
        boolean openWifiTip = Boolean.valueOf(getString(R.string.show_not_wifi_download_tip));
        try {
            // The type taken from the URL picks the branch. Documents open a local copy or are
            // downloaded, audio or video plays the local copy or the URL, swf is refused with a
            // message, and any other type returns false.
            String type = StringUtil.patternType(url);

            int unWifiNoticeId = R.string.hint_download_not_wifi;

            if (FileOpenUtils.isDocumentExt(type)) {

                if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url))) {
                    FileOpenUtils.openFile(context, FileUtil.createFileByUrl(url), type);
                } else {
                    if (payDialog != null && payDialog.isShowing()) {
                        return true;
                    }
                    if (!openWifiTip) {
                        FileOpenUtils.openFileWithPermission(context, url);
                    } else {
                        // The not-on-Wi-Fi hint is the default. It is switched to the Wi-Fi hint
                        // only when Wi-Fi is connected.
                        if (NetState.getInstance().isWifiConnected(context)) {
                            unWifiNoticeId = R.string.hint_download_wifi;
                        }
                        payDialog = new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage(unWifiNoticeId)
                                .setPositiveButton("下载",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                FileOpenUtils
                                                        .openFileWithPermission(context, url);
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                }

                // Returns true for a handled type even if the user later cancels the prompt.
                return true;
            } else if (FileOpenUtils.isAudioVideoExt(type)) {
                if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url))) {
                    FileOpenUtils.playUVideo(context, FileUtil.getFileNameByUrlOrginal(FileUtil.gbkStrDecode(url)), url);
                } else {
                    if (payDialog != null && payDialog.isShowing()) {
                        return true;
                    }
                    if (!openWifiTip) {
                        FileOpenUtils.playUVideo(context, FileUtil.getFileNameByUrlOrginal(FileUtil.gbkStrDecode(url)), url);
                    } else {
                        if (NetState.getInstance().isWifiConnected(context)) {
                            unWifiNoticeId = R.string.hint_download_wifi;
                        }
                        payDialog = new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage(unWifiNoticeId)
                                .setPositiveButton("打开",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                FileOpenUtils.playUVideo(context, FileUtil.getFileNameByUrlOrginal(FileUtil.gbkStrDecode(url)), url);
                                            }
                                        })
                                .setNeutralButton("下载",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                FileOpenUtils
                                                        .openFileWithPermission(context, url);
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                }

                return true;
            } else if (FileOpenUtils.isSwfExt(type)) {
                showMessage("不支持此种类型文件");
                return true;
            }

            return false;

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }

        return false;
    }

    protected boolean isLoadingIgnored() {
        return false;
    }

    protected boolean isLoadingIndicatorSuppressed() {
        return false;
    }

    public long getWindowId() {
        return windowId;
    }

    public void loadUrl(final String url) {
        // Does nothing before onCreate has created the view or when createWebView returned null.
        if (webView == null) {
            return;
        }
        // For example, loadUrl(a) then loadUrl(b) leaves initialUrl as a.
        if (TextUtils.isEmpty(initialUrl)) {
            initialUrl = url;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // Registration lets WebWindowManager.closeAll reach this window; onDestroy unregisters it.
        WebWindowManager.getInstance().register(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(getLayoutId());

        webView = createWebView();
        bindWebView(webView);
        // The id is assigned after the view is bound.
        setWindowId(System.currentTimeMillis());
        LogUtil.i("Open window id: " + getWindowId());
    }

    /** 拍照, 扫一扫, 视频播放的结果交给网页 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (jsBridge != null) {
            // Passed to the bridge so that photo, scan and video results reach the page.
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    @TargetApi(11)
    @Override
    protected void onDestroy() {
        // Audio from the speech bridge is released before the activity is torn down.
        stopSpeech();
        super.onDestroy();
        WebWindowManager.getInstance().unregister(this);
        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer.purge();
        }
        if (webView != null) {
            // The names match those used in bindWebView.
            webView.removeJavascriptInterface("UXinJSInterface");
            webView.removeJavascriptInterface("UXinJSInterfaceSpeech");
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (url.indexOf(".jpg") > 0 || url.indexOf(".png") > 0) {
            if (!isLoadingIndicatorSuppressed()) {
                dismissLoadingDialog();
            }

            if (loadingTimer != null) {
                loadingTimer.cancel();
                loadingTimer.purge();
            }
        }
    }

    @TargetApi(17)
    @Override
    public void onPageFinished(WebView view, String url) {
        // While paused, nothing is dismissed here and the timeout timer keeps running.
        if (isPaused) {
            return;
        }

        if (!isLoadingIndicatorSuppressed()) {
            dismissLoadingDialog();
        }

        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer.purge();
        }
        // This runs even when the indicator is suppressed, so the dialog is still closed in that
        // case.
        if (loadingDialog != null && !isDestroyed() && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.i("onPageStarted->url: " + url);
        if (isPaused) {
            return;
        }
        stopSpeech();
        // The loading dialog is shown only when the web view shows no progress bar of its own.
        if (webView == null || !webView.isShowProgressBar()) {
            showLoadingDialog();
        }

        // The previous load's timer is cancelled so that only the newest load can time out.
        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer.purge();
        }
        // A new Timer is needed for each load because a cancelled java.util.Timer cannot schedule
        // again.
        loadingTimer = new Timer();
        TimerTask task = new TimerTask() {

            public void run() {
                // Runs on the timer's thread, so it only posts message 1, and the progress check
                // runs in the handler.
                Message msg = new Message();
                msg.what = 1;
                timeoutHandler.sendMessage(msg);
            }
        };
        loadingTimer.schedule(task, WebConstants.TIMEOUT_MS);
    }

    @TargetApi(11)
    @Override
    protected void onPause() {
        dismissProgress();
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        pauseAudio();
        // Set after the view and audio are paused.
        isPaused = true;
    }

    /**
     * 链接失败
     *
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    @Override
    public void onRecevieError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.e("error code: " + Integer.toString(errorCode) + "| Info: " + description);
        if (isPaused) {
            return;
        }
        dismissProgress();
        // A reachable network gives status 2, shown with the service-error text. No network gives
        // status 1, shown with the no-network text.
        int error = NetHelper.isNetworkAvailable(getContext()) ? 2 : 1;
        showErrorDialog(error);
    }

    @TargetApi(11)
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        resumeAudio();
        isPaused = false;
        // Reloads once at most: the flag is cleared after the reload.
        if (needReload && webView != null) {
            webView.reload();
            needReload = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!TextUtils.isEmpty(currentUrl)) {
            // getExtras returns a copy, which is why the extras are read again after putExtra
            // below; the saved state then holds the latest URL.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                getIntent().putExtra("url", currentUrl);
            }
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            outState.putAll(bundle);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    public void clearParams() {
        params.clear();
    }

    protected void bindWebView(PBWebView wv) {
        if (wv == null) return;
        wv.setStatusListener(this);
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // URLs that fail isCommonUrl are ignored and neither downloaded nor opened.
                if (StringUtil.isCommonUrl(url)) {
                    downloadOrOpenFile(BaseWebActivity.this.self, url);
                }
            }
        });

        jsBridge = new WebJsBridge(this, wv, jsCallback);
        wv.addJavascriptInterface(jsBridge, "UXinJSInterface");

        // The audio bridge shares timeoutHandler with the page-load timeout.
        speechJsBridge = new AudioJsBridge(this, wv, timeoutHandler);
        wv.addJavascriptInterface(speechJsBridge, "UXinJSInterfaceSpeech");

        // On API 21 and up, compatibility mode lets HTTPS pages load some HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= 21) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 不保存密码
        wv.getSettings().setSavePassword(false);
    }

    protected void showLoadingDialog() {
        // Only one dialog exists at a time. If the activity is finishing, the dialog is created
        // but not shown, and later calls still skip it because the field is non-null.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.web_loading_dialog);
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    @TargetApi(17)
    public void dismissLoadingDialog() {
        // Also cancels the timeout timer, so any dismissal ends the timeout check.
        super.dismissLoadingDialog();
        if (loadingDialog != null && !isDestroyed() && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer.purge();
        }
    }

    protected void stopSpeech() {
        // Called on page start and on destroy, so audio from one page does not carry over to the
        // next.
        if (speechJsBridge != null) {
            speechJsBridge.release();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    protected void pauseAudio() {
        if (speechJsBridge != null) {
            // Called from onPause; resumeAudio undoes it in onResume.
            speechJsBridge.pauseAudio();
        }
    }

    protected void resumeAudio() {
        if (speechJsBridge != null) {
            speechJsBridge.resumeAudio();
        }
    }

}
