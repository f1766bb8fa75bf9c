/*
 * Deserializes the reply result into ThemeComment with GsonUtil, returning whatever Gson produces
 * without any further checks.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.ThemeComment;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

/**
 * 回复结果，返回 ThemeComment 的 json
 */
public class ThemeCommentParser implements ResponseParser<ThemeComment> {

    @Override
    public ThemeComment parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, ThemeComment.class);
    }
}
