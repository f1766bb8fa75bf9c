/*
 * Builds request URLs by joining a base address with a string resource path, supplies the identity
 * parameters that signed requests share, and sends the single sign-on and upload-token requests.
 * Most base addresses come from the current user's domain, which is looked up through ProcessUtil
 * on every call. The API base address is instead cached in the static Init.SERVICEIP, which
 * getServiceIp or getPublishBaseUrl fills the first time a domain is found. Single sign-on has two
 * forms: an asynchronous one that queues a request and reports through listeners, and a blocking
 * one that returns the parsed result.
 */
package com.obteria.macyandlarry.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.parser.SsoAuthInfoParser;
import com.obteria.macyandlarry.api.parser.SsoUploadInfoParser;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOUploadInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Des3Util;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.Md5Util;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.RSAUtils;
import com.obteria.macyandlarry.util.SHAUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.register.manager.DomainManager;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {

  /**
   * Taken once, when the class loads; every resource lookup and request below uses this
   * application context.
   */
  static protected Context appContext =
      UxinApplication.getContext();

  /**
   * Sent as the device_type value by addCommonParams and returned by getDeviceType.
   */
  protected final static String DEVICE_TYPE = "2";
  private static String CHARSET_NAME = "UTF-8";

  /**
   * Hashes the register name, the MD5 of the password, the device id and the timestamp; the server
   * can only check it if the same timestamp is sent as "time", which addCommonParams does. With no
   * user, the name and password are empty strings.
   */
  protected static String getSecuritySign(long timestamp) {
    return SHAUtil.generateCode(getCurrentRegisterName(), Md5Util.getMD5(getCurrentPassword()),
        getDeviceId(), timestamp);
  }

  public static String getApiResourceUrl(int urlResource) {
    return getServiceIp() + appContext.getResources().getString(urlResource);
  }

  public static String getPublishResourceUrl(Context context, int resId) {
    return getPublishBaseUrl() + context.getResources().getString(resId);
  }

  /**
   * Drops the last path segment of the publish base; for example, a cached base "X" gives
   * "X:8080/publish", which is cut to "X:8080" before url is appended.
   */
  public static String getPublishSiblingUrl(Context context, String url) {
    String baseUrl = getPublishBaseUrl();
    String domain = baseUrl.substring(0, baseUrl.lastIndexOf("/"));
    return domain + url;
  }

  /*
   * 单点登录
   */
  public static void requestSsoLogin(Response.Listener<SSOAuthInfo> successListener,
      Response.ErrorListener errorListener) {
    //提交json数据
    String username = getCurrentRegisterName();

    // The register name is 3DES-encrypted with the fixed key below; setIsEncrypt(1) selects
    // encryption rather than decryption.
    Des3Util des3Util = new Des3Util();
    des3Util.setKeyStr("DES3_KEY_PLACEHOLDER_000");
    des3Util.setIsEncrypt(1);
    des3Util.setMessage(username);
    String desInputName = des3Util.Vcom3DESChiper();

    VcomApi api = new VcomApi(getSsoResourceUrl(R.string.url_sso_login));
    JSONObject params = new JSONObject();
    // If a put fails, the outer catch only logs it, and the request is still sent with whatever
    // fields were already added.
    try {
      params.put("appFlg", "uxin");
      params.put("inputname", username);
      params.put("username", desInputName);
      params.put("isPortal", "1");
      try {
        // The RSA public key is read from the login_rsa.json asset as hex strings, parsed in base
        // 16, and passed to RSAUtils.getPublicKey as decimal strings.
        String loginRsa = FileUtil.getAssetFileByDecode(appContext, "login_rsa.json");
        JSONObject rsaObject = new JSONObject(loginRsa);
        BigInteger exp = new BigInteger(rsaObject.getString("public_exponent"), 16);
        BigInteger modulus = new BigInteger(rsaObject.getString("module"), 16);
        RSAPublicKey rPublicKey = RSAUtils.getPublicKey(modulus.toString(), exp.toString());
        // The password is reversed before encryption; for example, "abc123" becomes "321cba".
        String mdPwd = new StringBuffer(getCurrentPassword()).reverse().toString();
        String pwdMi = RSAUtils.encryptByPublicKey(mdPwd, rPublicKey);
        params.put("pwdRsa", pwdMi);
      } catch (Exception e) {
        // If reading the asset, building the key or encrypting fails, pwdRsa is sent as an empty
        // string and login still goes ahead.
        params.put("pwdRsa", "");
      }
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    // The whole JSON object is sent as one form parameter named "data".
    api.addParams("data", params.toString());
    // SsoAuthInfoParser turns the response into an SSOAuthInfo for successListener, and failures
    // go to errorListener.
    VCRequest request =
        new VCRequest<SSOAuthInfo>(appContext, api, successListener, errorListener,
            new SsoAuthInfoParser()) {
        };
    RequestManager.doRequest(request, appContext);
  }

  /**
   * The timestamp is read once, so "time" and "security_sign" agree; putAll overwrites any
   * same-named parameters the caller already set.
   */
  protected static void addCommonParams(VcomApi api) {
    Map<String, String> commonParams = new ArrayMap<>();
    commonParams.put("user_name", getCurrentRegisterName());
    commonParams.put("device_type", DEVICE_TYPE);
    commonParams.put("device_identifier", getDeviceId());
    long timestamp = getTimestamp();
    commonParams.put("time", timestamp + "");
    commonParams.put("security_sign", getSecuritySign(timestamp));
    api.getParams().putAll(commonParams);
  }

  protected static String getDeviceId() {
    return DeviceUtil.getId(appContext);
  }

  public static String getUploadResourceUrl(int strId) {
    return getUploadBaseUrl() + appContext.getResources().getString(strId);
  }

  public static String getHdxxResourceUrl(Context context, int result) {
    return getCurrentUser().getDomain().getHdxx_url() + context.getResources().getString(result);
  }

  /**
   * Sends the register name and the MD5 of the user's password as the user_name and user_password
   * form parameters, and parses the reply into SSOUploadInfo.
   */
  public static void requestUploadToken(Response.Listener<SSOUploadInfo> successListener,
      Response.ErrorListener errorListener) {
    String username = getCurrentRegisterName();
    String password = Md5Util.getMD5(getCurrentUser().getPassword());

    VcomApi api = new VcomApi(getUploadUrl(R.string.url_upload_token));
    JSONObject params = new JSONObject();
    try {
      params.put("user_name", username);
      params.put("user_password", password);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    api.addParams("user_name", username);
    api.addParams("user_password", password);

    VCRequest request =
        new VCRequest<SSOUploadInfo>(appContext, api, successListener, errorListener,
            new SsoUploadInfoParser()) {
        };
    RequestManager.doRequest(request, appContext);
  }

  /**
   * Uses the domain stored by DomainManager rather than the current user's domain; if none is
   * stored, the error is logged and "" is returned, so getUploadResourceUrl yields only the
   * resource path.
   */
  @NonNull public static String getUploadBaseUrl() {
    String baseUrl = "";
    Domain domain = DomainManager.getInstance().getDomain(appContext);
    if (domain == null) {
      LogUtil.e("getApiUrl domain is null");
    } else {
      baseUrl = domain.getUpload_url();
    }
    return baseUrl;
  }

  protected static String getPlsResourceUrl(int strId) {
    return getCurrentUser().getDomain().getPls_url() + appContext.getResources().getString(strId);
  }

  /**
   * Caches the API base address in Init.SERVICEIP on first use.
   */
  @NonNull public static String getServiceIp() {
    // Null and empty are treated alike; once the cache holds a value, later calls return it
    // without looking at the user or domain again.
    if (StringUtil.getNotNullStr(Init.SERVICEIP).equals("")) {
      User user = ProcessUtil.getUser(appContext);
      Domain domain;
      // With no logged-in user, falls back to the stored domain; if that is missing too, only a
      // log line is written and the cache stays empty, so the next call tries again.
      if (user == null) {
        domain = DomainManager.getInstance().getDomain(appContext);
        if (domain == null) {
          LogUtil.e("getApiUrl domain is null");
        } else {
          Init.SERVICEIP = domain.getApi_url();
        }
      } else {
        domain = user.getDomain();
        Init.SERVICEIP = domain.getApi_url();
      }
    }
    return Init.SERVICEIP;
  }

  protected static String getSsoResourceUrl(int strId) {
    return getCurrentUser().getDomain().getSso_url() + appContext.getResources().getString(strId);
  }

  public static String getPublishBaseUrl() {
    // Fills the shared cache in the same way as getServiceIp, then appends port 8080 and
    // "/publish".
    if (StringUtil.getNotNullStr(Init.SERVICEIP).equals("")) {
      User user = ProcessUtil.getUser(appContext);
      Domain domain;
      if (user == null) {
        domain = DomainManager.getInstance().getDomain(appContext);
        if (domain == null) {
          LogUtil.e("getApiUrl domain is null");
        } else {
          Init.SERVICEIP = domain.getApi_url();
        }
      } else {
        domain = user.getDomain();
        Init.SERVICEIP = domain.getApi_url();
      }
    }
    return Init.SERVICEIP + ":8080" + "/publish";
  }

  protected static String getUploadUrl(int resId) {
    return getCurrentUser().getDomain().getUpload_url() + appContext.getResources().getString(resId);
  }

  protected static long getTimestamp() {
    return System.currentTimeMillis();
  }

  protected static String getTmsResourceUrl(int strId) {
    return getCurrentUser().getDomain().getTms_url() + appContext.getResources().getString(strId);
  }

  /**
   * Returns "" when no user is logged in, so the signature and login parameters can still be
   * built.
   */
  protected static String getCurrentPassword() {
    User user = getCurrentUser();
    if (user != null) {
      return user.getPassword();
    }
    return "";
  }

  protected static String getPlsUrl(int strId) {
    return getCurrentUser().getDomain().getPls_url() + appContext.getResources().getString(strId);
  }

  protected static String getCurrentUserType() {
    User user = getCurrentUser();
    if (user != null) {
      return user.getType();
    }
    return "";
  }

  public static String getTqmsResourceUrl(int strId) {
    return getCurrentUser().getDomain().getTqms_url() + appContext.getResources().getString(strId);
  }

  protected static String getCurrentRegisterName() {
    User user = getCurrentUser();
    if (user != null) {
      return user.getRegisterName();
    }
    return "";
  }

  protected static String getEngResourceUrl(int strId) {
    return getCurrentUser().getDomain().getEng_url() + appContext.getResources().getString(strId);
  }

  protected static String getDeviceType() {
    return DEVICE_TYPE;
  }

  protected static User getCurrentUser() {
    return ProcessUtil.getUser(appContext);
  }

  /**
   * Needs a current user; unlike getCurrentRegisterName, this and the next two getters have no
   * empty-string fallback.
   */
  protected static String getCurrentSchoolId() {
    String result = null;
    User user = getCurrentUser();
    result = user.getSchool_id();
    return result;
  }

  protected static String getCurrentUserId() {
    return getCurrentUser().getUserId();
  }

  protected static String getCurrentAreaId() {
    return getCurrentUser().getArea_id();
  }

  /**
   * Builds the same "data" parameter as requestSsoLogin, but blocks the calling thread in
   * SynRequest until the parsed SSOAuthInfo is returned; a failed request reaches the caller as a
   * thrown VolleyError.
   */
  public static SSOAuthInfo requestSsoLoginSync() throws VolleyError {
    //提交json数据
    String username = getCurrentRegisterName();

    Des3Util des3Util = new Des3Util();
    des3Util.setKeyStr("DES3_KEY_PLACEHOLDER_000");
    des3Util.setIsEncrypt(1);
    des3Util.setMessage(username);
    String desInputName = des3Util.Vcom3DESChiper();

    VcomApi api = new VcomApi(getSsoResourceUrl(R.string.url_sso_login));
    JSONObject params = new JSONObject();
    try {
      params.put("appFlg", "uxin");
      params.put("inputname", username);
      params.put("username", desInputName);
      params.put("isPortal", "1");
      try {
        String loginRsa = FileUtil.getAssetFileByDecode(appContext, "login_rsa.json");
        JSONObject rsaObject = new JSONObject(loginRsa);
        BigInteger exp = new BigInteger(rsaObject.getString("public_exponent"), 16);
        BigInteger modulus = new BigInteger(rsaObject.getString("module"), 16);
        RSAPublicKey rPublicKey = RSAUtils.getPublicKey(modulus.toString(), exp.toString());
        String mdPwd = new StringBuffer(getCurrentPassword()).reverse().toString();
        String pwdMi = RSAUtils.encryptByPublicKey(mdPwd, rPublicKey);
        params.put("pwdRsa", pwdMi);
      } catch (Exception e) {
        params.put("pwdRsa", "");
      }
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    api.addParams("data", params.toString());

    SynRequest request =
        SynRequest.instance(appContext, api, new SsoAuthInfoParser());
    return (SSOAuthInfo) request.getResult();
  }
}
