/*
 * Keeps cached app data fresh by throttling refreshes. Each timed refresh reads a last-run time
 * from preferences under a key built from the current area code, and for some keys also the user's
 * register name. It skips the work if the interval has not passed; otherwise it starts a network
 * or database fetch and records the time. Results go back to preferences, DomainManager,
 * CacheManager or the database, and changes are announced on the default EventBus. getInstance
 * must run before any key getter because it resets the static domain and user those keys are built
 * from.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.ActivityStackManager;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.account.AccountApi;
import com.obteria.macyandlarry.api.ad.AdApi;
import com.obteria.macyandlarry.addressbook.AddressBookApi;
import com.obteria.macyandlarry.api2.UserApi;
import com.obteria.macyandlarry.api.version.ZipVersionApi;
import com.obteria.macyandlarry.business.event.AuthInfoRefreshEvent;
import com.obteria.macyandlarry.business.event.ContactsUpdateEvent;
import com.obteria.macyandlarry.business.event.PhoneArrearageEvent;
import com.obteria.macyandlarry.database.JiaoXueYingYongDBO;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.ZipVersion;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.UpdateUtil;
import com.obteria.macyandlarry.util.WriteLogToFileMF;
import com.valrivel.common.async.FixedAsyncTask;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.net.RequestResult;
import com.valrivel.register.manager.DomainManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class AppDataRefresher {
    private static AppDataRefresher instance;
    private static Domain domain;
    private static User user;

    public static final String DOMAIN_UPDATE_KEY = "domain_update_key";
    /**
     * 86,400,000 ms. A stored time of 0 means the refresh has never run, and every check below
     * treats that as due.
     */
    public static final long DOMAIN_UPDATE_INTERVAL = 24L * 60 * 60 * 1000; // 24小时
    public static final String AD_UPDATE_KEY = "ad_update_key";
    public static final long AD_UPDATE_INTERVAL = 4L * 60 * 60 * 1000; // 4小时
    public static final String AUTHORITY_UPDATE_KEY = "authority_update_key";
    public static final long AUTHORITY_UPDATE_INTERVAL = 4L * 60 * 60 * 1000; // 4小时
    public static final String ZIP_UPDATE_KEY = "teaching_app_zip_update_key";
    /**
     * 600,000 ms, the shortest interval here, so the extended web package version is checked far
     * more often than domains.
     */
    public static final long ZIP_UPDATE_INTERVAL = 10 * 60 * 1000; // 10分钟
    public static final String PHONE_ARREARAGE_KEY = "phone_arrearage_key";
    public static final long PHONE_ARREARAGE_INTERVAL = 24 * 60 * 60 * 1000; // 24小时
    public static final String CONTACTS_CHECK_KEY = "check_contacts_list_duration_key";
    /**
     * Unlike the other keys, this one is used as it stands, with no area or user suffix, so one
     * contacts-check timer is shared across logins on the device.
     */
    public static final long CONTACTS_CHECK_INTERVAL = 10 * 60 * 1000; // 10分钟

    /**
     * Set only in the constructor. getInstance creates the instance before reading domain and
     * user, so appContext is already set when those reads use it.
     */
    private static Context appContext;

    private AppDataRefresher() {
        appContext = UxinApplication.getContext();
    }

    /**
     * Domain and user are cached in statics and read again on each call (null before login), so
     * after a logout the key getters follow the area code and user who are logged in now.
     */
    public static AppDataRefresher getInstance() {
        if (instance == null) {
            instance = new AppDataRefresher();
        }
        domain = DomainManager.getInstance().getDomain(appContext);
        user = ProcessUtil.getUser(appContext);
        return instance;
    }

    /**
     * Returns true only when the JSON has a "result" field whose string value is "1". Malformed
     * JSON, a missing field or any other value yields false; for example {"result":"1"} gives true
     * and {"result":"0"} gives false.
     */
    private boolean parseResultSuccess(String response) {
        boolean isSuccess = false;
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("result")) {
                isSuccess = "1".equals(responseObject.getString("result"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public boolean notifyPhoneArrearage(SSOAuthInfo ssoAuthInfo) {
        long lastUpdate = PreferencesUtils.getLong(appContext, getPhoneArrearageKey(), 0);
        long currentTime = System.currentTimeMillis();
        // Because && binds tighter than ||, this returns false if the notice was shown within the
        // last 24 hours, or if either the tip text or the pay URL is empty. For example, a notice
        // shown 3 h ago gives 10,800,000 ≤ 86,400,000, so it returns false. A stored time of 0
        // never blocks.
        if (lastUpdate != 0 && currentTime - lastUpdate <= PHONE_ARREARAGE_INTERVAL
                || StringUtil.isEmpty(ssoAuthInfo.getPhoneLeftMoneyTip()) || StringUtil.isEmpty(ssoAuthInfo.getPhonePayUrl())) {
            return false;
        }

        PhoneArrearageEvent event = new PhoneArrearageEvent();
        event.title = appContext.getString(R.string.alert_dialog_title);
        event.content = ssoAuthInfo.getPhoneLeftMoneyTip();
        event.payUrl = ssoAuthInfo.getPhonePayUrl();
        EventBus.getDefault().post(event);
        // The time is saved only after the event is posted. A missing tip or URL therefore never
        // starts the 24-hour window, and the notice can still show on a later call.
        PreferencesUtils.putLong(appContext, getPhoneArrearageKey(), System.currentTimeMillis());
        return true;
    }

    /**
     * Each step checks its own interval or cache, so calling this often only triggers the
     * refreshes that are due. The contacts check is not included and has to be called separately.
     */
    public void refreshAll() {
        refreshDomain();
        refreshAds();
        refreshAuthority();
        refreshAuthorInfo();
        refreshZipVersion();
    }

    /**
     * Checks run in this order: null, auth flag not "0", empty ut. The first failing reason is
     * written to the log file and true is returned, so a valid response needs authFlg exactly "0"
     * and a non-empty ut.
     */
    public boolean isAuthInfoInvalid(SSOAuthInfo ssoAuthInfo) {
        String errorMsg = null;
        if (ssoAuthInfo == null) {
            errorMsg = "ssoAuthInfo error: data is null";
        } else if (!"0".equals(ssoAuthInfo.getAuthFlg())) {
            errorMsg = "ssoAuthInfo error: authFlg isn't 0";
        } else if (TextUtils.isEmpty(ssoAuthInfo.getUt())) {
            errorMsg = "ssoAuthInfo error: ut is null";
        }
        if (errorMsg != null) {
            WriteLogToFileMF.saveLogToFile(errorMsg);
            return true;
        }

        return false;
    }

    public void refreshDomain() {
        long lastUpdate = PreferencesUtils.getLong(appContext, getDomainKey(), 0);
        long currentTime = System.currentTimeMillis();
        // Due when never run or when more than 24 hours have passed. The time is saved right after
        // the request is sent, not when it answers, so a failed request still waits a full
        // interval.
        if (lastUpdate == 0 || currentTime - lastUpdate > DOMAIN_UPDATE_INTERVAL) {
            Response.Listener<List<Domain>> listener = new Response.Listener<List<Domain>>() {
                @Override
                public void onResponse(List<Domain> domains) {
                    // The current domain is read again when the response arrives. With no current
                    // domain, nothing is replaced.
                    Domain currentDomain = DomainManager.getInstance().getDomain(appContext);
                    if (currentDomain == null) {
                        return;
                    }
                    // Only a returned entry with the same area code replaces the saved domain.
                    // Setting the reload flag and posting the "DomainRefresh"-suffixed key tell
                    // the extended web pages to reload. With no match, nothing changes.
                    for (Domain domain : domains) {
                        if (currentDomain.getAreaCode() != null && currentDomain.getAreaCode().equals(domain.getAreaCode())) {
                            DomainManager.getInstance().saveDomain(appContext, domain);
                            PreferencesUtils.putBoolean(appContext, ExtendAppWebpageManager.getInstance().getReloadKey(), true);
                            EventBus.getDefault().post(ExtendAppWebpageManager.getInstance().getReloadKey() + "DomainRefresh");
                            break;
                        }
                    }
                }
            };
            UserApi.getDomains(appContext, listener, null);
            PreferencesUtils.putLong(appContext, getDomainKey(), System.currentTimeMillis());
        }
    }

    /**
     * Syncs authority data in the background. doInBackground builds a RequestResult from
     * JiaoXueYingYongDBO.loadAuthorityData, and onPostExecute hands it to storeResult, which saves
     * the content back through the same DBO.
     */
    class TeachingAppSyncTask extends FixedAsyncTask {
        JiaoXueYingYongDBO db;

        public TeachingAppSyncTask() {
            db = new JiaoXueYingYongDBO();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] p1) {
            return fetchData((String[])p1);
        }

        @Override
        protected void onPostExecute(Object result) {
            storeResult((RequestResult) result);
        }

        /**
         * The passed params are not used. Success is set only after loading returns, so any
         * exception leaves the result unsuccessful and storeResult writes nothing.
         */
        protected RequestResult fetchData(String... params) {
            RequestResult rd = new RequestResult();
            try {
                String content = db.loadAuthorityData(appContext);
                rd.setMessage(content);
                rd.setSuccess(true);
            } catch (VolleyError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rd;
        }

        protected void storeResult(RequestResult result) {
            try {
                if (result.isSuccess()) {
                    // An empty message is skipped, so stored data is never replaced with an empty
                    // string.
                    if (result.getMessage().length() > 0) {
                        db.saveAuthorityData(appContext, result.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshAds() {
        long lastUpdate = PreferencesUtils.getLong(appContext, getAdKey(), 0);
        long currentTime = System.currentTimeMillis();
        if (lastUpdate == 0 || currentTime - lastUpdate > AD_UPDATE_INTERVAL) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!StringUtil.isEmpty(response)) {
                        // A non-empty response is stored raw under the ads content key and
                        // triggers a reload. An empty one leaves the previous ads in place and
                        // posts nothing.
                        PreferencesUtils.putString(appContext, ExtendAppWebpageManager.getInstance().getAdsContentKey(), response);
                        PreferencesUtils.putBoolean(appContext, ExtendAppWebpageManager.getInstance().getReloadKey(), true);
                        EventBus.getDefault().post(ExtendAppWebpageManager.getInstance().getReloadKey() + "AdsRefresh");
                    }
                }
            };
            AdApi.getAds(appContext, listener, null);
            PreferencesUtils.putLong(appContext, getAdKey(), System.currentTimeMillis());
        }
    }

    public void refreshAuthority() {
        long mLastAuthInfoUpdateTime = PreferencesUtils.getLong(appContext, getAuthorityKey(), 0);
        long currentTime = System.currentTimeMillis();
        if (mLastAuthInfoUpdateTime == 0 || currentTime - mLastAuthInfoUpdateTime > AUTHORITY_UPDATE_INTERVAL) {
            TeachingAppSyncTask teachingAppSyncTask = new TeachingAppSyncTask();
            // Starts the task with no parameters and stores the time immediately, so a failed load
            // waits four hours. The key includes area code and register name, so each user has
            // their own timer.
            teachingAppSyncTask.execute(new String[0]);
            PreferencesUtils.putLong(appContext, getAuthorityKey(), System.currentTimeMillis());
        }
    }

    public void refreshAuthorInfo() {
        // Not timed. An SSO login is requested only when no cached auth info with a non-empty ut
        // exists; otherwise the cached info is checked directly below.
        SSOAuthInfo ssoAuthInfo = CacheManager.getAuthorInfo();
        if(ssoAuthInfo == null || TextUtils.isEmpty(ssoAuthInfo.getUt())){
            AccountApi.requestSsoLogin(new Response.Listener<SSOAuthInfo>() {
                @Override
                public void onResponse(SSOAuthInfo ssoAuthInfo) {
                    // An invalid response logs the user out; nothing is cached or posted.
                    if (isAuthInfoInvalid(ssoAuthInfo)) {
                        ActivityStackManager.getInstance().logout(appContext);
                        return;
                    }
                    // The info is cached before the event is posted, so subscribers that read
                    // CacheManager already see the new info.
                    CacheManager.setAuthorInfo(ssoAuthInfo);
                    AuthInfoRefreshEvent event = new AuthInfoRefreshEvent();
                    event.success = true;
                    event.authInfo = ssoAuthInfo;
                    EventBus.getDefault().post(event);

                    // A profile missing area info, school id or classes is posted as the
                    // SSOAuthInfo object itself. Only a complete profile goes on to the arrearage
                    // notice.
                    if (ssoAuthInfo.getAreaInfo() == null || StringUtil.isEmpty(ssoAuthInfo.getSchoolId())
                            || ssoAuthInfo.schoolClasses == null || ssoAuthInfo.schoolClasses.size() == 0) {
                        EventBus.getDefault().post(ssoAuthInfo);
                    } else {
                        // 先显示欠费提示
                        if (notifyPhoneArrearage(ssoAuthInfo)) {
                            return;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failure is reported as an event with success false and no authInfo; nothing
                    // is cached.
                    AuthInfoRefreshEvent event = new AuthInfoRefreshEvent();
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            });
        }
        // Runs only for info that was already cached. When a login request was started above, this
        // block is skipped and the same checks run in that request's listener instead.
        if (ssoAuthInfo != null && !TextUtils.isEmpty(ssoAuthInfo.getUt())) {
            if (ssoAuthInfo.getAreaInfo() == null || StringUtil.isEmpty(ssoAuthInfo.getSchoolId())
                    || ssoAuthInfo.schoolClasses == null || ssoAuthInfo.schoolClasses.size() == 0) {
                EventBus.getDefault().post(ssoAuthInfo);
            } else {
                // 先显示欠费提示
                if (notifyPhoneArrearage(ssoAuthInfo)) {
                    return;
                }
            }
        }
    }

    public void refreshZipVersion() {
        long lastUpdate = PreferencesUtils.getLong(appContext, getZipKey(), 0);
        long currentTime = System.currentTimeMillis();
        // The time is saved when the request is sent and no error listener is passed, so a failed
        // lookup simply waits for the next 10-minute window.
        if (lastUpdate == 0 || currentTime - lastUpdate > ZIP_UPDATE_INTERVAL) {
            Response.Listener<List<ZipVersion>> listener = new Response.Listener<List<ZipVersion>>() {
                @Override
                public void onResponse(List<ZipVersion> zipVersions) {
                    if (zipVersions.size() <= 0) {
                        return;
                    }
                    String versionName = UpdateUtil.getVersionName(appContext);
                    if (versionName == null) {
                        return;
                    }
                    long mVersion = PreferencesUtils.getLong(appContext, ExtendAppWebpageManager.getInstance().getVersionKey(), 0);
                    long newVersion = 0;
                    // Among entries whose app version equals this build's version name, ignoring
                    // case, the largest extended web version wins. For example, build "3.2.0" with
                    // entries (3.2.0, 5), (3.2.0, 7) and (3.1.0, 9) gives 7. Any parse or null
                    // error resets the result to 0, which prevents the download.
                    try {
                        for (ZipVersion zipVersion : zipVersions) {
                            if (versionName.toLowerCase().equals(zipVersion.getUxin_version().toLowerCase())) {
                                long version = Long.valueOf(zipVersion.getExtend_web_version());
                                if (version > newVersion) {
                                    newVersion = version;
                                }
                            }
                        }
                    } catch (Exception e) {
                        newVersion = 0;
                    }

                    // 仅当版本发生变化时
                    if (newVersion != 0 && mVersion != newVersion) {
                        ExtendAppWebpageManager.getInstance().downloadWebpage(newVersion);
                    }
                }
            };
            Response.ErrorListener errorListener = null;
            ZipVersionApi.getZipVersions(appContext, listener, errorListener);
            PreferencesUtils.putLong(appContext, getZipKey(), System.currentTimeMillis());
        }
    }

    public void refreshContactsCheck() {
        long updateTime = PreferencesUtils.getLong(appContext, CONTACTS_CHECK_KEY, 0);
        long currentTime = System.currentTimeMillis();
        // Unlike the other refreshes, the time is stored only when a response arrives. After a
        // network error, the next call therefore tries again at once instead of waiting 10
        // minutes.
        if (updateTime == 0 || currentTime - updateTime > CONTACTS_CHECK_INTERVAL) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    boolean success = parseResultSuccess(response);
                    // Subscribers get the parsed success flag. A response whose result is not "1"
                    // still restarts the 10-minute timer.
                    EventBus.getDefault().post(new ContactsUpdateEvent(success));
                    PreferencesUtils.putLong(appContext,CONTACTS_CHECK_KEY, System.currentTimeMillis());
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e("检查通讯录更新出错:" + new ErrorMessageParser().getVolleyErrorMessage(appContext, error));
                }
            };
            AddressBookApi.checkAddressBookUpdate(appContext, listener, errorListener);
        }
    }

    // 各项刷新时间的存储键，按区域（及用户）区分
    public String getDomainKey() {
        // Without a domain the bare key is used; otherwise the area code is appended, so area code
        // 0571 gives domain_update_key0571.
        String domainKey = domain == null ? DOMAIN_UPDATE_KEY : DOMAIN_UPDATE_KEY + domain.getAreaCode();
        return domainKey;
    }

    public String getAuthorityKey() {
        // Needs both domain and user; if either is missing, everyone shares the bare key.
        // Otherwise the area code and register name are appended, giving one timer per user per
        // area.
        String key = domain == null || user == null ? AUTHORITY_UPDATE_KEY : AUTHORITY_UPDATE_KEY + domain.getAreaCode() + user.getRegisterName();
        return key;
    }

    public String getZipKey() {
        String key = domain == null ? ZIP_UPDATE_KEY : ZIP_UPDATE_KEY + domain.getAreaCode();
        return key;
    }

    public String getAdKey() {
        String key = domain == null ? AD_UPDATE_KEY : AD_UPDATE_KEY + domain.getAreaCode();
        return key;
    }

    public String getPhoneArrearageKey() {
        // Follows the same rule as getAuthorityKey, so the 24-hour arrearage window is tracked per
        // user and area.
        String key = domain == null || user == null ? PHONE_ARREARAGE_KEY : PHONE_ARREARAGE_KEY + domain.getAreaCode()
                + user.getRegisterName();
        return key;
    }
}
