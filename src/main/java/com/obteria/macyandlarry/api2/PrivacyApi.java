/*
 * Fetches the user's privacy settings with a GET to a fixed absolute address and parses the reply
 * into a UserPrivacyEntity through PrivacyParser.
 */
package com.obteria.macyandlarry.api2;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.PrivacyParser;
import com.obteria.macyandlarry.entity.UserPrivacyEntity;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

public class PrivacyApi extends ApiHelper{

    public static void getPrivacySettings(Context context, Response.Listener<UserPrivacyEntity> listener, Response.ErrorListener errorListener){
        // The address is written out in full here rather than resolved through getApiResourceUrl
        // or getTmsResourceUrl from string resources.
        String fullUrl = "http://cms.example/A01/A01043/A01043015/list.json";
        // The HTTP method is set to GET explicitly, and no parameters are added, so the request
        // carries no user or device identity.
        VcomApi api = new VcomApi(VcomApi.HttpMethod.GET,fullUrl);

        VCRequest<UserPrivacyEntity> req = new VCRequest<UserPrivacyEntity>(context,api,listener,errorListener,new PrivacyParser());
        RequestManager.doRequest(req, context);
    }
}
