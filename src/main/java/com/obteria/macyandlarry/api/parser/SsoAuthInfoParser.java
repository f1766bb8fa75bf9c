/*
 * Maps the single-sign-on auth body directly onto SSOAuthInfo with GsonUtil and performs no extra
 * checks.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

/**
 * 单点登录认证信息，返回 SSOAuthInfo 的 json
 */
public class SsoAuthInfoParser implements ResponseParser<SSOAuthInfo> {

    @Override
    public SSOAuthInfo parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, SSOAuthInfo.class);
    }
}
