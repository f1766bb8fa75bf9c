/*
 * Exposes native features to pages shown in a WebView. Each @JavascriptInterface method is called
 * by page script and mostly either returns app state as a string, starts an activity, posts an
 * EventBus event, or forwards a request to the host screen through WebViewCallback. The host must
 * pass its onActivityResult here: request code 0 goes to the crop result, 4096 to video playback,
 * and anything else to the QR scan parser. Scan and video results return to the page by loading
 * javascript: URLs into the stored WebView. photoPath, scanType, appClickTip and alertDialog carry
 * state between calls, so some calls only work in order, such as selectPhoto before the crop
 * result arrives.
 */
package com.obteria.macyandlarry.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.ExitFromSettings;
import com.obteria.macyandlarry.activity.SyncLearnActivity;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.activity.base.ActivityStackManager;
import com.obteria.macyandlarry.activity.qrcode.QrFinderResultActivity;
import com.obteria.macyandlarry.business.ExtendAppWebpageManager;
import com.obteria.macyandlarry.business.ResourceOpener;
import com.obteria.macyandlarry.business.TeachingAppHelper;
import com.obteria.macyandlarry.business.event.ResetContactsEvent;
import com.obteria.macyandlarry.business.event.SyncLearnEvent;
import com.obteria.macyandlarry.business.event.WebTitleEvent;
import com.obteria.macyandlarry.business.event.WxLoginEvent;
import com.obteria.macyandlarry.business.homework.HomeworkCourseFetcher;
import com.obteria.macyandlarry.business.homework.HomeworkDetailFetcher;
import com.obteria.macyandlarry.business.homework.HomeworkListFetcher;
import com.obteria.macyandlarry.business.pay.AlipayHelper;
import com.obteria.macyandlarry.business.pay.PayResult;
import com.obteria.macyandlarry.business.pay.WxPayHelper;
import com.obteria.macyandlarry.business.session.UserSessionManager;
import com.obteria.macyandlarry.database.HwContentDao;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.WebTitleParamsEntity;
import com.obteria.macyandlarry.parser.RcodeParser;
import com.obteria.macyandlarry.parser.WebTitleParamsParser;
import com.obteria.macyandlarry.wxshare.WeChatShare;
import com.obteria.macyandlarry.util.CookeiUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SimplePermissionUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.umeng.analytics.MobclickAgent;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.net.RequestResult;
import com.valrivel.qrcode.scan.QrResult;
import com.valrivel.qrcode.scan.QrScanner;
import com.valrivel.register.manager.DomainManager;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.functions.Func1;

/**
 * The context is cast to Activity for runOnUiThread, startActivityForResult, permission requests
 * and isFinishing, so the bridge must be built with an Activity.
 */
public class WebJsBridge {

    private Context context;

    /**
     * Host screen that carries out UI and navigation requests; many entry points skip their work
     * when it is null.
     */
    private WebViewCallback callback;

    /**
     * Set by startCrop from the page's params and read when the crop activity returns;
     * handlePhotoResult fails if it is empty, and otherwise hands it to saveImage together with
     * the cropped image string.
     */
    protected String photoPath;

    private WebView webView;

    /**
     * Only stores references and registers nothing, so photo, video and scan results reach this
     * bridge only if the host forwards onActivityResult.
     */
    public WebJsBridge(Context context, WebView webView, WebViewCallback callback) {
        this.context = context;
        this.webView = webView;
        this.callback = callback;
    }

    /**
     * Runs an Rx chain that checks photoPath on the io scheduler, reads the filename extra,
     * converts that file with PictureUtil, and delivers the result on the main thread. Progress is
     * shown first and hidden on both outcomes. Any failing step (empty photoPath, missing
     * filename, empty conversion) ends in onError, which shows a single generic failure message.
     */
    private void handlePhotoResult(Intent data) {
        callback.showProgress();
        rx.Observable.just(photoPath).subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<String, Boolean>() {

            @Override
            public Boolean call(String s) {
                // An empty photoPath turns into false here, which the next step converts into an
                // error.
                return !TextUtils.isEmpty(photoPath);
            }
        }).flatMap(new Func1<Boolean, rx.Observable<String>>() {
            @Override
            public rx.Observable<String> call(Boolean b) {
                Exception exception = null;
                if (b) {
                    // The crop activity reports the file it produced in the filename extra; an
                    // empty name becomes an error.
                    String fileName = (String) data.getExtras().get("filename");
                    LogUtil.i(fileName);
                    if (!TextUtils.isEmpty(fileName)) {
                        return rx.Observable.just(fileName);
                    } else {
                        exception = new Exception("照片不存在!");
                    }
                } else {
                    exception = new Exception("区域信息为空!");
                }
                return rx.Observable.error(exception);
            }
        }).flatMap(new Func1<String, rx.Observable<String>>() {
            @Override
            public rx.Observable<String> call(String fileName) {
                // An empty string from PictureUtil also ends the chain in onError rather than
                // saving an empty image.
                String croppedImgStr = PictureUtil.getCropImgStr(fileName);
                if (!TextUtils.isEmpty(croppedImgStr)) {
                    return rx.Observable.just(croppedImgStr);
                } else {
                    return rx.Observable.error(new Exception("照片重采样失败!"));
                }
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(String s) {
                // This runs on the main thread because of observeOn, so the callback may touch
                // views.
                callback.hideProgress();
                callback.saveImage(photoPath, s);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.hideProgress();
                throwable.printStackTrace();
                callback.showError("图片保存失败!");
            }
        });
    }

    /**
     * A null from parseResult means nothing is done. Otherwise scanType, stored earlier by
     * scanRcodeImage, picks the target: 1 hands the scanned text to the page's vcom_rcode_result
     * function; any other value opens the result screen, except that empty text is only logged.
     */
    private void handleScanResult(int requestCode, int resultCode, Intent data) {
        QrResult result = QrScanner.parseResult(requestCode, resultCode, data);
        if (result != null) {
            if (1 == scanType) {
                // JSONObject.quote wraps the text as a double-quoted JS string, and each % becomes
                // %25 because the javascript: URL is percent-decoded before it runs, which would
                // otherwise change the text.
                if (webView != null) {
                    // 扫描内容作为 JS 字符串字面量传入，避免注入
                    webView.loadUrl("javascript:vcom_rcode_result" + "(" + JSONObject.quote(result.getText()).replace("%", "%25") + ")");
                }
            } else {
                if (TextUtils.isEmpty(result.getText())) {
                    LogUtil.e("扫描结果为空");
                } else {
                    Intent intent = new Intent(context, QrFinderResultActivity.class);
                    intent.putExtra("result", result.getText());
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * The stored session is cleared even when no host callback is attached; only the view state
     * change depends on the callback.
     */
    @JavascriptInterface
    public void AuthenticTimeout() {
        LogUtil.d("JS调用AuthenticTimeout'");
        new UserSessionManager(context).clearSession();
        if (callback != null) {
            callback.setViewState(4);
        }
    }

    /**
     * The crop branch needs request code 0 together with RESULT_OK and non-null data; a cancelled
     * crop with code 0 falls through to handleScanResult. Video results only need non-null data,
     * whatever the result code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 0) {
            handlePhotoResult(data);
        } else if (requestCode == 4096) {// 原生视频播放回调
            if (data != null) {
                long playTime = data.getLongExtra("playTime", 0);
                long duration = data.getLongExtra("duration", 0);
                long currentTime = data.getLongExtra("currentTime", 0);
                // An extra that is absent reads as 0. With duration 120000 and currentTime 120000,
                // end is true and the page gets '0'; with currentTime 60000 it gets '-1'. If both
                // are absent, 0 >= 0 also gives '0'.
                boolean end = currentTime >= duration;
                String endCode = (end ? 0 : -1) + "";
                if (webView != null) {
                    webView.loadUrl("javascript:onUxinVideoEnd" + "('" + endCode + "')");
                }
            }
        } else {// 扫一扫回调
            handleScanResult(requestCode, resultCode, data);
        }
    }

    /**
     * photoPath must be stored before launching so it is there when the result comes back; request
     * code 0 is what onActivityResult matches to route the result to handlePhotoResult.
     */
    protected void startCrop(String path) {
        this.photoPath = path;
        Intent intent = new Intent(context, ExitFromSettings.class);
        intent.putExtra("extra_crop_size", true);
        ((Activity) context).startActivityForResult(intent, 0);
    }


    /**
     * web界面显示提示信息
     */
    @JavascriptInterface
    public void alterViewShow() {
        LogUtil.d("JS调用alterViewShow'");
        if (callback != null) {
            callback.setViewState(3);
        }
    }

    /**
     * 检查是否有该app
     *
     * @param packageName 包名
     */
    @JavascriptInterface
    public int checkAppInstalled(String packageName) {
        // Returns 1 when the package is installed, otherwise 0. The WeChat package is checked
        // through the WeChatShare wrapper. Any other name is compared against each entry of
        // getInstalledPackages and the loop stops at the first match, so com.example.app in the
        // list gives 1, and an empty or null list gives 0.
        int state = 0;
        if ("com.tencent.mm".equals(packageName)) {
            if (WeChatShare.getInstance(context).isAppInstalled(context, packageName)) {
                state = 1;
            }
        } else {
            PackageManager pManager = context.getPackageManager();
            List<PackageInfo> packageInfos = pManager.getInstalledPackages(0);
            if (null == packageInfos || packageInfos.isEmpty()) {
                return 0;
            }
            for (int i = 0; i < packageInfos.size(); i++) {
                String pkg = packageInfos.get(i).packageName;
                if (packageName.equals(pkg)) {
                    state = 1;
                    break;
                }
            }
        }

        return state;
    }

    /**
     * 关闭所有界面
     */
    @JavascriptInterface
    public void closeAllWebView() {
        if (callback != null) {
            callback.closeAll();
        }
    }

    /**
     * js 调用关闭当前页面
     */
    @JavascriptInterface
    public void closeWebView() {
        if (callback != null) {
            callback.close();
        }
    }

    /**
     * rcode代码下载资源
     *
     * @param rcodeList rcode列表
     */
    @JavascriptInterface
    public void downLoadWithRcodeList(String rcodeList) {
        // Empty input is logged and dropped. Otherwise parsing and opening are posted to the UI
        // thread, because JavaScript interface methods are called on a background thread.
        if (TextUtils.isEmpty(rcodeList)) {
            LogUtil.e("downLoadWithRcodeList params is null.");
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ResourceOpener().openResource(context, new RcodeParser().parse(rcodeList));
            }
        });
    }

    /**
     * H5 调用跳转到课程
     *
     * @param classUrl 课程地址
     */
    @JavascriptInterface
    public void exchangeRootUrl(String classUrl) {
        if (callback != null) {
            callback.changeRootUrl(classUrl);
        }
    }

    /**
     * 获取广告数据
     */
    @JavascriptInterface
    public String getAdInfo() {
        // Returns the ad content cached in preferences under the key supplied by
        // ExtendAppWebpageManager, or an empty string when nothing is stored.
        return PreferencesUtils.getString(context, ExtendAppWebpageManager.getInstance().getAdsContentKey(), "");
    }


    /**
     * Tip text set by getAppClickTip and passed to openAppLink by onAppItemClick; until the page
     * sets it, null is passed.
     */
    String appClickTip;

    /**
     * js调用设置点击提示信息
     *
     * @param appClickTip 提示信息
     */
    @JavascriptInterface
    public void getAppClickTip(String appClickTip) {
        this.appClickTip = appClickTip;
    }

    /**
     * 获取应用未读数
     */
    @JavascriptInterface
    public String getAppUnReadNum() {
        return TeachingAppHelper.getAppListJson();
    }

    /**
     * 获取COOKIE信息
     */
    @JavascriptInterface
    public String getCookieValue(String domain) {
        return CookeiUtil.getCookieValue(domain);
    }

    /**
     * 获取域名信息
     */
    @JavascriptInterface
    public String getDomainInfo() {
        // Prefers the domain's url_json when it is not blank, and otherwise serializes the whole
        // Domain with Gson; returns an empty string when DomainManager has no domain.
        Domain domain = DomainManager.getInstance().getDomain(context);
        if (domain != null) {
            if (!StringUtil.isBlank(domain.getUrl_json())) {
                return domain.getUrl_json();
            } else {
                return new Gson().toJson(domain);
            }
        }
        return "";
    }

    /**
     * 获取用户信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        return TeachingAppHelper.getUserInfoJson(context);
    }

    /**
     * js 调用隐藏提示信息
     */
    @JavascriptInterface
    public void hideAlert() {
      // Hides the same progress display that showAlert fills through showProgressText, so it
      // behaves like hideProgress.
      if(callback!=null){
          callback.hideProgress();
      }
    }

    /**
     * js 调用隐藏progress
     */
    @JavascriptInterface
    public void hideProgress() {
        LogUtil.d("JS调用hideProgress'");
        if (callback != null) {
            callback.hideProgress();
        }
    }

    @JavascriptInterface
    public void loginOut(String content) {
        // Nothing is shown while the activity is finishing. An empty content falls back to the
        // logout_tip string. The dialog cannot be cancelled by touch or back and has only the OK
        // action, so logout happens only through that button.
        if (!((Activity) context).isFinishing()) {
            String message = content;
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.logout_tip);
            }
            new QMUIDialog.MessageDialogBuilder(context)
                    .setTitle(R.string.alert_dialog_title)
                    .setMessage(message)
                    .addAction(0, R.string.alert_dialog_ok, 2, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            try {
                                MobclickAgent.onProfileSignOff();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Clears the shared relation_account_info entry and, when a user is
                            // found, the copies whose keys append the register name and the mobile
                            // number, before ActivityStackManager performs the logout.
                            PreferencesUtils.putString(context, "relation_account_info",
                                    "");
                            User user = ProcessUtil.getUser(context);
                            if (user != null) {
                                PreferencesUtils.putString(context,
                                        "relation_account_info" + user.getRegisterName(), "");
                                PreferencesUtils.putString(context,
                                        "relation_account_info" + user.getMobile(), "");
                            }
                            ActivityStackManager.getInstance().logout(context);
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .create(R.style.QMUI_Dialog).show();
        }
    }


    //H5点击事件
    @JavascriptInterface
    public void onAppItemClick(String jsonStr) {
        // Passes along whatever tip the page last set through getAppClickTip.
        TeachingAppHelper.openAppLink(context, jsonStr, appClickTip);
    }


    @JavascriptInterface
    public void openCustomerWebPage(String request) {
        // When the sync-learn panel has already been created, an event is posted before
        // SyncLearnActivity starts and this page closes afterwards; otherwise the page stays open
        // underneath. The request string is passed on unchanged as the data extra.
        if (Init.getInstance().hasCreatedSyncLearn) {
            /** 判断是否跳转过同步移动面面板*/
            de.greenrobot.event.EventBus.getDefault().post(new SyncLearnEvent());
        }
        Intent intent = new Intent();
        intent.setClass(context, SyncLearnActivity.class);
        intent.putExtra("data", request);
        context.startActivity(intent);
        if (Init.getInstance().hasCreatedSyncLearn) {
            //同步移动面面板调用
            this.closeWebView();
        }
    }

    @JavascriptInterface
    public void openNewProgressControllerFromJson(String params) {

        Intent intent = new Intent(context, UXinPublicWebActivity.class);
        WebTitleParamsParser parser = new WebTitleParamsParser();
        // The params are parsed here only to read isNeedReloadThisPage; a value of "1" asks the
        // host to reload this page before the new one opens, and a null parse result skips that
        // step.
        WebTitleParamsEntity webTitleParamsEntity = parser.parseWebTitleParams(params);
        if (null != webTitleParamsEntity) {
            if ("1".equals(webTitleParamsEntity.isNeedReloadThisPage))
                callback.reloadPage(true);
        }
        // The raw params string is forwarded unchanged, so the new screen parses it itself.
        intent.putExtra("mType", 4121);
        intent.putExtra("params_json", params);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openNewWebPage(String title, String url) {
        try {
            Intent intent = new Intent(context, UXinPublicWebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("mType", 4121);
            intent.putExtra("webTitle", true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void openNewWebPageList(String[] titles, String tabArray, String url, String pageIndex) {
        try {
            Intent intent = new Intent(context, UXinPublicWebActivity.class);
            intent.putExtra("mType", 4132);
            intent.putExtra("pageTitles", titles);
            intent.putExtra("tabArray", tabArray);
            intent.putExtra("rightItemJson", url);
            intent.putExtra("title", pageIndex);
            intent.putExtra("webTitle", true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch as openNewWebPage but with no title extra; a failure to start the activity is
     * printed and swallowed.
     */
    @JavascriptInterface
    public void openProgressController(String url) {
        try {
            Intent intent = new Intent(context, UXinPublicWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("mType", 4121);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Differs from openProgressController only in the mType value passed.
     */
    @JavascriptInterface
    public void openSSoController(String url) {
        try {
            Intent intent = new Intent(context, UXinPublicWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("mType", 4104);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void popTheController() {
        if (callback != null) {
            callback.close();
        }

    }

    /**
     * The raw index string itself is posted as the EventBus event before closing; nothing happens
     * when callback is null.
     */
    @JavascriptInterface
    public void popToIndexController(String index) {
        if (callback != null) {
            de.greenrobot.event.EventBus.getDefault().post(index);
            callback.close();
        }

    }

    @JavascriptInterface
    public void popToRootController() {
        if (callback != null) {
            callback.popToRoot();
        }
    }

    /**
     * 重置通讯录
     */
    @JavascriptInterface
    public void resetContactsAndUt() {
        de.greenrobot.event.EventBus.getDefault().post(new ResetContactsEvent());
    }

    /**
     * 设置web的title
     *
     * @param title 标题
     */
    @JavascriptInterface
    public void resetWebTitle(String title) {
        // Empty titles are dropped; the posted event also carries this bridge's context.
        if (!StringUtil.isEmpty(title)) {
            WebTitleEvent webTitleEvent = new WebTitleEvent();
            webTitleEvent.title = title;
            webTitleEvent.context = context;
            de.greenrobot.event.EventBus.getDefault().post(webTitleEvent);
        }
    }

    /**
     * 扫一扫类型，为 1 时扫描结果回传给网页
     */
    int scanType = 0;

    /**
     * The type is stored before the permission request, and handleScanResult reads it when the
     * scan result returns. Scanning starts only in onGrant, so a denied camera permission leaves
     * the page without any result.
     */
    @JavascriptInterface
    public void scanRcodeImage(int type) {
        scanType = type;
        SimplePermissionUtil.getInstance().requestCameraOnlyPermisstion((Activity) context, new SimplePermissionUtil.Callback() {
            @Override
            public void onGrant() {
                new QrScanner((Activity) context).startScan();
            }
        });
    }

    /**
     * web 界面打开相机，进行剪裁
     */
    @JavascriptInterface
    public void selectPhoto(final String params) {
        // The camera permission must be granted before params is stored as photoPath and the crop
        // screen opens.
        SimplePermissionUtil.getInstance().requestCameraPermisstion((Activity) context, new SimplePermissionUtil.Callback() {
            @Override
            public void onGrant() {
                startCrop(params);
            }
        });
    }

    /**
     * Dialog built by showAlertWithJson; each of its buttons dismisses it through this field, and
     * its showing state blocks a second dialog.
     */
    private AlertDialog alertDialog;

    /**
     * 设置当前学习的章节
     */
    @JavascriptInterface
    public void setCurrentEduChapter(String c_id) {
        if (callback != null) {
            callback.setCurrentChapter(c_id);
        }
    }

    /**
     * 设置在线作业完成
     */
    @JavascriptInterface
    public void setOnlinWorkHaveFinished(String batchId) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task is started from the UI thread; batchId is the id marked as read once
                // submission succeeds.
                new SubmitHomeworkTask(batchId).execute(new String[0]);
            }
        });
    }

    /**
     * 作业完成提交接口
     */
    @JavascriptInterface
    public void setUXinWorkFinished(int type, String workId) {
        // 18 submits homework, 16 an exam and 21 a review through the matching task; any other
        // type is ignored. These tasks are started directly on the calling thread.
        switch (type) {
            case 18:
                new SubmitHomeworkTask(workId).execute(new String[0]);
                break;
            case 16:
                new SubmitExamTask(workId).execute(new String[0]);
                break;
            case 21:
                new SubmitReviewTask(workId).execute(new String[0]);
                break;

        }
    }

    /**
     * 显示提示信息
     */
    @JavascriptInterface
    public void showAlert(String title) {
        if (callback != null) {
            // The title is shown as progress text, which hideAlert removes.
            callback.showProgressText(title);
        }
    }

    @JavascriptInterface
    public void showAlertWithJson(String json) {
        // A second request is ignored while a dialog from this method is still visible.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
            // The title key is read as spelled, titile; when it is missing or null, the default
            // tip string is used.
            if (object.has("titile") && !object.isNull("titile")) {
                builder.setTitle(object.getString("titile"));
            } else {
                builder.setTitle(R.string.tip);
            }
            if (object.has("content") && !object.isNull("content")) {
                builder.setMessage(object.getString("content"));
            }
            // buttonList is required: if it is missing, getJSONArray throws JSONException, which
            // is caught, and no dialog appears.
            JSONArray jsonArray = object.getJSONArray("buttonList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jb = jsonArray.getJSONObject(i);
                // The button at index 0 becomes the negative button, index 1 the neutral one and
                // index 2 the positive one; further entries are ignored. For example, two entries
                // give negative and neutral buttons. Every button only dismisses the dialog.
                switch (i) {
                    case 0:
                        builder.setNegativeButton(jb.getString("btnTitle"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        break;
                    case 1:
                        builder.setNeutralButton(jb.getString("btnTitle"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        break;
                    case 2:
                        builder.setPositiveButton(jb.getString("btnTitle"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        break;
                }
            }
            // The dialog is kept so that the button listeners and the guard at the top can reach
            // it.
            alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 查看图片网络地址
     *
     * @param url 网络地址
     */
    @JavascriptInterface
    public void showPicFromHtml(String url) {
        LogUtil.d("JS调用showPicFromHtml");
        FileOpenUtils.openImageViewer(context, 2, url, 0);
    }

    /**
     * 显示加载进度
     */
    @JavascriptInterface
    public void showProgress() {
        LogUtil.d("JS调用showProgress'");
        if (callback != null) {
            callback.showProgress();
        }
    }

    /**
     * 显示带文字的加载进度
     *
     * @param message 提示文字
     */
    @JavascriptInterface
    public void showProgress(String message) {
        LogUtil.d("JS调用showProgress canshu'");
        if (callback != null) {
            callback.showProgressText(message);
        }
    }

    @JavascriptInterface
    public void toalipay(String ali_cpsc, String url) {
        // Both the order string and the url are required; the url is not used for payment but is
        // handed back with the result so the host knows where to continue.
        if (TextUtils.isEmpty(ali_cpsc) || TextUtils.isEmpty(url)) {
            LogUtil.e("order info or url is null.");
            return;
        }
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 512 is handled; its obj is the result map, which PayResult turns
                // into status and message.
                switch (msg.what) {
                    case 512: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        if (callback != null) {
                            callback.onPayResult(payResult.getResultStatus(), payResult.getMessage(), url);
                        }
                        break;
                    }
                }
            }
        };

        AlipayHelper alipayHelper = new AlipayHelper(context, mHandler);
        alipayHelper.pay(ali_cpsc);
    }


    @JavascriptInterface
    public void towxpay(String appId, String partnerId, String prePayId, String noncestr, String packageValue, String timestamp, String payParam) {

        // Every message sent to this handler counts as the payment finishing; its contents are not
        // read.
        WxPayHelper wxPayHelper = new WxPayHelper(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (callback != null) {
                    callback.onWxPayFinished();
                }
            }
        });
        // payParam is given to the host before payment starts so it is available when
        // onWxPayFinished arrives.
        if (callback != null)
            callback.setPayParam(payParam);
        // WxPayHelper.pay receives packageValue before noncestr, the reverse of this method's
        // parameter order.
        wxPayHelper.pay(appId, partnerId, prePayId, packageValue, noncestr, timestamp);
    }

    /**
     * 微信登录
     *
     * @param code  授权码
     * @param state 状态
     */
    @JavascriptInterface
    public void wxLogin(final String code, final String state) {
        // The code and state are posted only while a host callback exists, and that page then
        // closes.
        if (null != callback) {
            WxLoginEvent event = new WxLoginEvent(code, state);
            de.greenrobot.event.EventBus.getDefault().post(event);
            callback.close();
        }

    }

    /**
     * Submits one homework batch through HomeworkListFetcher. doWork reports success whenever
     * request returns without throwing, and onWorkDone then marks the batch as read in
     * HwContentDao and closes the page; a thrown exception leaves success unset, so the page shows
     * an error and stays open.
     */
    private class SubmitHomeworkTask extends FixedAsyncTask {

        private String workId;

        public SubmitHomeworkTask(String workId) {
            this.workId = workId;
        }

        protected RequestResult doWork(String... strings) {
            RequestResult result = new RequestResult();
            try {
                HomeworkListFetcher fetcher = new HomeworkListFetcher();
                // Any exception from the request skips both setters, so the RequestResult keeps
                // its default state and onWorkDone treats it as a failure.
                fetcher.request(0, workId, true);
                result.setMessage("ok");
                result.setSuccess(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Progress is hidden first so it goes away on both outcomes; any exception here, for
         * example from a null callback, is printed and swallowed.
         */
        protected void onWorkDone(RequestResult requestResult) {
            try {
                callback.hideProgress();
                if (!requestResult.isSuccess()) {
                    callback.showError("提交失败!");
                    return;
                }
                // A read flag of 1 is stored for this workId, treated as a batch id.
                new HwContentDao().updateReadByBatchId(workId, 1);
                callback.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is called with an empty String array, so the cast holds and doWork gets no
            // arguments.
            return doWork((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onWorkDone((RequestResult) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading text before the request starts; it is hidden again in onWorkDone.
            callback.showProgressText(context.getResources().getString(R.string.loadingtip));
        }
    }

    /**
     * Same flow as SubmitHomeworkTask, except that the request goes through HomeworkDetailFetcher;
     * it is started for type 16.
     */
    private class SubmitExamTask extends FixedAsyncTask {

        private String workId;

        public SubmitExamTask(String workId) {
            this.workId = workId;
        }

        protected RequestResult doWork(String... strings) {
            RequestResult result = new RequestResult();
            try {
                HomeworkDetailFetcher fetcher = new HomeworkDetailFetcher();
                fetcher.request(0, workId, true);
                result.setMessage("ok");
                result.setSuccess(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onWorkDone(RequestResult requestResult) {
            try {
                callback.hideProgress();
                if (!requestResult.isSuccess()) {
                    callback.showError("提交失败!");
                    return;
                }
                new HwContentDao().updateReadByBatchId(workId, 1);
                callback.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doWork((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onWorkDone((RequestResult) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.showProgressText(context.getResources().getString(R.string.loadingtip));
        }
    }

    /**
     * Same flow as SubmitHomeworkTask, except that the request goes through HomeworkCourseFetcher;
     * it is started for type 21.
     */
    private class SubmitReviewTask extends FixedAsyncTask {

        private String workId;

        public SubmitReviewTask(String workId) {
            this.workId = workId;
        }

        protected RequestResult doWork(String... strings) {
            RequestResult result = new RequestResult();
            try {
                HomeworkCourseFetcher fetcher = new HomeworkCourseFetcher();
                fetcher.request(0, workId, true);
                result.setMessage("ok");
                result.setSuccess(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onWorkDone(RequestResult requestResult) {
            try {
                callback.hideProgress();
                if (!requestResult.isSuccess()) {
                    callback.showError("提交失败!");
                    return;
                }
                new HwContentDao().updateReadByBatchId(workId, 1);
                callback.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doWork((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onWorkDone((RequestResult) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.showProgressText(context.getResources().getString(R.string.loadingtip));
        }
    }
}
