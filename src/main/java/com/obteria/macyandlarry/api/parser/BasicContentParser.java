/*
 * Parses a message content JSON into HWContent in two passes. First Gson fills every field whose
 * name matches a key, then org.json sets text from "content" and, when "url" is an array, stores
 * that array's JSON text in attach_json.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.HWContent;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息内容：{"subject": 类型名, "content": 正文, "url": [附件]}，其余同名字段（batch_id、class_info 等）直接填入
 */
public class BasicContentParser implements ResponseParser<HWContent> {

    @Override
    public HWContent parse(String content) throws DataParseError {
        HWContent hwContent = GsonUtil.fromJson(content, HWContent.class);
        try {
            JSONObject json = new JSONObject(content);
            // optString gives "" when "content" is missing, so text is never null after this line.
            hwContent.text = json.optString("content");
            JSONArray url = json.optJSONArray("url");
            // When "url" is absent or not an array, attach_json keeps whatever Gson set.
            if (url != null) {
                hwContent.attach_json = url.toString();
            }
        } catch (Exception e) {
            // Any failure in the org.json pass is reported as DataParseError carrying the whole
            // raw content.
            throw new DataParseError(content);
        }
        return hwContent;
    }
}
