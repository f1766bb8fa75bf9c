/*
 * Parses a message sync response into one Group of Message by choosing between the point-to-point
 * and group lists: the p2p list wins whenever it holds at least one message, and the group list is
 * read only otherwise. Each list's sync stamp is stored on its Group, and each message is parsed
 * by MessageParser.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListParser extends BaseParser {
	private Group<Message> p2pMessages = null;
	private Group<Message> groupMessages = null;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {

		return parseMessages(jsonObject);
	}

	public Group<Message> parseMessages(JSONObject jsonObject) {
		try {
			p2pMessages = new Group<Message>();
			if (jsonObject.has("p2p_message_sync_at")) {
				p2pMessages.setF_sync(jsonObject.getString("p2p_message_sync_at"));
			}
			if (jsonObject.has("p2p_messages")) {
				JSONArray ja = jsonObject.getJSONArray("p2p_messages");
				MessageParser Tmessage = new MessageParser();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject json = ja.getJSONObject(i);
					Message message = Tmessage.parseMessage(json);
					p2pMessages.add(message);
				}
				// Example: two p2p messages and three group messages return the two p2p ones; an
				// empty or absent p2p array falls through to the group list.
				if (p2pMessages.size() > 0) {
					return p2pMessages;
				}
			}
			groupMessages = new Group<Message>();
			if (jsonObject.has("group_message_sync_at")) {
				groupMessages.setG_sync(jsonObject.getString("group_message_sync_at"));
			}
			if (jsonObject.has("group_messages")) {
				JSONArray ja = jsonObject.getJSONArray("group_messages");
				MessageParser Tmessage = new MessageParser();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject json = ja.getJSONObject(i);
					Message message = Tmessage.parseMessage(json);
					groupMessages.add(message);
				}
				if (groupMessages.size() > 0) {
					return groupMessages;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after an exception, when groupMessages may still be null or hold the
		// previous call's value.
		return groupMessages;
	}
}
