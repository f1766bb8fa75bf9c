/*
 * Builds Volley requests for the cloud-disk endpoints. Each method resolves its URL from a string
 * resource through ApiHelper, adds the common parameters, then hands the request and the caller's
 * listeners to RequestManager.
 */
package com.obteria.macyandlarry.activity.cloudfolder;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.entity.FavoriteOnline;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.GsonRequest;
import com.valrivel.common.http.request.TextReqest;

import java.util.List;

/**
 * 教学云盘的接口: 当前用户云盘中的文件, 把已上传的文件加入云盘
 */
public class CloudFolderApi extends ApiHelper {

    public static void getFiles(Context context, Response.Listener<List<FavoriteOnline>> listener,
                                Response.ErrorListener errorListener) {
        // The URL comes from the url_cloud_files resource, resolved against the API base by
        // getApiResourceUrl.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_cloud_files));
        addCommonParams(api);
        // The empty braces make an anonymous subclass, which records List<FavoriteOnline> as its
        // generic superclass type.
        RequestManager.doRequest(new GsonRequest<List<FavoriteOnline>>(context, api, listener, errorListener) {
        }, context);
    }

    public static void addFile(Context context, String title, String form, String url,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_cloud_add));
        addCommonParams(api);
        // The three arguments are sent as resTitle, resForm and resUrl. The reply reaches the
        // listener as plain text.
        api.addParams("resTitle", title);
        api.addParams("resForm", form);
        api.addParams("resUrl", url);
        RequestManager.doRequest(new TextReqest(context, api, listener, errorListener), context);
    }
}
