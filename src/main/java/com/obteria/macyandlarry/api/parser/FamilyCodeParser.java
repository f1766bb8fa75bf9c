/*
 * Deserializes the family-number body, name plus data array, into one FamilyCodeAllResult object
 * with GsonUtil, without any validation here.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.FamilyCodeAllResult;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

/**
 * 亲情号查询结果，返回 {"student_name": ..., "data": [...]}
 */
public class FamilyCodeParser implements ResponseParser<FamilyCodeAllResult> {

    @Override
    public FamilyCodeAllResult parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, FamilyCodeAllResult.class);
    }
}
