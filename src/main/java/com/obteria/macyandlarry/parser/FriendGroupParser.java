/*
 * Builds one FriendGroup from a group JSON object, copying each attribute only when its key is
 * present, then parsing the members array into friends through FriendParser. Absent keys leave the
 * FriendGroup's own defaults in place, unlike GroupInfoParser, which writes empty strings for
 * them. A new FriendGroup is created per call and kept in a field until the next call.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupParser extends BaseParser {
	private FriendGroup friendGroup;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseFriendGroup(jsonObject);
	}

	public FriendGroup parseFriendGroup(JSONObject jsonObject) {
		try {
			// Created before any key is read, so a throw midway still returns the fields copied up
			// to that point.
			friendGroup = new FriendGroup();
			if (jsonObject.has("id")) {// 群ID
				friendGroup.setGroupId(jsonObject.getString("id"));
			}
			if (jsonObject.has("school_id")) {// 学校id
				friendGroup.setSchool_id(jsonObject.getString("school_id"));
			}
			if (jsonObject.has("group_type")) {
				friendGroup.setUserType(jsonObject.getString("group_type"));
			}
			if (jsonObject.has("class_id")) {
				friendGroup.setClass_id(jsonObject.getString("class_id"));
			}
			if (jsonObject.has("grade_id")) {// 年级ID
				friendGroup.setGrade_id(jsonObject.getString("grade_id"));
			}
			if (jsonObject.has("name")) {// 群名称
				friendGroup.setGroupName(jsonObject.getString("name"));
			}
			if (jsonObject.has("creator_id")) {
				friendGroup.setCreatorId(jsonObject.getString("creator_id"));
			}
			if (jsonObject.has("members_count")) {
				friendGroup.setMembersCount(jsonObject
						.getString("members_count"));
			}
			if (jsonObject.has("created_at")) {
				friendGroup.setCreatedAt(jsonObject.getString("created_at"));
			}
			if (jsonObject.has("save")) {
				friendGroup.setSave(jsonObject.getString("save"));
			}
			if (jsonObject.has("set_name")) {// 显示的群名称
				friendGroup.setSetName(jsonObject.getString("set_name"));
			}
			if (jsonObject.has("header_image_url")) {
				friendGroup.setHeaderImageUrl(jsonObject
						.getString("header_image_url"));
			}

			// Each member may be a bare profile or one wrapped in a profile object, since
			// parseFriend handles both; a member parseFriend cannot read yields null, which is
			// still passed to add.
			if (jsonObject.has("members")) {
				JSONArray friends = jsonObject.getJSONArray("members");
				Group<Friend> friendGroup_in = new Group<Friend>();
				FriendParser parse = new FriendParser();
				for (int i = 0; i < friends.length(); i++) {
					JSONObject friend = friends.getJSONObject(i);
					Friend f = parse.parseFriend(friend);
					friendGroup_in.add(f);
				}
				friendGroup.setFriends(friendGroup_in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friendGroup;
	}
}
