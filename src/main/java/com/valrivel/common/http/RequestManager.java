/*
 * Lazily creates one process-wide Volley RequestQueue and adds requests to it. The first call
 * decides the queue's kind. With a context it is Volley's default queue built on the application
 * context; without one it is a started queue with no cache and an HttpURLConnection stack.
 */
package com.valrivel.common.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的请求队列
 */
public class RequestManager {

    private static RequestQueue requestQueue;

    public static Request<?> doRequest(Request<?> request, Context context) {
        return getRequestQueue(context).add(request);
    }

    public static Request<?> doRequest(Request<?> request) {
        return doRequest(request, null);
    }

    /**
     * Synchronized so that concurrent first calls create only one queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            } else {
                requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                requestQueue.start();
            }
        }
        return requestQueue;
    }
}
