/*
 * Converts the resource-package version array into a List of ZipVersion through GsonUtil, using
 * the TypeToken to keep the element type.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.ZipVersion;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * 网页资源包版本列表，返回 ZipVersion 的 json 数组
 */
public class ZipVersionListParser implements ResponseParser<List<ZipVersion>> {

    @Override
    public List<ZipVersion> parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, new TypeToken<List<ZipVersion>>() {
        }.getType());
    }
}
