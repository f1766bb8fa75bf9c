/*
 * Maps a device token reply onto CodeMessage by reusing its fields: device_token goes into message
 * and app_identifier into code.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.CodeMessage;

import org.json.JSONObject;

public class DeviceTokenParser extends BaseParser {
	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseDeviceToken(jsonObject);
	}
	public CodeMessage parseDeviceToken(JSONObject jsonObject) {
		try {
			CodeMessage codeMessage = new CodeMessage();
			if(jsonObject.has("device_token")){
				codeMessage.setMessage(jsonObject.getString("device_token"));
			}
			if(jsonObject.has("app_identifier")){
				codeMessage.setCode(jsonObject.getString("app_identifier"));
			}
			return codeMessage;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when reading the JSON throws, so the caller gets null instead of a partly
		// filled object.
		return null;
	}
	
}
