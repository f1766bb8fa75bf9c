/*
 * Base Volley request for the app's API, with method, URL, parameters and timeout taken from a
 * VcomApi. On the network thread, parseNetworkResponse turns the UTF-8 body into a result in
 * order: business-error check, parsing, optional local processing, then success. A failure at any
 * step becomes Response.error, so the error listener receives DataParseError or DBError. Only
 * successful results reach the listener. Subclasses can replace parse and hasError.
 */
package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.parser.Parser;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.parser.ResponseParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用接口请求：返回文本先判断业务错误，再解析，再执行本地处理，最后回调。
 * 业务错误和解析失败都以 DataParseError 返回，message 为原始返回内容。
 */
public class VCRequest<T> extends Request<T> {

    protected Context context;
    protected VcomApi api;
    protected ResponseParser<T> parser;
    private Response.Listener<T> listener;
    private LocalProcessor<T> localProcessor;

    public VCRequest(Context context, VcomApi api, Response.Listener<T> listener,
                     Response.ErrorListener errorListener, ResponseParser<T> parser) {
        // The URL is fixed here from getUrl, so GET parameters must be added to the VcomApi before
        // the request is built.
        super(api.getMethod() == VcomApi.HttpMethod.GET ? Method.GET : Method.POST, api.getUrl(), errorListener);
        this.context = context;
        this.api = api;
        this.listener = listener;
        this.parser = parser;
        // Timeout is the API's time_out, with zero retries.
        setRetryPolicy(new DefaultRetryPolicy(api.time_out, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // POST 的结果不缓存，同一地址的并发请求也不会互相等待
        setShouldCache(api.getMethod() == VcomApi.HttpMethod.GET);
    }

    /** JSONObject 解析器（com.obteria.macyandlarry.parser） */
    public VCRequest(Context context, VcomApi api, Response.Listener<T> listener,
                     Response.ErrorListener errorListener, final Parser<?> jsonParser) {
        this(context, api, listener, errorListener, new ResponseParser<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T parse(String response) throws DataParseError {
                try {
                    // Parses the body into a JSONObject and hands it to the app parser; invalid
                    // JSON or any parser exception becomes DataParseError carrying the body.
                    return (T) jsonParser.parse(new JSONObject(response));
                } catch (Exception e) {
                    throw new DataParseError(response);
                }
            }
        });
    }

    public void setLocalProccessor(LocalProcessor<T> localProcessor) {
        this.localProcessor = localProcessor;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes these into the POST body; for GET they already sit in the URL.
        return api.getParams();
    }

    /** 返回内容是否为业务错误 */
    protected boolean hasError(String response) {
        return new ErrorMessageParser().isErrorResponse(response);
    }

    protected T parse(String response) throws Exception {
        return parser.parse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String body = new String(response.data, StandardCharsets.UTF_8);
        if (hasError(body)) {
            return Response.error(new DataParseError(body));
        }
        T result;
        try {
            result = parse(body);
        } catch (Exception e) {
            return Response.error(new DataParseError(body));
        }
        if (localProcessor != null) {
            try {
                // Runs on Volley's network thread before delivery, so the listener is called only
                // after local processing has succeeded.
                localProcessor.save2Local(context, result);
            } catch (DBError e) {
                return Response.error(e);
            }
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
