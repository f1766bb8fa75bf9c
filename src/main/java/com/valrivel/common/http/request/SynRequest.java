/*
 * Blocking form of GsonRequest. A Volley RequestFuture serves as both the success and the error
 * listener, and getResult enqueues the request and waits on that future for up to the API's
 * timeout.
 */
package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.ResponseParser;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 同步请求，getResult 阻塞到结果返回，不能在主线程调用。
 */
public class SynRequest<T> extends GsonRequest<T> {

    private RequestFuture<T> future;

    public SynRequest(Context context, VcomApi api, RequestFuture<T> future) {
        // Success completes the future with the result, and failure completes it with the error.
        super(context, api, future, future);
        this.future = future;
        // Links the future to this request, so cancelling the future cancels the request.
        future.setRequest(this);
    }

    public static <T> SynRequest<T> instance(Context context, VcomApi api, ResponseParser<T> parser) {
        SynRequest<T> request = new SynRequest<T>(context, api, RequestFuture.<T>newFuture());
        request.setParser(parser);
        return request;
    }

    public void setParser(ResponseParser<T> parser) {
        this.parser = parser;
    }

    public T getResult() throws VolleyError {
        RequestManager.doRequest(this, context);
        try {
            // Waits time_out milliseconds, 10000 by default, which is the same value the retry
            // policy uses.
            return future.get(api.time_out, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Volley errors reach the future wrapped in ExecutionException and are unwrapped here,
            // so callers see the original type.
            if (e.getCause() instanceof VolleyError) {
                throw (VolleyError) e.getCause();
            }
            throw new VolleyError(e.getCause());
        } catch (TimeoutException e) {
            throw new TimeoutError();
        } catch (InterruptedException e) {
            throw new VolleyError(e);
        }
    }
}
