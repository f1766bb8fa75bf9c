/*
 * Requests a resource description by code and parses the XML reply with an inline parser. The
 * parser wraps the response text in a UTF-8 byte stream for ResDescriptionParser.parseXml and
 * turns a null result into DataParseError, so only a parsed ResDescription is returned from parse.
 */
package com.obteria.macyandlarry.api.resource;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.entity.ResDescription;
import com.obteria.macyandlarry.parser.ResDescriptionParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.http.request.VCRequest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * 按资源码获取资源描述，返回 VCOM 格式的 xml
 */
public class ResourceApi extends ApiHelper {

    public static void fetchResource(Context context, int rsType, String rcode, String userName,
                                     Response.Listener<ResDescription> listener, Response.ErrorListener errorListener) {
        // Only rcode, rsType and userName are sent; no common params are added.
        VcomApi api = new VcomApi(getPlsResourceUrl(R.string.url_get_resource));
        api.addParams("rcode", rcode);
        api.addParams("rsType", rsType);
        api.addParams("userName", userName);
        VCRequest<ResDescription> request = new VCRequest<ResDescription>(context, api, listener, errorListener,
                new ResponseParser<ResDescription>() {
                    @Override
                    public ResDescription parse(String response) throws DataParseError {
                        ResDescription description = new ResDescriptionParser()
                                .parseXml(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)));
                        // A null result means the XML could not be parsed into a description, and
                        // it is reported as DataParseError with the raw body.
                        if (description == null) {
                            throw new DataParseError(response);
                        }
                        return description;
                    }
                });
        RequestManager.doRequest(request, context);
    }
}
