/*
 * Builds a MessageTheme from a sent-message response in two stages. MessageParser reads the outer
 * message JSON, then BasicContentParser parses that message's content string for text and
 * attachments, and the chosen fields are copied onto a new theme.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.parser.MessageParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.ResponseParser;

import org.json.JSONObject;

/**
 * 发送主题消息的返回：与聊天消息相同的消息 json，内容再按 BasicContentParser 解析
 */
public class MessageThemeParser implements ResponseParser<MessageTheme> {

    @Override
    public MessageTheme parse(String response) throws DataParseError {
        Message message;
        try {
            message = new MessageParser().parseMessage(new JSONObject(response));
        } catch (Exception e) {
            throw new DataParseError(response);
        }
        // A DataParseError from the content parse propagates unchanged, carrying only the inner
        // content string.
        HWContent content = new BasicContentParser().parse(message.content);
        MessageTheme theme = new MessageTheme();
        // Both id and message_id hold the server message id.
        theme.id = message.message_id;
        theme.message_id = message.message_id;
        theme.message_type = message.message_type;
        theme.text = content.text;
        theme.setAttach_list(content.getAttach_list());
        theme.create_at = message.created_at;
        theme.sender_id = message.sender_id;
        theme.receiver_id = message.receiver_id;
        // is_read is always 1 for a theme built here.
        theme.is_read = 1;
        return theme;
    }
}
