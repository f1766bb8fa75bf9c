/*
 * Reads public account messages from public_no_messages into a Group of SnSendmessagelog and
 * records the sync stamp on the Group. Only elements with a content key are kept; content is
 * itself a JSON array encoded as a string, and the schoolId of its first element is copied onto
 * the log.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicMessageParser extends BaseParser {

	private Group<SnSendmessagelog> publicMessages = null;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {

		return parsePublicMessages(jsonObject);
	}

	public Group<SnSendmessagelog> parsePublicMessages(JSONObject jsonObject) {
		// Allocated before the try, so the method never returns null, only an empty or partial
		// Group.
		publicMessages = new Group<SnSendmessagelog>();
		try {
			if (jsonObject.has("public_no_message_sync_at")) {
				String sync_at = jsonObject.optString("public_no_message_sync_at");
				publicMessages.setPublic_message_sync_at(sync_at);
			}
			if (jsonObject.has("public_no_messages")) {
				JSONArray ja = jsonObject.getJSONArray("public_no_messages");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObj = ja.getJSONObject(i);
					if (jsonObj.has("content")) {
						SnSendmessagelog log = new SnSendmessagelog();
						log.setContent(jsonObj.optString("content"));
						log.setCreateTime(StringUtil.getDateFromStr(jsonObj.optString("created_at"), 
								"yyyy-MM-dd HH:mm:ss"));
						// message_id fills both id and messageId; a missing one gives 0.
						log.setId(jsonObj.optInt("message_id"));
						log.setMessageId(jsonObj.optInt("message_id"));
						
						// Content that is not a JSON array throws here, ending the loop and
						// dropping this and every later message.
						JSONArray ja2 = new JSONArray(jsonObj.optString("content"));
						if(ja2.length() > 0){
							JSONObject contentObj = ja2.getJSONObject(0);
							if(contentObj.has("schoolId")){
								log.setSchoolId(contentObj.optString("schoolId"));
							}
						}
						
						log.setSenderId(jsonObj.optString("sender_id"));
					
						publicMessages.add(log);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publicMessages;
	}
}
