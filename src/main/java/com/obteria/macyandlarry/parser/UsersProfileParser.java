/*
 * Parses each element of the users_profile array into a Friend with FriendParser and returns them
 * as one Group.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户概要信息解析
 * 
 */
public class UsersProfileParser extends BaseParser {
	/**
	 * Replaced only when users_profile exists, so otherwise the previous call's Group, or null on
	 * a fresh instance, is returned.
	 */
	private Group<Friend> friends;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseUsersProfile(jsonObject);
	}

	public Group<Friend> parseUsersProfile(JSONObject jsonObject) {
		try {
			if (jsonObject.has("users_profile")) {
				friends = new Group<Friend>();
				FriendParser f = new FriendParser();
				JSONArray json = jsonObject.getJSONArray("users_profile");
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonObj = json.getJSONObject(i);
					// A profile FriendParser cannot read is added as null.
					friends.add(f.parseFriend(jsonObj));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friends;
	}
}
