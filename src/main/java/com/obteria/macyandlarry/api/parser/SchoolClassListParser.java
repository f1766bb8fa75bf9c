/*
 * Converts a JSON array body into a List of SSOClassInfo with GsonUtil, relying on the TypeToken
 * subclass to keep the element type.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * 教师任教班级，返回 SSOClassInfo 的 json 数组
 */
public class SchoolClassListParser implements ResponseParser<List<SSOClassInfo>> {

    @Override
    public List<SSOClassInfo> parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, new TypeToken<List<SSOClassInfo>>() {
        }.getType());
    }
}
