/*
 * Fills one FriendGroup from a group JSON object and parses its members array into friends with
 * FriendParser. Scalar fields use optString, so each is set and absent keys become empty strings;
 * teacher_in_charge and yjt_group_id go straight into public fields. Other parsers reuse one
 * instance across array elements, which works because each call allocates a new FriendGroup, held
 * in a field until the next call.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析群信息
 * 
 */
public class GroupInfoParser extends BaseParser {
	private FriendGroup friendGroup;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseGroupInfo(jsonObject);
	}

	public FriendGroup parseGroupInfo(JSONObject jsonObject) {
		try {
			friendGroup = new FriendGroup();
			friendGroup.setGroupId(jsonObject.optString("id"));
			friendGroup.setGroupName(jsonObject.optString("name"));
			friendGroup.setCreatorId(jsonObject.optString("creator_id"));
			friendGroup
					.setMembersCount(jsonObject.optString("members_count"));
			friendGroup.setCreatedAt(jsonObject.optString("created_at"));
			friendGroup.setSave(jsonObject.optString("save"));
			friendGroup.setSetName(jsonObject.optString("set_name"));// 显示的群名字
			friendGroup.setHeaderImageUrl(jsonObject
					.optString("header_image_url"));
			friendGroup.setUserType(jsonObject.optString("group_type"));

			
			
			friendGroup.setSchool_id(jsonObject.optString("school_id"));
			friendGroup.setClass_id(jsonObject.optString("class_id"));
			friendGroup.setGrade_id(jsonObject.optString("grade_id"));
			friendGroup.teacher_in_charge = jsonObject
					.optString("teacher_in_charge");
			friendGroup.yjt_group_id = jsonObject.optString("yjt_group_id");
			// members is optional; without it setFriends is never called and friends keep the
			// FriendGroup default.
			if (jsonObject.has("members")) {
				// If members is present but not an array this throws, and the group is returned
				// without friends.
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
