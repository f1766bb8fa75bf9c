/*
 * Fetches ad content with the common params through a TextReqest and hands the raw string to the
 * listener without parsing it.
 */
package com.obteria.macyandlarry.api.ad;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.TextReqest;

/**
 * 广告内容，原样交给网页显示
 */
public class AdApi extends ApiHelper {

    public static void getAds(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Unlike the context-taking helpers, getApiResourceUrl here needs only the resource id.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_ads));
        addCommonParams(api);
        RequestManager.doRequest(new TextReqest(context, api, listener, errorListener), context);
    }
}
