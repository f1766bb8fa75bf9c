/*
 * Builds a Friend from a JSON user record, read either from the root object or from its nested
 * "profile" object when one exists. parse hands off to parseFriend, which picks the object and
 * calls readFriend. readFriend creates a new Friend, stores it in the friend field and returns it,
 * so each call overwrites that field.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Friend;

import org.json.JSONObject;

public class FriendParser2 extends BaseParser {
	private Friend friend;
	
	private Friend readFriend(JSONObject r)
	{
		try {
		    friend = new Friend();
			friend.setUserId(r.optString("id"));
			friend.setSchool_id(r.optString("school_id"));
			friend.setRegisterName(r.optString("name"));
			friend.setRealName(r.optString("real_name"));
			friend.setGender(r.optString("sex"));
			friend.setType(r.optString("user_type"));
			friend.setMobile(r.optString("mobile"));
			friend.setSign(r.optString("sign"));
			friend.setHeader_image_url(r.optString("header_image_url"));
			// children_account is copied only when the key exists. Every other field falls back to
			// optString's empty string when its key is missing.
			if(r.has("children_account")){
			    friend.setStudent_number(r.optString("children_account"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return friend;
	}
	
	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseFriend(jsonObject);
	}
	public Friend parseFriend(JSONObject root){
		try{
			// A null root throws here and makes parseFriend return null. Without a profile key,
			// the root itself is read as the record.
			if (root.has("profile"))
			{
				root = root.getJSONObject("profile");
			}
			return readFriend(root);
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
