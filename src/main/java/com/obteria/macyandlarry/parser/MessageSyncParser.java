/*
 * Parses a sync response into a Group of message Groups, one for the p2p list and one for the
 * group list, each tagged with its sync stamp through setType. A list is added only when its array
 * key exists, so position in the result does not identify the kind. The outer Group is a field
 * created once, so every call on the same instance adds to it.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSyncParser extends BaseParser {

	private Group<Group<Message>> messageGroups = new Group<Group<Message>>();

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {

		return parseMessageSync(jsonObject);
	}

	public Group<Group<Message>> parseMessageSync(JSONObject jsonObject) {
		try {
			Group<Message> p2pMessages = new Group<Message>();
			if (jsonObject.has("p2p_message_sync_at")) {
				p2pMessages.setType(jsonObject.getString("p2p_message_sync_at"));
			}
			if (jsonObject.has("p2p_messages")) {
				JSONArray ja = jsonObject.getJSONArray("p2p_messages");
				MessageParser Tmessage = new MessageParser();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject json = ja.getJSONObject(i);
					Message message = Tmessage.parseMessage(json);
					p2pMessages.add(message);
				}
				// Example: a response with only group_messages yields one inner Group, at index 0.
				messageGroups.add(p2pMessages);
			}

			Group<Message> groupMessages = new Group<Message>();
			if (jsonObject.has("group_message_sync_at")) {
				groupMessages.setType(jsonObject.getString("group_message_sync_at"));
			}
			if (jsonObject.has("group_messages")) {
				JSONArray ja = jsonObject.getJSONArray("group_messages");
				MessageParser Tmessage = new MessageParser();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject json = ja.getJSONObject(i);
					Message message = Tmessage.parseMessage(json);
					groupMessages.add(message);
				}
				messageGroups.add(groupMessages);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageGroups;
	}
}
