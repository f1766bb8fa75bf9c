/*
 * Decides whether the user must be asked to accept privacy terms, shows the dialogs that ask, and
 * stores the answer. The accepted flag and the JSON terms entity live in preferences; the entity
 * is also cached in memory after its first load. A server fetch replaces the stored entity only
 * when its keywords string sorts after the local one; it then resets the accepted flag and posts
 * the entity on the default EventBus. The dialogs are built with the nested builder, and callers
 * run their follow-up code through AgreeCallback once consent is recorded.
 */
package com.obteria.macyandlarry.business.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.CommonWebActivity;
import com.obteria.macyandlarry.activity.PrivaceApplyActivity;
import com.obteria.macyandlarry.api2.PrivacyApi;
import com.obteria.macyandlarry.entity.UserPrivacyEntity;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.permission.RxPermissions;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.common.widget.webview.PBWebView;

import de.greenrobot.event.EventBus;

public class PrivacyManager {

    /**
     * Despite its name, this preference holds the whole privacy entity serialized as JSON, not
     * just a version.
     */
    public static final String VERSION_KEY = "user_privacy_version";
    public static final String ALLOWED_KEY = "user_privacy_allowed";

    /**
     * Fallback keywords used when nothing is stored; handlePrivacyEntity compares keywords as
     * strings.
     */
    private static final String DEFAULT_KEYWORDS = "20190918";
    private static final String DEFAULT_TOPIC = "用户服务条款与隐私保护";
    /**
     * Escaped source text: loadPrivacyEntity turns each literal backslash-backslash-n into a line
     * break tag and strips the remaining backslashes before the text is shown.
     */
    private static final String DEFAULT_DESCRIPTION =
            "我们于前述时间更新了<a href=\\\"http://privacy.example/A01/protect/pravite.html\\\"><b>《用户隐私保护政策》</b></a>的相关内容。<b>本次更新的内容主要包括：</b>\\\\n" +
                    "<b>1、增加了我们公司的基本情况；</b>\\\\n" +
                    "<b>2、增加了《用户隐私保护政策》内容目录；</b>\\\\n" +
                    "<b>3、增加了“如何联系我们”内容，更为具体地阐述了我们的联系通道；</b>\\\\n" +
                    "<b>4、修订了我们如何收集和使用您的个人信息内容；修订了您对个人信息享有的控制权限。</b>\\\\n" +
                    "请您在使用/继续使用示例企业的产品与/或服务前仔细阅读和充分理解全文，并在同意全部内容后使用/继续使用。";

    private static final String PERMISSION_DESCRIPTION =
            "为了更好地保障您的个人权益，现向您申请以下权限：\n" +
                    "1、为保障您的账户安全，我们需要读取您的设备识别信息（IMEI等），用于标识用户的唯一性；\n" +
                    "2、为确保各项功能正常使用，我们需要您的设备存储权限，用于资源播放、作业发布及提交等功能。";

    private static PrivacyManager instance;

    /**
     * Kept so a second call while a dialog is on screen returns instead of stacking another.
     */
    private QMUIDialog agreeDialog = null;
    private QMUIDialog permissionDialog = null;
    /**
     * Lazily filled by getPrivacyEntity and replaced by handlePrivacyEntity when newer terms
     * arrive.
     */
    private UserPrivacyEntity privacyEntity;
    private Context context;

    private LinkClickListener linkClickListener = null;

    /**
     * Uses the application context, so this object never holds an Activity.
     */
    private PrivacyManager() {
        context = UxinApplication.getContext();
    }

    /**
     * Returns the cached instance, creating it on the first call.
     */
    public static PrivacyManager getInstance() {
        if (instance == null) {
            synchronized (PrivacyManager.class) {
                instance = new PrivacyManager();
            }
        }
        return instance;
    }

    /**
     * Builds a non-cancelable dialog that renders the entity's HTML description in a web view.
     * Declining ends the process with System.exit(0); agreeing stores the accepted flag and then
     * runs the callback, if one was given.
     */
    private void showPrivacyDialog(final Activity activity, final UserPrivacyEntity entity, final AgreeCallback callback) {
        if (agreeDialog != null && agreeDialog.isShowing()) {
            return;
        }
        PrivacyDialogBuilder builder = new PrivacyDialogBuilder(activity);
        builder.setLayout(R.layout.dialog_user_privacy_style);
        builder.setTitle(entity.getTopic());
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);

        builder.addAction(R.string.user_not_agree, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int i) {
                dialog.dismiss();
                System.exit(0);
            }
        });

        builder.addAction(R.string.user_agree, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int i) {
                dialog.dismiss();
                getInstance().saveAllowed(true);
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });

        agreeDialog = builder.create(R.style.VQMUI_Dialog);
        // The web view comes from the custom layout, so lookup only works after create().
        PBWebView webView = (PBWebView) agreeDialog.findViewById(R.id.webview_layout);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The intent starts from the application context, which is why
                // FLAG_ACTIVITY_NEW_TASK is required.
                Intent intent = new Intent(context, CommonWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                intent.putExtra("title", "用户隐私条款");
                context.startActivity(intent);
                if (getLinkClickListener() != null) {
                    getLinkClickListener().onLinkClicked();
                }
                // Returning true stops the dialog's web view from navigating away from the terms
                // text.
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // TEXT_AUTOSIZING exists only from API 19, so older devices fall back to SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        // Wraps the description in a page with a device-width viewport and an image rule so that
        // images shrink to fit the dialog width.
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>" + entity.getDescription() + "</body></html>";
        webView.loadData(html, "text/html;charset=UTF-8", null);

        // Showing a dialog on a finishing activity can fail, so in that case the dialog is only
        // built.
        if (!activity.isFinishing()) {
            agreeDialog.show();
        }
    }

    private void savePrivacyEntity(UserPrivacyEntity entity) {
        String privacy = GsonUtil.toJson(entity);
        PreferencesUtils.putString(context, VERSION_KEY, privacy);
    }

    /**
     * An empty stored value, or one that cannot be parsed, yields the built-in defaults.
     */
    private UserPrivacyEntity loadPrivacyEntity() {
        // Example: the built-in description holds \" inside the link; the second replace strips
        // the backslash, leaving a plain quote in the HTML.
        UserPrivacyEntity privacyEntity = null;
        String privacy = PreferencesUtils.getString(context, VERSION_KEY);
        if (!TextUtils.isEmpty(privacy)) {
            try {
                privacyEntity = GsonUtil.fromJson(privacy, UserPrivacyEntity.class);
            } catch (DataParseError e) {
                e.printStackTrace();
            }
        }
        if (privacyEntity == null) {
            privacyEntity = new UserPrivacyEntity();
            privacyEntity.setKeywords(DEFAULT_KEYWORDS);
            privacyEntity.setTopic(DEFAULT_TOPIC);
            privacyEntity.setDescription(DEFAULT_DESCRIPTION.replace("\\\\n", "<br>").replace("\\", ""));
        }
        return privacyEntity;
    }

    public void setLinkClickListener(LinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    /**
     * Passes no callback, so agreeing here only records consent.
     */
    public void showPrivacyIfNeeded(final Activity activity) {
        if (!getInstance().isAllowed()) {
            UserPrivacyEntity privacyEntity = getInstance().getPrivacyEntity();
            showPrivacyDialog(activity, privacyEntity, null);
        }
    }

    /**
     * If consent is missing, this opens the apply screen and does not run the callback; a caller
     * has to invoke this again after the user accepts.
     */
    public void checkPrivacyThen(Activity activity, AgreeCallback callback) {
        if (!getInstance().isAllowed()) {
            //显示隐私条款
            activity.startActivity(new Intent(activity, PrivaceApplyActivity.class));
        } else {
            if (callback != null) {
                callback.onAgree();
            }
        }
    }

    public void saveAllowed(Boolean allowed) {
        PreferencesUtils.putBoolean(context, ALLOWED_KEY, allowed);
    }

    /**
     * Returns true only if the array is non-empty and each permission checks as granted; the loop
     * stops at the first denied one. An exception ends the checks and returns whatever the last
     * completed check gave.
     */
    public boolean hasPermissions(Activity context, String[] permissions) {
        boolean hasPermission = false;
        if (permissions == null || permissions.length <= 0) {
            hasPermission = false;
        } else {
            try {
                for (int i = 0; i < permissions.length; i++) {
                    hasPermission = RxPermissions.getInstance(context).hasPermission_(permissions[i]);
                    if (!hasPermission) {
                        LogUtil.v(permissions[i] + " not grant.");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return hasPermission;
    }


    /**
     * Declining only dismisses the dialog. Accepting sets the same privacy accepted flag as the
     * terms dialog before calling back.
     */
    public void showPermissionDialog(Activity activity, final AgreeCallback callback) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        PrivacyDialogBuilder builder = new PrivacyDialogBuilder(activity);
        builder.setLayout(R.layout.dialog_user_permission_style);
        builder.setTitle("温馨提示");
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);

        builder.addAction(R.string.user_not_grant, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int i) {
                dialog.dismiss();
            }
        });

        builder.addAction(R.string.user_agree_grant, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int i) {
                dialog.dismiss();
                getInstance().saveAllowed(true);
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });

        permissionDialog = builder.create(R.style.QMUI_Dialog);
        TextView textView = (TextView) permissionDialog.findViewById(R.id.tv_content);
        // Text is set after create() because the TextView belongs to the custom layout.
        textView.setText(PERMISSION_DESCRIPTION);
        if (!activity.isFinishing()) {
            permissionDialog.show();
        }
    }

    /**
     * 返回用户是否同意隐私条款
     */
    public boolean isAllowed() {
        // Defaults to false, so a fresh install counts as not yet accepted.
        return PreferencesUtils.getBoolean(context, ALLOWED_KEY, false);
    }

    /**
     * Loads from preferences at most once; after that the in-memory copy is returned, including
     * entities set by handlePrivacyEntity.
     */
    public UserPrivacyEntity getPrivacyEntity() {
        if (privacyEntity == null) {
            privacyEntity = loadPrivacyEntity();
        }
        return privacyEntity;
    }

    /**
     * Runs asynchronously through Volley; a failed request is only logged and leaves the stored
     * terms and flag unchanged.
     */
    public void fetchPrivacyUpdate() {
        PrivacyApi.getPrivacySettings(context, new Response.Listener<UserPrivacyEntity>() {
            @Override
            public void onResponse(UserPrivacyEntity entity) {
                handlePrivacyEntity(entity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("获取用户隐藏条款失败：" + error.toString());
            }
        });
    }

    private void handlePrivacyEntity(UserPrivacyEntity entity) {
        UserPrivacyEntity localPrivacy = getPrivacyEntity();
        // Keywords are compared lexicographically: a server value of "20200101" beats the local
        // "20190918" because '2' sorts after '1' at the fourth character. An equal or smaller
        // value changes nothing.
        if (entity != null && entity.getKeywords().compareTo(localPrivacy.getKeywords()) > 0) {
            LogUtil.v("隐私条款有更新，替换本地缓存数据: " + entity.toString());
            savePrivacyEntity(entity);
            // Newer terms cancel any earlier consent, so isAllowed returns false until the user
            // accepts again.
            saveAllowed(false);
            this.privacyEntity = entity;
            // Posting the entity lets subscribers react, for example by showing the dialog again.
            EventBus.getDefault().post(entity);
        }
    }

    public LinkClickListener getLinkClickListener() {
        return linkClickListener;
    }

    public interface AgreeCallback {
        void onAgree();
    }

    public interface LinkClickListener {
        void onLinkClicked();
    }

    /**
     * Dialog builder shared by both dialogs; it bolds and centers the title before the default
     * title setup runs.
     */
    public static class PrivacyDialogBuilder extends QMUIDialog.CustomDialogBuilder {

        public PrivacyDialogBuilder(Context context) {
            super(context);
        }

        @Override
        protected void onConfigTitleView(TextView titleView) {
            titleView.getPaint().setFakeBoldText(true);
            titleView.setGravity(Gravity.CENTER);
            super.onConfigTitleView(titleView);
        }
    }
}
