/*
 * Describes one API call: method, base URL, timeout and an ordered map of string parameters. For
 * GET, getUrl appends the parameters as a query string; for POST the URL comes back unchanged and
 * the request sends the parameters itself.
 */
package com.valrivel.common.http;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次接口请求的描述：地址、方法、超时和参数。GET 参数拼在地址后，POST 以表单提交。
 */
public class VcomApi {

    public enum HttpMethod {
        GET, POST
    }

    /** 超时（毫秒） */
    public int time_out = 10000;

    private HttpMethod method;
    private String url;
    /**
     * LinkedHashMap keeps insertion order, which is also the order of the query string.
     */
    private Map<String, String> params = new LinkedHashMap<>();

    public VcomApi(String url) {
        this(HttpMethod.POST, url);
    }

    public VcomApi(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    public VcomApi(HttpMethod method, String url, int timeOut) {
        this(method, url);
        this.time_out = timeOut;
    }

    /** null 值不提交 */
    public void addParams(String key, Object value) {
        if (value != null) {
            // Values go through String.valueOf, so 5 becomes "5"; adding a key twice keeps the
            // later value.
            params.put(key, String.valueOf(value));
        }
    }

    /** 返回参数表本身，调用方可直接修改 */
    public Map<String, String> getParams() {
        return params;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        if (method != HttpMethod.GET || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
