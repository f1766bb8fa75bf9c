/*
 * Sends HTTP GET and form-encoded POST requests with Apache HttpClient and returns the body of a
 * 200 response as a string. The static get and post methods build a new DefaultHttpClient per
 * call, shut its connection manager down in a finally block, and return the exception message
 * instead of throwing. The instance path has request call postRequest, which lets exceptions
 * propagate so that request can turn them into ResultCode values inside a RequestResult. For
 * general I/O failures, request asks NetworkChecker to tell an offline device from other errors.
 * No state is kept between calls.
 */
package com.valrivel.net;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpHelper{
    /**
     * Numeric outcome codes, from 1 to 5, that request() stores in RequestResult.
     */
    static class ResultCode{
        public static int SUCCESS = 1;
        public static int TIMEOUT = 2;
        public static int NETWORK_ERROR = 3;//IOException
        public static int OFFLINE = 4;
        public static int UNKNOWN_ERROR = 5;
    };

    public static HttpHelper newInstance() {
        return new HttpHelper();
    }
    /**
     * The timeout is in milliseconds and is applied to both connecting and reading. A non-200
     * status returns an empty string, and any exception returns its message, which may be null.
     */
    public static String get(String url, int timeout) {
        String localString = "";
        try {
            String str = url;
            if (!str.startsWith("http"))
                str = "http://" + str;
            DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
            try {
                localDefaultHttpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(timeout));
                localDefaultHttpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(timeout));
                HttpResponse localHttpResponse = localDefaultHttpClient.execute(new HttpGet(str));
                // Other statuses leave localString empty, so callers cannot tell a non-200 reply
                // from an empty body.
                if (localHttpResponse.getStatusLine().getStatusCode() == 200)
                    localString = EntityUtils.toString(localHttpResponse.getEntity());
                return localString;
            } finally {
                // This runs after the return as well as on failure, so the client's connections
                // are released on every path.
                localDefaultHttpClient.getConnectionManager().shutdown();
            }
        } catch (Exception localException) {
            localString = localException.getMessage();
        }
        return localString;
    }

    /**
     * Unlike get, this does not add a scheme to url, and it sets the timeouts on the request
     * rather than on the client. Every key and value is sent through toString(), so a null key or
     * value throws, and the catch turns that into the returned message.
     */
    public static String post(String url, HashMap hashMap, int timeout) {
        String responseString = "";
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.getParams().setParameter("http.connection.timeout", Integer.valueOf(timeout));
            httpPost.getParams().setParameter("http.socket.timeout", Integer.valueOf(timeout));

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            Set entrySet = hashMap.entrySet();
            for (Object aEntrySet : entrySet) {
                Map.Entry item = (Map.Entry)aEntrySet;
                nameValuePairList.add(new BasicNameValuePair(item.getKey().toString(), item.getValue().toString()));
            }

            // Entries are encoded in the map's iteration order. For example, {a=1, b=x y} gives a
            // body such as "a=1&b=x+y".
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));
            HttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    responseString = EntityUtils.toString(response.getEntity());
                }
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseString = e.getMessage();
        }
        return responseString;
    }

    public static void main(String[] args) {
    }

    private String postRequest(String url, HashMap hashMap, int timeout) throws Exception,IOException, SocketTimeoutException {
        String responseString = "";
        // exceptions are passed on so that request() can map them to result codes
        try {
            String urlString = url;
            if (!urlString.startsWith("http")) {
                urlString = "http://" + urlString;
            }
            HttpPost httpPost = new HttpPost(urlString);

            HttpClient client = new DefaultHttpClient();
            try {
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);

                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                Set entrySet = hashMap.entrySet();
                for (Object aEntrySet : entrySet) {
                    Map.Entry item = (Map.Entry)aEntrySet;
                    nameValuePairList.add(new BasicNameValuePair(item.getKey().toString(), item.getValue().toString()));
                }
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));
                HttpResponse response;
                response = client.execute(httpPost);

                if (response.getStatusLine().getStatusCode() == 200) {
                    responseString = EntityUtils.toString(response.getEntity());
                }
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch(SocketTimeoutException e) {
            throw e;
        } catch(IOException e) {
            throw e;
        } catch(Exception e) {
            throw e;
        }
        return responseString;
    }

    /**
     * The context is used only for the connectivity check. A non-200 reply still produces SUCCESS,
     * with an empty message.
     */
    public RequestResult request(Context context, String url, HashMap hashMap, int timeout) {
        RequestResult resultObject = new RequestResult();
        try{
            String responseString = postRequest(url, hashMap, timeout);
            resultObject.setCode(ResultCode.SUCCESS);
            resultObject.setMessage(responseString);
            resultObject.setSuccess(true);
        }catch(SocketTimeoutException e){
            resultObject.setCode(ResultCode.TIMEOUT);
            resultObject.setMessage("网络不给力，请稍后重试");
            resultObject.setSuccess(false);
        }catch(IOException e){
            // A general I/O failure becomes OFFLINE when neither mobile nor Wi-Fi is connected,
            // and NETWORK_ERROR otherwise. Both set a fixed user-facing message.
            if(NetworkChecker.getInstance().isNetworkAvailable(context) == false){
                resultObject.setCode(ResultCode.OFFLINE);
                resultObject.setMessage("当前网络不可用");
                resultObject.setSuccess(false);
            }else{
                resultObject.setCode(ResultCode.NETWORK_ERROR);
                resultObject.setMessage("网络不给力，请稍后重试");
                resultObject.setSuccess(false);
            }
        }catch(Exception e){
            // Covers non-I/O failures, such as the NullPointerException from a null url or hashMap
            // in postRequest.
            resultObject.setCode(ResultCode.UNKNOWN_ERROR);
            resultObject.setMessage("未知错误");
            resultObject.setSuccess(false);
        }
        return resultObject;
    }
}
