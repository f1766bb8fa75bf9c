/*
 * Reads one user's profile into a Friend, accepting the profile fields either directly or wrapped
 * in a profile object. Every field uses optString, so absent keys become empty strings and only a
 * failure while reading returns null.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Friend;

import org.json.JSONObject;

public class FriendParser extends BaseParser {

	/**
	 * Does the field copying for both input shapes that parseFriend accepts.
	 */
	private Friend parseProfile(JSONObject jsonObject) {

		try {
			Friend friend = new Friend();
			friend.setSchool_id(jsonObject.optString("school_id"));
			friend.setType(jsonObject.optString("user_type"));
			friend.setUserId(jsonObject.optString("id"));
			friend.setGender(jsonObject.optString("sex"));
			friend.setRealName(jsonObject.optString("real_name"));
			friend.setRegisterName(jsonObject.optString("name"));
			friend.setHeader_image_url(jsonObject
					.optString("header_image_url"));
			friend.setMobile(jsonObject.optString("mobile"));

			friend.setSign(jsonObject.optString("sign"));
			friend.setChildren_account(jsonObject.optString("children_account"));
			return friend;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseFriend(jsonObject);
	}

	public Friend parseFriend(JSONObject jsonObject) {
		try {
			// Example: {"profile":{"id":"7"}} and {"id":"7"} both yield a Friend whose userId is
			// 7.
			if (jsonObject.has("profile")) {
				jsonObject = jsonObject.getJSONObject("profile");
				return parseProfile(jsonObject);
			} else {
				return parseProfile(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
