/*
 * Builds account, login and profile requests and converts the replies into entities. Most methods
 * resolve a URL through getApiResourceUrl, add identity parameters such as user name, device type,
 * device identifier and timestamp, and wrap the call in a VCRequest with a parser matching the
 * listener's type. Where a LocalProcessor is passed, it is attached before dispatch. login adds a
 * SHA security sign and an RSA-encrypted password, and uploadHeaderImage sends a multipart
 * UploadRequest instead. Only getDomains returns the dispatched Request.
 */
package com.obteria.macyandlarry.api2;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.ClassItemListParser;
import com.obteria.macyandlarry.parser.CodeMessageParser;
import com.obteria.macyandlarry.api.parser.DomainListParser;
import com.obteria.macyandlarry.parser.FriendsParser;
import com.obteria.macyandlarry.parser.FriendParser;
import com.obteria.macyandlarry.parser.UserParser;
import com.obteria.macyandlarry.entity.ClassItem;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.Md5Util;
import com.obteria.macyandlarry.util.RSAUtils;
import com.obteria.macyandlarry.util.SHAUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.GsonRequest;
import com.valrivel.common.http.request.UploadRequest;
import com.valrivel.common.http.request.VCRequest;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import org.json.JSONObject;

public class UserApi extends ApiHelper {

    /**
     * The URL is a fixed prefix with a resource string appended, and it is fetched with GET. The
     * trailing {} on the GsonRequest makes an anonymous subclass, so the full generic type
     * List<Domain> is kept in its generic superclass, where reflection can read it.
     */
    public static Request<?> getDomains(Context context,final Response.Listener<List<Domain>> listener,Response.ErrorListener errorListener) {
        String url = "http://config.example/area_config";
        url+=context.getResources().getString(R.string.url_get_dns);
        VcomApi api = new VcomApi(VcomApi.HttpMethod.GET,url);
        GsonRequest<List<Domain>> req  = new GsonRequest<List<Domain>>(
                context,api,listener,errorListener,new DomainListParser()){};

        // Returning the Request, unlike the other methods, lets the caller keep a handle to it,
        // for example to cancel it later.
        return RequestManager.doRequest(req,context);
    }

    @Deprecated
    public static void checkAccount(Context context, String mobile, Response.Listener<User> listener,Response.ErrorListener errorListener){
        // checkAccount and searchUserByMobile share url_check_account. searchUserByMobile also
        // sends device_type and parses the reply into a list of Friend instead of a single User.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_check_account));
        api.addParams("mobile",mobile);

        VCRequest<User> req = new VCRequest<User>(context,api,listener,errorListener,new UserParser());

        RequestManager.doRequest(req,context);
    }


    /**
     * 添加通讯录时,使用手机号搜索用户
     * @param context
     * @param mobile 手机号码
     * @param listener 监听器
     * @param errorListener 异常监听器
     */
    public static void searchUserByMobile(Context context, String mobile, Response.Listener<List<Friend>> listener,Response.ErrorListener errorListener, LocalProcessor<List<Friend>> processor){
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_check_account));
        api.addParams("mobile",mobile);
        api.addParams("device_type", getDeviceType());
        VCRequest<List<Friend>> req = new VCRequest<List<Friend>>(context,api,listener,errorListener,new FriendsParser());
        req.setLocalProccessor(processor);
        RequestManager.doRequest(req,context);
    }

    public static void login(final Context context, final String userName, String password, Response.Listener<User> listener, Response.ErrorListener errorListener,LocalProcessor<User> processor) {
        // The timestamp is read once and used both in the sign and as the time parameter, so the
        // two always carry the same value. Reading it twice could yield different values.
        long tiemstamp = getTimestamp();
        String deviceIdentifier = getDeviceId();
        // The sign is computed from the plain password before it is hashed or encrypted below.
        String security_sign = SHAUtil.generateCode(userName, password, deviceIdentifier,tiemstamp);

        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_login));
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", deviceIdentifier);
        api.addParams("user_name", userName);
        api.addParams("time",tiemstamp);
        api.addParams("security_sign",security_sign);
        // The MD5 of the password is sent alongside pwdRsa, so the request carries the password in
        // two forms.
        api.addParams("user_password", Md5Util.getMD5(password));//密码md5
        try {
            // The key is read from an asset through the static appContext rather than the context
            // passed in.
            String key =FileUtil.getAssetFileByDecode(appContext, "login_rsa.json");
            JSONObject json = new JSONObject(key);

            // Both key parts are stored as hex strings and parsed with radix 16. toString() then
            // turns them into decimal strings for getPublicKey. For example, hex "10001" becomes
            // "65537".
            BigInteger modulus = new BigInteger(json.getString("module"), 16);
            BigInteger publicExponent = new BigInteger(json.getString("public_exponent"), 16);
            RSAPublicKey publicKey = RSAUtils.getPublicKey(modulus.toString(), publicExponent.toString());
            // The password is reversed before encryption, so "abc" is encrypted as "cba".
            String pwdRsa = RSAUtils.encryptByPublicKey(new StringBuffer(password).reverse().toString(), publicKey);//使用RSA加密
            api.addParams("pwdRsa", pwdRsa);//加密的密码
        } catch (Exception e) {
            // Any exception while loading the asset, parsing the JSON, building the key or
            // encrypting is caught here. The login still goes out, with pwdRsa sent as an empty
            // string.
            api.addParams("pwdRsa", "");
        }

        VCRequest<User> req = new VCRequest<User>(context,api,listener,errorListener,new UserParser());
        req.setLocalProccessor(processor);
        RequestManager.doRequest(req,context);
    }

    public static void logout(Context context,Response.Listener<CodeMessage> listener,Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(VcomApi.HttpMethod.POST, getApiResourceUrl(R.string.url_logout), 3000);
        api.addParams("user_name",getCurrentRegisterName());
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", getDeviceId());
        api.addParams("time", getTimestamp());

        VCRequest<CodeMessage> req = new VCRequest<CodeMessage>(context,api,listener,errorListener,new CodeMessageParser());
        RequestManager.doRequest(req,context);
    }



    public static void uploadHeaderImage(Context context, final String headerImageUrl, final Response.Listener<String> listener,final Response.ErrorListener errorListener) {
        // UploadRequest takes the URL and listeners directly and has no VcomApi. Its fields are
        // added as multipart form parts.
        UploadRequest req = new UploadRequest(getApiResourceUrl(R.string.url_set_header),listener,errorListener);
        req.addMultipartParam("user_name", getCurrentRegisterName());
        req.addMultipartParam("device_type", getDeviceType());
        req.addMultipartParam("device_identifier", getDeviceId());
        // Multipart values are strings, so the long timestamp is turned into its decimal text by
        // concatenating it with "".
        req.addMultipartParam("time", "" + getTimestamp());
        req.addMultipartParam("header_image_url",headerImageUrl);

        RequestManager.doRequest(req,context);
    }

    public static void getOtherUserProfile(Context context, String otherUserId,
                                           Response.Listener<Friend> listener, Response.ErrorListener errorListener, LocalProcessor<Friend> processor) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_other_profie));
        api.addParams("user_name", getCurrentRegisterName());
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", getDeviceId());
        api.addParams("time", getTimestamp());

        api.addParams("other_user_id", otherUserId);

        // The {} again makes an anonymous subclass of VCRequest, keeping Friend as the recorded
        // generic type.
        VCRequest<Friend> req = new VCRequest<Friend>(context,api,listener,errorListener,new FriendParser()){};
        req.setLocalProccessor(processor);
        RequestManager.doRequest(req,context);
    }

    /**
     * Unlike most calls here, the user name and password come from the caller rather than the
     * current session. The password is sent as its MD5 hash.
     */
    public static void getUploadToken(Context context, String userName, String password, Response.Listener<User> listener,Response.ErrorListener errorListener,LocalProcessor<User> processor){
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_upload_token));
        api.addParams("user_name", userName);
        api.addParams("user_password", Md5Util.getMD5(password));//密码md5

        VCRequest<User> req = new VCRequest<User>(context,api,listener,errorListener,new UserParser());
        req.setLocalProccessor(processor);
        RequestManager.doRequest(req,context);
    }

    public static void getTeacherClassRelations(Context context, Response.Listener<List<ClassItem>> listener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_teacher_class_relation));
        api.addParams("user_name", getCurrentRegisterName());

        VCRequest<List<ClassItem>> req = new VCRequest<List<ClassItem>>(context,api,listener,errorListener,new ClassItemListParser());
        RequestManager.doRequest(req,context);
    }

    public static void modifyProfile(Context context,String sign,Response.Listener<User> listener,Response.ErrorListener errorListener,LocalProcessor<User> processor){
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_modify_profile));
        api.addParams("user_name", getCurrentRegisterName());
        // time is read once so that the time parameter and the value passed to getSecuritySign
        // match.
        long time = getTimestamp();
        api.addParams("time", time);
        api.addParams("security_sign", getSecuritySign(time));
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", getDeviceId());

        // Every profile field except sign is re-sent from the current user object, read through
        // getCurrentUser on each line. Only the sign text changes, and the other fields echo
        // whatever values are stored locally.
        api.addParams("real_name", getCurrentUser().getRealName());
        api.addParams("nick_name", getCurrentUser().getNickName());
        api.addParams("verify_when_follow", getCurrentUser().getVerifyState());
        api.addParams("sex", getCurrentUser().getGender());
        api.addParams("sign", sign);

        VCRequest<User> req = new VCRequest<User>(context,api,listener,errorListener,new UserParser());
        req.setLocalProccessor(processor);
        RequestManager.doRequest(req,context);
    }

}
