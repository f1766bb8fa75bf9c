/*
 * Reads the statistics array into a List of MessageStaticBean through GsonUtil, with the anonymous
 * TypeToken keeping the element type at runtime.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.MessageStaticBean;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * 消息阅读/签收统计，返回 MessageStaticBean 的 json 数组
 */
public class MessageStaticParser implements ResponseParser<List<MessageStaticBean>> {

    @Override
    public List<MessageStaticBean> parse(String response) throws DataParseError {
        return GsonUtil.fromJson(response, new TypeToken<List<MessageStaticBean>>() {
        }.getType());
    }
}
