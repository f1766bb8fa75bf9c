/*
 * Converts a raw response string into a typed result, or throws DataParseError.
 */
package com.valrivel.common.http.parser;

import com.valrivel.common.exception.DataParseError;

/**
 * 把接口返回的文本解析为实体
 */
public interface ResponseParser<T> {

    T parse(String response) throws DataParseError;
}
