/*
 * Converts one message JSON object into a Message, copying sender, receiver, group, type, text,
 * picture, audio and timestamp fields when their keys exist. Numeric type values arrive as strings
 * and go through StringUtil.parseInt. Keys are read in order inside one try, so a failure stops at
 * that key and the Message keeps only the earlier fields.
 */
package com.obteria.macyandlarry.parser;

import android.text.TextUtils;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;

import org.json.JSONObject;

public class MessageParser extends BaseParser {

	private Message message = null;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseMessage(jsonObject);
	}
	

	public Message parseMessage(JSONObject jsonObject) {
		try {
			message = new Message();
			if (jsonObject.has("sender_id")) {
				message.sender_id = jsonObject.getString("sender_id");
			}
			if (jsonObject.has("sender_type")) {
				message.setSend_state(StringUtil.parseInt(jsonObject.getString("sender_type")));
			}
			if (jsonObject.has("receiver_id")) {
				message.receiver_id = jsonObject.getString("receiver_id");
			}
			if (jsonObject.has("receiver_type")) {
				message.receiver_type = StringUtil.parseInt(jsonObject.getString("receiver_type"));
			}

			// Must follow the receiver_type read, because a group_id overrides whatever
			// receiver_type was parsed.
			if (jsonObject.has("group_id")) {
				message.group_id = jsonObject.getString("group_id");
				// 群消息的接收者类型
				message.receiver_type = 1;
			}
			if (jsonObject.has("message_id")) {
				message.message_id = jsonObject.getString("message_id");
			}
			if (jsonObject.has("message_type")) {
				message.message_type = StringUtil.parseInt(jsonObject.getString("message_type"));
			}
			if (jsonObject.has("text")) {
				message.content = jsonObject.getString("text");
			}
			if (jsonObject.has("picture")) {
				// picture holds a JSON object encoded as a string, so it is parsed a second time;
				// an empty string is skipped, and text that is not valid JSON throws and leaves
				// audio and created_at unread.
				String path = jsonObject.getString("picture");
				if (!TextUtils.isEmpty(path)) {
					JSONObject picture = new JSONObject(path);
					if (picture.has("thumb_image_url")) {
						message.thumb_image_url = picture.getString("thumb_image_url");
					}
					if (picture.has("source_image_url")) {
						message.source_image_url = picture.getString("source_image_url");
					}
				}
			}
			if (jsonObject.has("audio")) {
				message.audio_path = jsonObject.getString("audio");
			}
			if (jsonObject.has("created_at")) {
				message.created_at = jsonObject.getString("created_at");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
}
