/*
 * Reads the whole array through GsonUtil, using a TypeToken so each element becomes a
 * UserPrivacyEntity, and then keeps a single element.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.UserPrivacyEntity;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * 隐私协议：list.json 为文章数组，取第一篇；数组为空时返回 null
 */
public class PrivacyParser implements ResponseParser<UserPrivacyEntity> {

    @Override
    public UserPrivacyEntity parse(String response) throws DataParseError {
        List<UserPrivacyEntity> list = GsonUtil.fromJson(response, new TypeToken<List<UserPrivacyEntity>>() {
        }.getType());
        // Also returns null when GsonUtil yields null; for an array [a, b] the result is a, and b
        // is dropped.
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
