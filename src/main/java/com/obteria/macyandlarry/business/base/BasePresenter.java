/*
 * Stores a repository and a view, both untyped, for subclasses.
 */
package com.obteria.macyandlarry.business.base;

import com.android.volley.VolleyError;

/**
 * presenter 的基类: 持有数据源和界面, 把失败转成界面显示的 VolleyError
 */
public class BasePresenter {
    protected final Object repository;
    protected final Object view;

    public BasePresenter(Object repository, Object view) {
        this.repository = repository;
        this.view = view;
    }

    protected VolleyError errorMessage(Throwable e) {
        // A VolleyError is returned as is; any other throwable, such as an IOException, is wrapped
        // as the cause of a new VolleyError.
        return e instanceof VolleyError ? (VolleyError) e : new VolleyError(e);
    }
}
