/*
 * Parses a raw JSON string into an RcodeReqEntity with rcode and rsType; null, empty or unparsable
 * input returns null, and a missing rsType becomes 0.
 */
package com.obteria.macyandlarry.parser;

import android.text.TextUtils;

import com.obteria.macyandlarry.entity.RcodeReqEntity;

import org.json.JSONObject;

public class RcodeParser {

	public RcodeReqEntity parse(String obj) {
		RcodeReqEntity entity = null;
		try {
			if (!TextUtils.isEmpty(obj)) {
				JSONObject jsonObject = new JSONObject(obj);
				entity = new RcodeReqEntity();
				entity.rcode = jsonObject.optString("rcode");
				entity.rsType = jsonObject.optInt("rsType");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
}
