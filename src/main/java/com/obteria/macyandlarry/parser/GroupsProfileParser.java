/*
 * Extracts the groups array nested under groups_profile and parses each element into a FriendGroup
 * with GroupInfoParser, returning them together as one Group.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组概要信息解析
 * 
 */
public class GroupsProfileParser extends BaseParser {
	/**
	 * Reassigned only when both groups_profile and its groups key exist; otherwise the last
	 * result, or null on a fresh instance, is returned.
	 */
	private Group<FriendGroup> groups;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseGroupsProfile(jsonObject);
	}

	public Group<FriendGroup> parseGroupsProfile(JSONObject jsonObject) {
		try {
			if (jsonObject.has("groups_profile")) {
				JSONObject object = jsonObject.getJSONObject("groups_profile");
				if (object.has("groups")) {
					JSONArray ja = object.getJSONArray("groups");
					GroupInfoParser Tgroups = new GroupInfoParser();
					groups = new Group<FriendGroup>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject json = ja.getJSONObject(i);
						FriendGroup group = Tgroups.parseGroupInfo(json);
						groups.add(group);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return groups;
	}
}
