/*
 * Request that parses the body with the given ResponseParser, or with Gson using the class's first
 * generic type argument when no parser is given.
 */
package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.Response;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import java.lang.reflect.ParameterizedType;

/**
 * 没有解析器时按泛型类型用 Gson 解析，须以匿名子类创建（new GsonRequest<X>(...){}）以保留类型。
 */
public class GsonRequest<T> extends VCRequest<T> {

    public GsonRequest(Context context, VcomApi api, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // The cast selects the ResponseParser overload of the VCRequest constructor over the
        // Parser one, which a bare null would leave ambiguous.
        super(context, api, listener, errorListener, (ResponseParser<T>) null);
    }

    public GsonRequest(Context context, VcomApi api, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, ResponseParser<T> parser) {
        super(context, api, listener, errorListener, parser);
    }

    @Override
    protected T parse(String response) throws Exception {
        if (parser != null) {
            return parser.parse(response);
        }
        // For an anonymous subclass of GsonRequest<List<Foo>>, getGenericSuperclass yields
        // GsonRequest<List<Foo>>, and argument 0 is List<Foo>.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return GsonUtil.fromJson(response, type.getActualTypeArguments()[0]);
    }
}
