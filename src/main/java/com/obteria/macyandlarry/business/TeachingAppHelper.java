/*
 * Serves a web page of teaching apps: getAppListJson and getUserInfoJson build the JSON it is
 * given, and openAppLink handles its request to open an app, passed as a JSON string. Per-app
 * unread flags live in preferences as strings that default to "1"; openAppLink writes "0" when the
 * matching app opens, so the next app list shows it as read. Opening an app either shows an
 * authorization notice, launches a native screen such as photo sharing, PPT control, hotspot
 * settings or daily recommendations, or loads the app's URL in UXinPublicWebActivity.
 */
package com.obteria.macyandlarry.business;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.cloudfolder.PPTControlActivity;
import com.obteria.macyandlarry.activity.cloudfolder.PhotoSharedActivity;
import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.config.AppItemIds;
import com.obteria.macyandlarry.database.JiaoXueYingYongDBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.CookeiUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SystemUtil;
import com.obteria.macyandlarry.util.UPNPManagerUtil;
import com.obteria.macyandlarry.util.UpdateUtil;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachingAppHelper {
    /**
     * Preference keys for the per-app unread flags, read with default "1" and set to "0" by
     * openAppLink.
     */
    public static final String assistantKey = "zhi_xue_zhu_shou_key";
    public static final String textReadKey = "ke_wen_lang_du_key";
    public static final String mentalMathKey = "kou_suan_wang_key";
    public static final String vocabularyKey = "bei_dan_ci_key";
    public static final String lessonTextKey = "xue_ke_wen_key";

    /**
     * Builds seven items in fixed order; each unRead is a string: a preference flag, the count of
     * unread type 5 messages for daily recommendations, or a stored news id. If buildAppItem
     * throws, the items added so far are still returned.
     */
    public static String getAppListJson() {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(buildAppItem("2", "智学助手", PreferencesUtils.getString(UxinApplication.getContext(), assistantKey, "1"), "2"));
            jsonArray.put(buildAppItem("12", "每日推荐", String.valueOf(new MessageDao().countUnreadByType(5)), "0"));
            // This item reports the last newsId saved by openAppLink, default "0", rather than a
            // flag.
            jsonArray.put(buildAppItem("20", "家长之友", PreferencesUtils.getString(UxinApplication.getContext(), "parent_friend_newsid", "0"), "1"));
            jsonArray.put(buildAppItem("24", "课文朗读", PreferencesUtils.getString(UxinApplication.getContext(), textReadKey, "1"), "2"));
            jsonArray.put(buildAppItem("27", "口算王", PreferencesUtils.getString(UxinApplication.getContext(), mentalMathKey, "1"), "2"));
            jsonArray.put(buildAppItem("28", "背单词", PreferencesUtils.getString(UxinApplication.getContext(), vocabularyKey, "1"), "2"));
            jsonArray.put(buildAppItem("29", "学课文", PreferencesUtils.getString(UxinApplication.getContext(), lessonTextKey, "1"), "2"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Returns "{}" when no user is stored; otherwise fills ids, names, phone, device cookie,
     * client and app version. gradeCode and classId come from the first class of the cached auth
     * info only when its gradeCode is non-empty, else both stay empty strings.
     */
    public static String getUserInfoJson(Context context) {
        JSONObject user = new JSONObject();
        try {
            User user2 = ProcessUtil.getUser(context);
            if (user2 != null) {
                user.put("studentId", CacheManager.getStuNum());
                user.put("parentId", new ParentAccountHelper(context).getParentAccount());
                user.put("username", user2.getRegisterName());
                user.put("deviceInfo", CookeiUtil.getCookieValue("deviceInfo"));
                user.put("phone", user2.getMobile());
                user.put("realName", user2.getRealName());

                String gradeCode = "", classId = "";
                SSOAuthInfo authInfo = CacheManager.getAuthorInfo();
                if (authInfo != null) {
                    List<SSOClassInfo> classInfos = authInfo.schoolClasses;
                    if (classInfos != null && classInfos.size() > 0) {
                        SSOClassInfo classInfo = classInfos.get(0);
                        // classId is taken together with gradeCode, so a first class without a
                        // grade code leaves classId empty even if it has one.
                        if (classInfo != null && !StringUtil.isEmpty(classInfo.gradeCode)) {
                            gradeCode = classInfo.gradeCode;
                            classId = classInfo.classId;
                        }
                    }
                }

                user.put("gradeCode", gradeCode);
                user.put("classId", classId);
                user.put("client", "android");
                // yjtUserInfo is added only when non-empty, so the key may be absent from the
                // result.
                if (!TextUtils.isEmpty(user2.getYjt_response())) {
                    user.put("yjtUserInfo", user2.getYjt_response());
                }
                user.put("appVersion", UpdateUtil.getVersionName(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user.toString();
    }

    /**
     * All four values, including type and style, are stored as strings.
     */
    private static JSONObject buildAppItem(String id, String name, String unread, String style) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", id);
        object.put("appName", name);
        object.put("unRead", unread);
        object.put("style", style);
        return object;
    }

    /**
     * params must hold type, url, title and showTitleBar; a missing one throws JSONException,
     * which is caught, so nothing opens. A non-empty unauthorized message found for the title
     * blocks the app and shows a dialog instead.
     */
    public static void openAppLink(final Context context, String params, String autentication) {
        try {
            JSONObject object = new JSONObject(params);
            int id = object.getInt("type");
            String url = object.getString("url");
            String title = object.getString("title");
            boolean isShowTitle = object.getBoolean("showTitleBar");
            String unAuthmsg = new JiaoXueYingYongDBO().getUnAuthMessage(context, title);
            if (!StringUtil.isEmpty(unAuthmsg)) {
                AlertDialog.Builder builder = null;
                // With an autentication JSON, its content replaces the stored message when
                // present; the negative button, labelled from okBtn, only closes, while the
                // positive one, labelled from cancleBtn, opens its url and title in
                // UXinPublicWebActivity. okBtn and cancleBtn are required, or the outer catch
                // drops the dialog. Without autentication, a plain OK dialog shows the stored
                // message.
                if (!StringUtil.isEmpty(autentication)) {
                    final JSONObject autObj = new JSONObject(autentication);
                    String msg = autObj.optString("content");
                    if (StringUtil.isEmpty(msg)) {
                        msg = unAuthmsg;
                    }
                    builder = new AlertDialog.Builder(context).setTitle(R.string.alert_dialog_title)
                            .setMessage(msg)
                            .setNegativeButton(autObj.getString("okBtn"), null)
                            .setPositiveButton(autObj.getString("cancleBtn"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    try {
                                        intent.setClass(context, UXinPublicWebActivity.class);
                                        bundle.putString("url", autObj.getString("url"));
                                        bundle.putString("title", autObj.getString("title"));
                                        bundle.putInt("mType", 0x1019);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    builder = new AlertDialog.Builder(context).setTitle(R.string.alert_dialog_title)
                            .setMessage(unAuthmsg)
                            .setPositiveButton(R.string.alert_dialog_ok, null);
                }
                builder.show();
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The page's type is mapped to an internal id by AppItemIds.toAppId and put in the
                // bundle first, so the web activity receives it on the default path.
                int mType = AppItemIds.toAppId(id);
                boolean isPPTControl = false, isPhoneShare = false;
                bundle.putInt("mType", mType);
                // Cases 24, 27, 28, 29 and 4149 mark their app read and continue to the web page;
                // 4114 stores data.newsId when present; 4134 and 4136 select native screens; 4135
                // and 0x1037 start their own screen and return. Any other id goes straight to the
                // web page.
                switch (mType) {
                    case 24:
                        PreferencesUtils.putString(UxinApplication.getContext(), textReadKey, "0");
                        break;
                    case 4114:
                        // getJSONObject throws when data is missing, so such a link opens nothing.
                        JSONObject data = object.getJSONObject("data");
                        if (data.has("newsId")) {
                            PreferencesUtils.putString(context, "parent_friend_newsid", data.getString("newsId"));
                        }
                        break;
                    case 4149://智学助手
                        PreferencesUtils.putString(UxinApplication.getContext(), assistantKey, "0");
                        break;
                    case 4134:
                        isPhoneShare = true;
                        break;
                    case 4136:
                        isPPTControl = true;
                        break;
                    case 4135:
                        // Opens the system tethering screen; when neither known settings component
                        // resolves, a toast tells the user where to find the hotspot setting.
                        Intent aIntent = getHotspotSettingsIntent(context);
                        if (aIntent != null) {
                            context.startActivity(aIntent);
                        } else {
                            Toast.makeText(context, "打开wifi热点设置失败，请进入设置->无线和网络->更多查找移动热点", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    case 27:
                        PreferencesUtils.putString(UxinApplication.getContext(), mentalMathKey, "0");
                        break;
                    case 28:
                        PreferencesUtils.putString(UxinApplication.getContext(), vocabularyKey, "0");
                        break;
                    case 29:
                        PreferencesUtils.putString(UxinApplication.getContext(), lessonTextKey, "0");
                        break;
                    case 0x1037: {//每日推荐
                        MessageDao dao = new MessageDao();
                        // Marks type 5 messages read before opening the list; getAppListJson
                        // counts unread messages of this same type.
                        dao.markTypeReadWithContext(context, 5);
                        intent.setClass(context, ExpertRecommend.class);
                        intent.putExtra("message_type", 5);
                        context.startActivity(intent);
                        return;
                    }
                }
                // Photo sharing and PPT control check for a connected UPnP device; when none is
                // connected a prompt asks to start the teaching machine, OK still opens the screen
                // and Cancel opens nothing.
                if (isPPTControl) {
                    final Intent pptControlIntent = new Intent(context, PPTControlActivity.class);
                    if (!UPNPManagerUtil.getIntance().isConnected()) {
                        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
                                .setMessage("照片共享/PPT控制需与教学机配合使用，请先开启教学机，点击确定开始配对！")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        context.startActivity(pptControlIntent);
                                    }
                                }).setNegativeButton(android.R.string.cancel, null).show();
                    } else {
                        context.startActivity(pptControlIntent);
                    }
                    return;
                }
                if (isPhoneShare) {
                    final Intent photoIntent = new Intent(context, PhotoSharedActivity.class);
                    if (!UPNPManagerUtil.getIntance().isConnected()) {
                        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
                                .setMessage("照片共享/PPT控制需与教学机配合使用，请先开启教学机，点击确定开始配对！")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        context.startActivity(photoIntent);
                                    }
                                }).setNegativeButton(android.R.string.cancel, null).show();
                    } else {
                        context.startActivity(photoIntent);
                    }
                    return;
                }
                // The title is passed only when the title bar is shown, while webTitle carries the
                // flag either way.
                if (isShowTitle) {
                    bundle.putString("title", title);
                }
                intent.setClass(context, UXinPublicWebActivity.class);
                bundle.putString("url", url);
                bundle.putBoolean("webTitle", isShowTitle);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the tethering screen in com.android.settings first, then in com.android.settings.wifi,
     * and returns null when neither resolves; the explicit component picks the target, not the
     * roaming action set on the intent.
     */
    private static Intent getHotspotSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        ComponentName comp = new ComponentName("com.android.settings",
                "com.android.settings.TetherSettings");
        intent.setComponent(comp);
        if (SystemUtil.isIntentAvailable(context, intent)) {
            return intent;
        } else {
            comp = new ComponentName("com.android.settings.wifi",
                    "com.android.settings.wifi.TetherSettings");
            intent.setComponent(comp);
            if (SystemUtil.isIntentAvailable(context, intent)) {
                return intent;
            }
        }

        return null;
    }
}
