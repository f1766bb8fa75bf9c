/*
 * Turns a JSON array body into a List of ClassItem via GsonUtil, using an anonymous TypeToken
 * subclass so the element type survives generic erasure.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.ClassItem;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * 教师任教关系，返回 ClassItem 的 json 数组
 */
public class ClassItemListParser implements ResponseParser<List<ClassItem>> {

    @Override
    public List<ClassItem> parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, new TypeToken<List<ClassItem>>() {
        }.getType());
    }
}
