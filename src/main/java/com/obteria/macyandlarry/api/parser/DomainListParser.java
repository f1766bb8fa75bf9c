/*
 * Maps a JSON array body to a List of Domain with GsonUtil; the TypeToken subclass carries the
 * full generic type that List.class alone would lose.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.Domain;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * 地区服务地址列表，返回 Domain 的 json 数组
 */
public class DomainListParser implements ResponseParser<List<Domain>> {

    @Override
    public List<Domain> parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, new TypeToken<List<Domain>>() {
        }.getType());
    }
}
