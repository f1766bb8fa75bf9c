/*
 * Reads the "data" array by hand with org.json and builds one TemplateGroup per item. Each group
 * takes its id and name from the course-category keys and its order from the item's position.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.TemplateGroup;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模板类型，格式："data":[{"course_category_id":"2","course_category_name":"物理"}]
 */
public class TemplateGroupParser implements ResponseParser<List<TemplateGroup>> {

    @Override
    public List<TemplateGroup> parse(String response) throws DataParseError {
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            List<TemplateGroup> groups = new ArrayList<>();
            // order_num follows array position, so with two items the first gets 0 and the second
            // gets 1.
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                TemplateGroup group = new TemplateGroup();
                // optString yields "" for a missing key and turns a number into text, so both 2
                // and "2" give "2".
                group.id = item.optString("course_category_id");
                group.name = item.optString("course_category_name");
                group.order_num = i;
                groups.add(group);
            }
            return groups;
        } catch (Exception e) {
            // Any failure, including an item that is not an object, discards the whole list and
            // throws DataParseError.
            throw new DataParseError(response);
        }
    }
}
