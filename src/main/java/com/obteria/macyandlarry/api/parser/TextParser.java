/*
 * Returns the body text unchanged, as the response value.
 */
package com.obteria.macyandlarry.api.parser;

import com.valrivel.common.http.parser.ResponseParser;

/**
 * 原样返回文本
 */
public class TextParser implements ResponseParser<String> {

    @Override
    public String parse(String response) {
        return response;
    }
}
