/*
 * Deserializes the upload-credential body into SSOUploadInfo with GsonUtil and returns it without
 * any further checks.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.SSOUploadInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

/**
 * 上传凭证，返回 {"ut": ..., "upload_type": ...}
 */
public class SsoUploadInfoParser implements ResponseParser<SSOUploadInfo> {

    @Override
    public SSOUploadInfo parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, SSOUploadInfo.class);
    }
}
