/*
 * Turns the version array body into a List of UxinVersion using GsonUtil, with the TypeToken
 * subclass preserving the element type.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.UxinVersion;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * 各版本号和升级说明，返回 UxinVersion 的 json 数组
 */
public class VersionListParser implements ResponseParser<List<UxinVersion>> {

    @Override
    public List<UxinVersion> parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, new TypeToken<List<UxinVersion>>() {
        }.getType());
    }
}
