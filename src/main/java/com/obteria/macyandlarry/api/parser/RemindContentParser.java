/*
 * Uses the same two-pass parse as BasicContentParser, except that "url" is read as one string:
 * Gson fills matching fields, then org.json sets text and attach_json.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.HWContent;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import org.json.JSONObject;

/**
 * 在线作答内容：{"content": 说明, "url": 作答页地址}，其余同名字段（batch_id、total_num、group_id 题目数、
 * send_info_json 有效期、extension_field 等）直接填入；作答页地址存于 attach_json
 */
public class RemindContentParser implements ResponseParser<HWContent> {

    @Override
    public HWContent parse(String content) throws DataParseError {
        HWContent hwContent = GsonUtil.fromJson(content, HWContent.class);
        try {
            JSONObject json = new JSONObject(content);
            hwContent.text = json.optString("content");
            // The fallback keeps Gson's attach_json when "url" is missing; when present, the url
            // value, converted to text by org.json, replaces it.
            hwContent.attach_json = json.optString("url", hwContent.attach_json);
        } catch (Exception e) {
            // Any org.json failure, such as a body that is not an object, becomes DataParseError
            // with the raw content.
            throw new DataParseError(content);
        }
        return hwContent;
    }
}
