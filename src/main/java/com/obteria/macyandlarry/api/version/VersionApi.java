/*
 * Fetches app version information. getNewVersion queries the API host for the newest version and
 * deserializes it into a UxinVersion. getVersionDescriptions reads a version list from the CMS
 * host of the current domain and parses it with VersionListParser.
 */
package com.obteria.macyandlarry.api.version;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.VersionListParser;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.UxinVersion;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.GsonRequest;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.register.manager.DomainManager;

import java.util.List;

/**
 * App 版本更新相关
 *
 */
public class VersionApi extends ApiHelper {

    public static void getNewVersion(Context context, Response.Listener<UxinVersion> listener,
                                     Response.ErrorListener error) {
        String url = getApiResourceUrl(R.string.url_get_new_versionNo);
        VcomApi api = new VcomApi(url);
        // This time_out applies only to this version query; the other requests built here keep
        // whatever default VcomApi has.
        api.time_out = 3000;
        // The empty braces make an anonymous subclass, so UxinVersion stays recorded in its
        // generic superclass at runtime.
        RequestManager.doRequest(new GsonRequest<UxinVersion>(context, api, listener, error) {
        }, context);
    }

    /**
     * 获取每个版本的版本号和升级说明
     */
    public static void getVersionDescriptions(Context context, Response.Listener<List<UxinVersion>> onSuccessListener,
                                              Response.ErrorListener onFailListener) {
        Domain domain = DomainManager.getInstance().getDomain(context);
        String modulUrl = context.getString(R.string.version_desp_url);
        // The URL is the domain's CMS base followed by the version_desp_url path; readfile names
        // the fixed JSON file to read, and the domain's area code is sent alongside it.
        String url = domain.getCms_url() + modulUrl;
        VcomApi api = new VcomApi(url);
        api.addParams("readfile", "/A01/A01043/A01043007/list.json");
        api.addParams("areaCode", domain.getAreaCode());
        RequestManager.doRequest(new VCRequest(context, api, onSuccessListener,
                onFailListener, new VersionListParser()));
    }
}
