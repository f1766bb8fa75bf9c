/*
 * Volley error raised when a response body cannot be turned into the expected result.
 */
package com.valrivel.common.exception;

import com.android.volley.VolleyError;

/**
 * 数据解析错误，message 为原始返回内容
 */
public class DataParseError extends VolleyError {

    public DataParseError(String message) {
        super(message);
    }
}
