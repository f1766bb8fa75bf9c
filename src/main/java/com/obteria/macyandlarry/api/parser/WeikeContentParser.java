/*
 * Parses micro-lesson content in two passes: Gson fills matching fields, then org.json sets text
 * from "content" and joins the "url" array into a single comma-separated attach_json.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.HWContent;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微课内容：{"content": 说明, "url": [微课地址, 学习页地址]}，其余同名字段（extension_field 回调地址等）直接填入；
 * 两个地址以逗号连接存于 attach_json
 */
public class WeikeContentParser implements ResponseParser<HWContent> {

    @Override
    public HWContent parse(String content) throws DataParseError {
        HWContent hwContent = GsonUtil.fromJson(content, HWContent.class);
        try {
            JSONObject json = new JSONObject(content);
            hwContent.text = json.optString("content");
            JSONArray url = json.optJSONArray("url");
            // When "url" is absent or not an array, attach_json keeps the value Gson set.
            if (url != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < url.length(); i++) {
                    // A comma goes before every element except the first, so ["a", "b"] gives
                    // "a,b"; an empty array leaves attach_json as "".
                    sb.append(i > 0 ? "," : "").append(url.getString(i));
                }
                hwContent.attach_json = sb.toString();
            }
        } catch (Exception e) {
            // A failure in the org.json pass throws DataParseError with the whole raw content.
            throw new DataParseError(content);
        }
        return hwContent;
    }
}
