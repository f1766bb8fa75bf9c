/*
 * Deserializes the purchase-status body straight into UserBuyInfo with GsonUtil and adds no checks
 * of its own.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.UserBuyInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

/**
 * 购买状态，返回 {"utService": ...}
 */
public class BuyInfoParser implements ResponseParser<UserBuyInfo> {

    @Override
    public UserBuyInfo parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, UserBuyInfo.class);
    }
}
