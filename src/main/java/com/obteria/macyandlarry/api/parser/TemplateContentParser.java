/*
 * Pulls the "data" array out of the body, serializes it back to text, and lets GsonUtil map each
 * item to a TemplateContent.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 模板内容，格式同模板类型："data":[{"id","type_id","content","order_num"}]
 */
public class TemplateContentParser implements ResponseParser<List<TemplateContent>> {

    @Override
    public List<TemplateContent> parse(String response) throws DataParseError {
        String data;
        try {
            // getJSONArray throws when "data" is missing or is not an array, and that becomes
            // DataParseError with the raw response.
            data = new JSONObject(response).getJSONArray("data").toString();
        } catch (Exception e) {
            throw new DataParseError(response);
        }
        // This call is outside the try, so any failure inside GsonUtil is not converted to
        // DataParseError here.
        return GsonUtil.fromJson(data, new TypeToken<List<TemplateContent>>() {
        }.getType());
    }
}
