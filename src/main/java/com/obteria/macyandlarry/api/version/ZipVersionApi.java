/*
 * Requests the list of zip update packages from the API host and passes the ZipVersionListParser
 * result to onSuccessListener, or the failure to onErrorListener.
 */
package com.obteria.macyandlarry.api.version;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.ZipVersionListParser;
import com.obteria.macyandlarry.entity.ZipVersion;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

import java.util.List;

public class ZipVersionApi extends ApiHelper {

    /**
     * 获取zip更新包列表
     */
    public static void getZipVersions(Context context, Response.Listener<List<ZipVersion>> onSuccessListener
            , Response.ErrorListener onErrorListener) {

        String url = getApiResourceUrl(R.string.url_get_zip_versions);
        VcomApi api = new VcomApi(url);

        // No parameters are added, so the request carries only the URL taken from
        // url_get_zip_versions.
        RequestManager.doRequest(new VCRequest<>(context, api, onSuccessListener, onErrorListener, new ZipVersionListParser())
                , context);
    }

}
