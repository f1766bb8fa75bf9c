/*
 * Collects friend profiles from a response's friends or data array into a Group, parsing each
 * element with FriendParser. The result lives in a field, so with neither key present the call
 * returns the previous result, or null on a fresh instance.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsParser extends BaseParser {
	private Group<Friend> friends;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseFriends(jsonObject);
	}

	public Group<Friend> parseFriends(JSONObject jsonObject) {
		try {
			if (jsonObject.has("friends")) {
				friends = new Group<Friend>();
				FriendParser f = new FriendParser();
				JSONArray json = jsonObject.getJSONArray("friends");
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonObj = json.getJSONObject(i);
					// An element parseFriend cannot read contributes null rather than stopping the
					// loop.
					friends.add(f.parseFriend(jsonObj));
				}
			}
			// "data" 列表存在时覆盖前面的结果
			if (jsonObject.has("data")) {
				friends = new Group<Friend>();
				FriendParser f = new FriendParser();
				JSONArray json = jsonObject.getJSONArray("data");
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonObj = json.getJSONObject(i);
					friends.add(f.parseFriend(jsonObj));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friends;
	}

}
