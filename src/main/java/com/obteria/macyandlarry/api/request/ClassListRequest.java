/*
 * A VCRequest typed to a list of SSOClassInfo that adds nothing of its own. Every argument,
 * including the parser that turns the body into the list, goes straight to the superclass
 * constructor.
 */
package com.obteria.macyandlarry.api.request;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.http.request.VCRequest;

import java.util.List;

/**
 * 教师任教班级列表请求
 */
public class ClassListRequest extends VCRequest<List<SSOClassInfo>> {

    public ClassListRequest(Context context, VcomApi api, Response.Listener<List<SSOClassInfo>> listener,
                            Response.ErrorListener errorListener, ResponseParser<List<SSOClassInfo>> parser) {
        super(context, api, listener, errorListener, parser);
    }
}
