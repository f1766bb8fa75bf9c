/*
 * Volley error type for failures in local processing, so they reach the same error listener as
 * network errors.
 */
package com.valrivel.common.exception;

import com.android.volley.VolleyError;

/**
 * 数据库操作错误
 */
public class DBError extends VolleyError {

    public DBError(String message) {
        super(message);
    }

    public DBError(Throwable cause) {
        super(cause);
    }
}
