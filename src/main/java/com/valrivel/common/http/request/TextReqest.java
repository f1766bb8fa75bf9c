/*
 * Request whose parser returns the body unchanged, so success delivers the raw text once
 * VCRequest's business-error check has passed.
 */
package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.Response;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.ResponseParser;

/**
 * 返回原始文本
 */
public class TextReqest extends VCRequest<String> {

    public TextReqest(Context context, VcomApi api, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        super(context, api, listener, errorListener, new ResponseParser<String>() {
            @Override
            public String parse(String response) {
                return response;
            }
        });
    }
}
