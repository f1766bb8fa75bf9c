/*
 * Holds one user's session with a content server: it fetches and caches the sign-on ticket, the
 * upload ticket, the student profile and the purchase state, and it opens web pages once the data
 * they need is ready. Most public entry points read CacheManager first and call AccountApi only
 * when the cache lacks a usable "ut" value. A cache hit answers the listener synchronously, and a
 * miss answers it later from the network callback. Opening a page and a load failure both end as a
 * HomeworkEvent on the default EventBus: success true carries the page Bundle, and success false
 * carries an error message. The user is read once at construction, so a session object reflects
 * the user signed in at that moment.
 */
package com.obteria.macyandlarry.business.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.ActivityStackManager;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.account.AccountApi;
import com.obteria.macyandlarry.api.upload.MessageSender;
import com.obteria.macyandlarry.business.ParentAccountHelper;
import com.obteria.macyandlarry.business.event.HomeworkEvent;
import com.obteria.macyandlarry.database.StudentInfoManager;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.SSOUploadInfo;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.UserBuyInfo;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.TeachingManagerUtil;
import com.obteria.macyandlarry.util.WriteLogToFileMF;
import com.valrivel.common.utils.GsonUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.lbs.datafactory.bean.CardInfoBean;
import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;
import com.valrivel.lbs.support.dao.PingAnTongUserDao;
import com.valrivel.lbs.ui.activity.AGDLbsActivity;
import com.valrivel.lbs.ui.activity.GDLbsActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSessionManager
{

    /**
     * Read from ProcessUtil when the object is built. Several methods check it for null, but
     * openMainPage, getUtServices and openTeachingPage dereference it directly and need a
     * signed-in user.
     */
    private User user;
    private Context context;
    /**
     * Shared failure path that turns a VolleyError into a readable message and posts a
     * HomeworkEvent with success false, so page requests report errors through the same bus as
     * successes; showLoadError also goes through here.
     */
    private ErrorListener errorListener = new ErrorListener()
    {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            String message = new ErrorMessageParser().getVolleyErrorMessage(UxinApplication.getContext(), error);
            HomeworkEvent e = new HomeworkEvent();
            e.success = false;
            e.message = message;
            EventBus.getDefault().post(e);
        }
    };

    /**
     * Page code used by openWebPage; 0 means no code was given, and then openWebPage forwards
     * extraBundle instead of building a URL.
     */
    private int type = 0;
    /**
     * Caller-supplied page arguments, set only by the Bundle constructor and read only when type
     * is 0.
     */
    private Bundle extraBundle = null;

    public UserSessionManager(Context context)
    {
        this.user = ProcessUtil.getUser(context);
        this.context = context;
    }

    /**
     * Leaves extraBundle null, so the page bundle is always built from the type.
     */
    public UserSessionManager(Context context, int type)
    {
        this.user = ProcessUtil.getUser(context);
        this.type = type;
        this.context = context;
    }

    /**
     * Leaves type at 0, so openWebPage forwards this bundle unchanged.
     */
    public UserSessionManager(Context context, Bundle extraBundle)
    {
        this.user = ProcessUtil.getUser(context);
        this.extraBundle = extraBundle;
        this.context = context;
    }

    /**
     * Writes the profile both to the in-memory copy that getCachedStudentInfo reads and to
     * StudentInfoManager's persistent store.
     */
    private void saveStudentInfo(StudentInfo studentInfo)
    {
        CacheManager.setStuInfo(studentInfo); // 在缓存一份，便于取缓存
        StudentInfoManager.getInstance().saveStudentInfo(this.context, studentInfo);
    }

    private void saveBuyInfo(UserBuyInfo buyInfo)
    {
        // Stored as JSON under the user id followed by "byinfo"; for user id "42" the key is
        // "42byinfo".
        PreferencesUtils.putString(context, this.user.getUserId() + "byinfo", GsonUtil.toJson(buyInfo));
    }

    /**
     * Queries purchase state for the user's register name and study stage. A reply without a
     * utService value raises a load error and saves nothing, while a reply with one stores the
     * services string and the whole reply. In both cases the caller's listener still receives the
     * reply, which may be null.
     */
    private void fetchBuyInfo(String studyStageCode, final Listener<UserBuyInfo> listener)
    {
        Listener<UserBuyInfo> listener2 = new Listener<UserBuyInfo>()
        {

            @Override
            public void onResponse(UserBuyInfo buyInfo)
            {
                if (buyInfo == null || TextUtils.isEmpty(buyInfo.getUtService()))
                {
                    showLoadError();
                }
                else
                {
                    saveUtServices(buyInfo.getUtService());
                    saveBuyInfo(buyInfo);
                }
                if (listener != null)
                {
                    listener.onResponse(buyInfo);
                }
            }
        };
        AccountApi.queryBuyState(context, this.user.getRegisterName(), studyStageCode, listener2, errorListener);
    }

    private void saveUtServices(String uts)
    {
        // The stored value carries its own prefix: for "abc" the preference holds
        // "ut_services=abc", and getUtServices returns that full string.
        uts = "ut_services=" + uts;
        PreferencesUtils.putString(context, this.user.getUserId() + "ut_services", uts);
    }

    /**
     * Returns false only when the reply exists, its authFlg is exactly "0" and its ut is
     * non-empty. Every other case writes the reason to the log file and returns true.
     */
    private boolean isAuthInvalid(SSOAuthInfo ssoAuthInfo)
    {
        String logString = null;
        if (ssoAuthInfo != null)
        {
            if (!"0".equals(ssoAuthInfo.getAuthFlg()))
            {
                logString = "ssoAuthInfo error: authFlg isn't 0";
            }
            else if (TextUtils.isEmpty(ssoAuthInfo.getUt()))
            {
                logString = "ssoAuthInfo error: ut is null";
            }
            else
            {
                return false;
            }

        }
        else
        {
            logString = "ssoAuthInfo error: data is null";
        }
        WriteLogToFileMF.saveLogToFile(logString);
        return true;
    }

    private boolean validateUploadInfo(SSOUploadInfo ssoUploadInfo)
    {
        String logString = null;
        if (ssoUploadInfo == null)
        {
            logString = "ssoAuthInfo error: data is null";
            WriteLogToFileMF.saveLogToFile(logString);
        }
        return true;
    }

    /**
     * True for five fixed type codes; openWebPage puts the result into the page bundle as
     * "userJs".
     */
    private boolean needsUserJs()
    {
        if (type == 4098 || type == 4101
                || type == 1 || type == 4096 || type == 4128)
        {
            return true;
        }
        return false;
    }

    /**
     * Type 4114 skips authentication in openMainPage and gets a fixed title in openWebPage.
     */
    private boolean isMagazineType()
    {
        if (4114 == type)
        {
            return true;
        }
        return false;
    }

    /**
     * Student flow: authenticate, make sure the student profile is loaded, then open the page. The
     * page opens from the profile listener only on a cache hit or on a fetched profile with result
     * of at least 1. For a null or low-result reply, loadStudentInfo opens the page itself, and a
     * profile without a student number raises a load error instead.
     */
    private void openStudentPage()
    {
        loadAuthInfo(new Listener<SSOAuthInfo>()
        {

            @Override
            public void onResponse(SSOAuthInfo ssoAuthInfo)
            {
                if (ssoAuthInfo != null && !TextUtils.isEmpty(ssoAuthInfo.getUt()))
                {
                    Listener<StudentInfo> stuInfoListener = new Listener<StudentInfo>()
                    {

                        @Override
                        public void onResponse(StudentInfo studentInfo)
                        {
                            openWebPage();
                        }
                    };
                    loadStudentInfo(stuInfoListener, errorListener);
                }
                else
                {
                    showLoadError();
                }
            }
        }, errorListener);
    }

    private StudentInfo getCachedStudentInfo()
    {
        //获取缓存
        return CacheManager.getStuInfo();
    }

    private UserBuyInfo getCachedBuyInfo()
    {
        try
        {
            String buyInfoJson = PreferencesUtils.getString(context, this.user.getUserId() + "byinfo");
            if (!TextUtils.isEmpty(buyInfoJson))
            {
                UserBuyInfo buyInfo = GsonUtil.fromJson(buyInfoJson, UserBuyInfo.class);
                return buyInfo != null ? buyInfo : null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Teacher flow: the page opens as soon as a ticket with a ut is available, without loading the
     * student profile.
     */
    private void openPageAfterAuth()
    {
        loadAuthInfo(new Listener<SSOAuthInfo>()
        {

            @Override
            public void onResponse(SSOAuthInfo ssoAuthInfo)
            {
                if (ssoAuthInfo != null && !TextUtils.isEmpty(ssoAuthInfo.getUt()))
                {
                    openWebPage();
                }
                else
                {
                    showLoadError();
                }
            }
        }, errorListener);
    }

    /**
     * For a non-zero type, builds a new bundle holding the URL from UrlBuilder, the type under
     * "mType", the "userJs" flag, and a fixed title for types 4114 and 4118. For type 0, forwards
     * the constructor's extraBundle, which may be null. Subscribers get it as a successful
     * HomeworkEvent; no Activity is started here.
     */
    private void openWebPage()
    {
        Bundle bundle = null;
        if (type != 0)
        {
            String url = buildPageUrl();
            bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putInt("mType", this.type);
            if(isMagazineType())
            {
                bundle.putString("title" , "教育部信息化杂志社");
            }
            bundle.putBoolean("userJs", needsUserJs());
            if(type == 4118)
            {
            	bundle.putString("title", "龙源期刊");
            }
        }
        else
        {
            bundle = this.extraBundle;
        }
        HomeworkEvent event = new HomeworkEvent(bundle);
        event.success = true;
        EventBus.getDefault().post(event);
    }

    private String buildPageUrl()
    {
        UrlBuilder urlBuilder = new UrlBuilder();
        return urlBuilder.getRequestUrl(this.context, this.type);
    }

    /**
     * Reports the generic load-failure string through errorListener, so it reaches subscribers as
     * a failed HomeworkEvent.
     */
    private void showLoadError()
    {
        VolleyError error = new VolleyError(context.getString(R.string.load_res_faiulre_tip));
        errorListener.onErrorResponse(error);
    }

    private void openTeacherPage()
    {
        openPageAfterAuth();
    }

    /**
     * Chooses the flow by page type and role: the magazine type opens at once, teachers need only
     * the sign-on ticket, and all other users also need the student profile.
     */
    public void openMainPage()
    {
        if (isMagazineType())
        {
            openWebPage();
        }
        else if (this.user.isTeacher())
        {
            openTeacherPage();
        }
        else
        {
            openStudentPage();
        }
    }

    /**
     * Starts the web page for code 4117 directly with the given context, bypassing authentication
     * and the event bus.
     */
    public void openInfoPage(Context context)
    {
        Intent intent = new Intent(context, UXinPublicWebActivity.class);
        intent.putExtra("url", new UrlBuilder().getRequestUrl(context, 4117));
        context.startActivity(intent);
    }

    /**
     * Without a user the error listener is told at once. Otherwise the same errorListener also
     * receives failures of the upload-ticket request.
     */
    public void uploadFile(final Context context, final Map<String, String> params, final Map<String, File> files,
            final Listener<String> listener, final ErrorListener errorListener)
    {
        if (this.user != null)
        {
        
            this.uploadFileWithAuth(context, params, files, listener, errorListener, null, errorListener);       
        }
        else
        {
            errorListener.onErrorResponse(new VolleyError("缺少用户信息"));
        }
    }

    /**
     * Uses the cached upload ticket when it has a ut; otherwise it requests a new one, caches it
     * and then uploads. The upload type is "2" when params is null and "1" otherwise, so a call
     * with only a files map sends "2". The uploader id is read again from ProcessUtil, not taken
     * from the user field.
     */
    public void uploadFileWithAuth(final Context context, final Map<String, String> params,
            final Map<String, File> files, final Listener<String> listener, final ErrorListener errorListener,
            Listener<SSOUploadInfo> uploadInfoListener, ErrorListener uploadInfoErrorListener)
    {
        SSOUploadInfo ssoUploadInfo = getCachedUploadInfo();
        if (ssoUploadInfo != null && !TextUtils.isEmpty(ssoUploadInfo.getUt()))
        {
            ssoUploadInfo.setUpload_type(params == null ? "2" : "1");
            try
            {
                MessageSender.uploadFileRequest(params, files, ssoUploadInfo.getUt(), ProcessUtil.getUser(context).getUserId(), ssoUploadInfo.getUpload_type(), listener, errorListener);
            }
            catch (VolleyError e)
            {

                // An error thrown while building the request is printed and passed to the error
                // listener.
                e.printStackTrace();
                if (errorListener != null)
                {
                    errorListener.onErrorResponse(e);
                }
            }
        }
        else
        {
            LogUtil.d("未检查到cookie缓存,重新获取cookie信息");
            AccountApi.requestUploadToken(new Listener<SSOUploadInfo>()
            {

                @Override
                public void onResponse(SSOUploadInfo ssoUploadInfo)
                {
                    // A null ticket ends the upload with the generic load-failure message. Nothing
                    // is cached, so the next call requests a ticket again.
                    if (ssoUploadInfo == null)
                    {
                        if (errorListener != null)
                        {
                            errorListener.onErrorResponse(new VolleyError(context.getString(R.string.load_res_faiulre_tip)));
                        }
                        return;
                    }
                    saveUploadInfo(ssoUploadInfo);
                    try
                    {  
                      
                        ssoUploadInfo.setUpload_type(params == null ? "2" : "1");
                        MessageSender.uploadFileRequest(params, files, ssoUploadInfo.getUt(), ProcessUtil.getUser(context).getUserId(), ssoUploadInfo.getUpload_type(), listener, errorListener);
                    }
                    catch (VolleyError e)
                    {

                        e.printStackTrace();
                        if (errorListener != null)
                        {
                            errorListener.onErrorResponse(e);
                        }
                    }
                }
            }, uploadInfoErrorListener);
        }
    }

    /**
     * Does nothing, and never calls the listener, when there is no user or the user is not flagged
     * for purchase notices. The study stage comes from the cached profile and is an empty string
     * when none is cached.
     */
    public void loadBuyInfo(final Listener<UserBuyInfo> listener)
    {
        if (this.user == null)
        {
            return;
        }
        if (!shouldNotifyBuy())
        {
            return;
        }
        StudentInfo studentInfo = this.getCachedStudentInfo();
        String stageCode = "";
        if (studentInfo != null)
        {
            stageCode = studentInfo.studyStageCode;
        }
        this.fetchBuyInfo(stageCode, listener);
    }

    /**
     * A cache hit returns the cached profile synchronously. On a fetch, a profile with result of
     * at least 1 and a student number is cached, turned into the only stored card in
     * PingAnTongUserDao, and passed to the listener. A null reply or a result below 1 opens the
     * web page instead, without calling the listener.
     */
    public void loadStudentInfo(final Listener<StudentInfo> listener, final ErrorListener errorListener)
    {
        StudentInfo cacheInfo = this.getCachedStudentInfo();
        if (cacheInfo != null)
        {
            LogUtil.d("检查到学生信息缓存");
            if (listener != null)
            {
                listener.onResponse(cacheInfo);
            }
        }
        else
        {
            LogUtil.d("未检查到学生信息缓存,重新获取学生信息");
            Listener<StudentInfo> listener2 = new Listener<StudentInfo>()
            {

                @Override
                public void onResponse(StudentInfo studentInfo)
                {
                    if (studentInfo != null)
                    {
                        int result = studentInfo.getResult();
                        if (result >= 1)
                        {
                            // Without a student number nothing is saved, a load error is
                            // raised and the listener below is not called.
                            if (TextUtils.isEmpty(studentInfo.studentNumber))
                            {
                                showLoadError();
                                return;
                            }
                            else
                            {
                                saveStudentInfo(studentInfo);
                                // Clearing before saving leaves exactly one stored card, the
                                // current student's.
                                PingAnTongUserDao.getInstance().clear(context);
                                List<CardInfoBean> listCards = new ArrayList<CardInfoBean>();
                                CardInfoBean puTable2 = new CardInfoBean();
                                puTable2.setCardId(studentInfo.patCard);
                                int cardType = 0;
                                // Card numbers starting with "380" get card type 1; all others,
                                // including an empty number, get type 2.
                                if (!TextUtils.isEmpty(studentInfo.patCard) && studentInfo.patCard.startsWith("380"))
                                {
                                    cardType = 1;
                                }
                                else
                                {
                                    cardType = 2;
                                }
                                puTable2.setCardName(studentInfo.realName);
                                puTable2.setCardType(cardType);
                                puTable2.setStuMobile(studentInfo.concatNumber);
                                puTable2.setStuCode(studentInfo.studentNumber);
                                listCards.add(puTable2);
                                PingAnTongUserDao.getInstance().saveCards(context, listCards);
                            }
                            if (listener != null)
                            {
                                listener.onResponse(studentInfo);
                            }
                        }
                        else
                        {
                            openWebPage();
                        }
                    }
                    else
                    {
                        openWebPage();
                    }
                }
            };
            // Students query by the parent account from ParentAccountHelper; other users query by
            // their own register name.
            String queryAccountCode = "";
            if (this.user.isStudent())
            {
                ParentAccountHelper helper = new ParentAccountHelper(context);
                queryAccountCode = helper.getParentAccount();
            }
            else
            {
                queryAccountCode = this.user.getRegisterName();
            }
            AccountApi.getStudentDetail(this.context, queryAccountCode, listener2, errorListener);

        }
    }

    public void saveAuthInfo(SSOAuthInfo authInfo)
    {
        CacheManager.setAuthorInfo(authInfo);

    }

    public void saveUploadInfo(SSOUploadInfo uploadInfo)
    {
        CacheManager.setUploadInfo(uploadInfo);
    }

    /**
     * Keeps the contact number the same in three places: the cached profile (also persisted), the
     * cached student card info, and the first stored PingAnTong user. Each place is skipped when
     * absent.
     */
    public void updateConcatNumber(String concatNumber)
    {
        StudentInfo studentInfo = this.getCachedStudentInfo();
        if (studentInfo != null)
        {
            studentInfo.concatNumber = concatNumber;
            this.saveStudentInfo(studentInfo);
        }
        StudentCardInfo table = CacheManager.getStudentCardInfo();
        if (table != null)
        {
            table.setMobile(concatNumber);
            CacheManager.setStudentCardInfo(table);
        }
        ArrayList<PingAnTongUserTable> puUserList = PingAnTongUserDao.getInstance().getUsers(context);

        if (puUserList != null && puUserList.size() > 0)
        {
            PingAnTongUserTable puTable = puUserList.get(0);
            puTable.setStumobile(concatNumber);
            PingAnTongUserDao.getInstance().saveUser(context, puUserList.get(0));
        }
    }

    public void setNotifyBuy(boolean notifyBuy)
    {
        if (this.user != null)
        {
            ProcessUtil.updateNotifyBuy(context, notifyBuy);
        }
    }

    /**
     * Clears the cached profile and, for non-teachers, fetches it again with no listeners, so the
     * caller gets no result callback. A failed fetch leaves the cache empty.
     */
    public void reloadStudentInfo()
    {
        this.clearStudentInfo();
        if (this.user != null && !this.user.isTeacher())
        {
            this.loadStudentInfo(null, null);
        }
    }

    public void openExtendPage(Context context)
    {
        Intent intent = new Intent(context, UXinPublicWebActivity.class);
        intent.putExtra("title", "拓展提升");
        intent.putExtra("url", new UrlBuilder().getRequestUrl(context, 4131));
        context.startActivity(intent);
    }

    /**
     * A cached ticket counts only if it has a non-empty ut. A fresh ticket is cached and passed on
     * only when isAuthInvalid accepts it. A rejected one goes to
     * ActivityStackManager.handleAuthFailure, and neither listener is called.
     */
    public void loadAuthInfo(final Listener<SSOAuthInfo> listener, final ErrorListener errorListener)
    {
        SSOAuthInfo cacheInfo = this.getCachedAuthInfo();
        if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.getUt()))
        {
            LogUtil.d("检查到cookie缓存");
            if (listener != null)
            {
                listener.onResponse(cacheInfo);
            }
        }
        else
        {
            LogUtil.d("未检查到cookie缓存,重新获取cookie信息");
            AccountApi.requestSsoLogin(new Listener<SSOAuthInfo>()
            {

                @Override
                public void onResponse(SSOAuthInfo ssoAuthInfo)
                {
                    if (!isAuthInvalid(ssoAuthInfo))
                    {
                        saveAuthInfo(ssoAuthInfo);
                        if (listener != null)
                        {
                            listener.onResponse(ssoAuthInfo);
                        }
                    }
                    else
                    {
                        ActivityStackManager.getInstance().handleAuthFailure(context);
                    }

                }
            }, errorListener);
        }
    }

    /**
     * Works like the network path of loadAuthInfo, but clears the cache first, so a new ticket is
     * always requested and a rejected one leaves the cache empty.
     */
    public void refreshAuthInfo(final Listener<SSOAuthInfo> listener, final ErrorListener errorListener)
    {
        this.clearAuthInfo();
        LogUtil.d("未检查到cookie缓存,重新获取cookie信息");
        AccountApi.requestSsoLogin(new Listener<SSOAuthInfo>()
        {

            @Override
            public void onResponse(SSOAuthInfo ssoAuthInfo)
            {
                if (!isAuthInvalid(ssoAuthInfo))
                {
                    saveAuthInfo(ssoAuthInfo);
                    if (listener != null)
                    {
                        listener.onResponse(ssoAuthInfo);
                    }
                }
                else
                {
                    ActivityStackManager.getInstance().handleAuthFailure(context);
                }
            }
        }, errorListener);
    }

    public boolean shouldNotifyBuy()
    {
        return this.user != null && this.user.needNotifyBuy();
    }

    /**
     * Because the cache was just cleared, the load always goes to the network, and no listener
     * hears the result.
     */
    public void reloadAuthInfo()
    {
        this.clearAuthInfo();
        if (this.user != null)
        {
            this.loadAuthInfo(null, null);
        }
    }

    /**
     * A non-null class list is attached to the cached ticket and written back, so later
     * getCachedAuthInfo calls see it. The listener receives the list even when it is null.
     */
    public void loadSchoolClasses(final Listener<List<SSOClassInfo>> listener, final ErrorListener errorListener)
    {
        Listener<List<SSOClassInfo>> listener2 = new Listener<List<SSOClassInfo>>()
        {

            @Override
            public void onResponse(List<SSOClassInfo> ssoClassInfos)
            {
                if (ssoClassInfos != null)
                {
                    SSOAuthInfo authInfo = getCachedAuthInfo();
                    if (authInfo != null)
                    {
                        authInfo.schoolClasses = ssoClassInfos;
                    }
                    saveAuthInfo(authInfo);
                }
                if (listener != null)
                {
                    listener.onResponse(ssoClassInfos);
                }
            }
        };
        AccountApi.getSchoolClasses(this.context, listener2, errorListener);
    }

    public SSOAuthInfo getCachedAuthInfo()
    {
        return CacheManager.getAuthorInfo();
    }

    public SSOUploadInfo getCachedUploadInfo()
    {
        return CacheManager.getUploadInfo();
    }

    public void clearAuthInfo()
    {
        CacheManager.clearAuthorInfo();
    }

    public void clearStudentInfo()
    {
        CacheManager.clearStuInfo();
    }

    /** 清除当前用户的单点登录, 上传凭证和学生信息缓存(退出登录, 登录超时) */
    public void clearSession()
    {
        // The purchase info and ut_services preferences are left in place.
        this.clearAuthInfo();
        CacheManager.setUploadInfo(null);
        this.clearStudentInfo();
    }

    /**
     * Reads the value saved by saveUtServices, including its "ut_services=" prefix.
     */
    public String getUtServices()
    {
        return PreferencesUtils.getString(this.context, this.user.getUserId() + "ut_services");
    }

    /**
     * Non-teachers whose cached profile has card type 2 or 5 go straight to one of two location
     * activities. Everyone else gets the teaching web page after authentication, including
     * students with no cached profile, whose card type stays 0.
     */
    public void openTeachingPage()
    {
        //判断学生是否绑卡
        if (!this.user.isTeacher())
        {
            int cardType = 0;
            StudentInfo stuInfo = CacheManager.getStuInfo();
            if (stuInfo != null)
            {
                // The profile keeps cardType as a string, so it is parsed here before the
                // comparisons.
                cardType = Integer.valueOf(stuInfo.cardType);
            }
            if (cardType == 2)
            {
                Intent intent = new Intent();
                intent.setClass(context, GDLbsActivity.class);
                context.startActivity(intent);
                return;
            }
            else if (cardType == 5)
            {
                Intent intent = new Intent();
                intent.setClass(context, AGDLbsActivity.class);
                context.startActivity(intent);
                return;
            }
        }
        loadAuthInfo(new Listener<SSOAuthInfo>()
        {

            @Override
            public void onResponse(SSOAuthInfo ssoAuthInfo)
            {

                Bundle bundle = new Bundle();
                // Teachers get TeachingManagerUtil URL variant 1 and others variant 4; the page
                // always enables "userJs".
                String url = user.isTeacher() ? TeachingManagerUtil.requestUrl(context, 1, null) : TeachingManagerUtil.requestUrl(context, 4, null);
                bundle.putString("url", url);
                bundle.putBoolean("userJs", true);
                Intent intent = new Intent(context, UXinPublicWebActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }, new ErrorListener()
        {

            // Unlike the shared errorListener, this one closes the progress dialog and shows a
            // short toast instead of posting an event.
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DialogUtil.getInstance().dismissProgressDialog();
                String message = new ErrorMessageParser().getVolleyErrorMessage(context, error);
                Toast.makeText(context, message, 0).show();
            }
        });

    }
}
