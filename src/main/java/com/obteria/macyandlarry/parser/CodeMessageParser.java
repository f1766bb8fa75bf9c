/*
 * Reads the code and message strings from a response's nested status object into a CodeMessage,
 * which parse returns through the common Parser entry point.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.CodeMessage;

import org.json.JSONObject;

/**
 * 用于解析返回码和消息
 * 
 */
public class CodeMessageParser extends BaseParser {
	/**
	 * Kept between calls: when the input lacks status, the value from the previous call, or null
	 * on a fresh instance, is returned.
	 */
	private CodeMessage codeMessage;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseCodeMessage(jsonObject);
	}

	public CodeMessage parseCodeMessage(JSONObject jsonObject) {
		try {
		    if (jsonObject.has("status")) {
		    	codeMessage = new CodeMessage();
		    	JSONObject status = jsonObject.getJSONObject("status");
	            if (status.has("code")) {
	            	codeMessage.setCode(status.getString("code"));
	            }
	            if (status.has("message")) {
	            	codeMessage.setMessage(status.getString("message"));
	            }
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return codeMessage;
		
	}
}
