/*
 * Parses a friend list response into a wrapper Group whose element is the Group of friends read
 * from normal_friends. A private helper can also read the groups array into FriendGroup objects
 * through GroupInfoParser. Each helper allocates its result before reading, so a missing key or a
 * bad element gives an empty or shorter group rather than null.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListParser extends BaseParser {

	
	
	/**
     * 解析群列表的基本信息
     */
    private   Group<FriendGroup> parseFriendGroups(JSONObject jsonObject) {
    	Group<FriendGroup> groups = null;
    	try {
    		groups = new Group<FriendGroup>();
    		GroupInfoParser  parser = new GroupInfoParser();
    		JSONArray array = jsonObject.getJSONArray("groups");
    		for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				FriendGroup friendGroup = parser.parseGroupInfo(obj);
				groups.add(friendGroup);
			}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return groups;
    	
    }
    
    /**
     * 解析朋友列表
     */
    private  Group<Friend> parseNormalFriends(JSONObject jsonObject) {
    	Group<Friend> friends = null;
    	try {
    		friends = new Group<Friend>();
    		FriendParser  parser = new FriendParser();
    		// Throws when normal_friends is absent; the catch then returns the empty group
    		// allocated above.
    		JSONArray array = jsonObject.getJSONArray("normal_friends");
    		for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Friend f = parser.parseFriend(obj);
				friends.add(f);
			}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return friends;
    	
    	
	}

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseFriendList(jsonObject);
	}

	public Group<ApplicationEntity> parseFriendList(JSONObject jsonObject) {
		try {
			// Group must itself be an ApplicationEntity for the friends Group to be added here, so
			// the friends Group becomes an element of all.
			Group<ApplicationEntity> all = new Group<ApplicationEntity>();
			
			Group<Friend> friends = parseNormalFriends(jsonObject);
			all.add(friends);
			
			return all;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
