/*
 * Turns the groups array of a response into a Group of FriendGroup objects, passing each element
 * to GroupInfoParser; the list is stored in a field and returned.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupListParser extends BaseParser {
	private Group<FriendGroup> groups;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		
		return parseGroups(jsonObject);
	}

	public Group<FriendGroup> parseGroups(JSONObject jsonObject) {
		try {
			if(jsonObject.has("groups")){
				JSONArray ja = jsonObject.getJSONArray("groups");
				// One helper serves every element because parseGroupInfo allocates a new
				// FriendGroup on each call.
				GroupInfoParser Tgroups = new GroupInfoParser();
				groups = new Group<FriendGroup>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject json = ja.getJSONObject(i);
					FriendGroup group = Tgroups.parseGroupInfo(json);
					groups.add(group);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groups;
	}
}
