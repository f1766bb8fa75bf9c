/*
 * Builds a User from the "profile" object nested in a JSON response, copying each known key
 * through its setter. parse delegates to parseUser, which stores the new User in the user field
 * and returns that field. Absent keys are skipped rather than defaulted, except yjt_response.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.User;

import org.json.JSONObject;

public class UserParser extends BaseParser {

    /**
     * Holds the last User built. It is replaced only when a response contains profile, so it
     * carries state from one call to the next.
     */
    private User user;

    @Override
    public ApplicationEntity parse(JSONObject jsonObject) {
        return parseUser(jsonObject);
    }

    public User parseUser(JSONObject root) {
        // When root has no profile key, nothing is built and the method returns whatever an
        // earlier call stored, or null on a fresh parser.
        try {
            if (root.has("profile")) {
                user = new User();
                // The User is created before this cast. A profile that is not a JSON object
                // therefore yields an empty User rather than null. A failure on a later key
                // returns the fields copied up to that point.
                JSONObject jsonObj = (JSONObject) root.get("profile");
                if (jsonObj.has("id")) {
                    user.setUserId(jsonObj.getString("id"));
                }
                if (jsonObj.has("school_id")) {
                    user.setSchool_id(jsonObj.getString("school_id"));
                }
                if (jsonObj.has("relation_account")) {
                    user.setRelation_account(jsonObj.getString("relation_account"));
                }
                if (jsonObj.has("user_type")) {
                    user.setType(jsonObj.getString("user_type"));
                }
                if (jsonObj.has("name")) {
                    user.setRegisterName(jsonObj.getString("name"));
                }
                if (jsonObj.has("real_name")) {
                    user.setRealName(jsonObj.getString("real_name"));
                }
                if (jsonObj.has("nick_name")) {
                    user.setNickName(jsonObj.getString("nick_name"));
                }
                if (jsonObj.has("sex")) {
                    user.setGender(jsonObj.getString("sex"));
                }
                if (jsonObj.has("header_image_url")) {
                    user.setHeader_image_url(jsonObj.getString("header_image_url"));
                }
                if (jsonObj.has("mobile")) {
                    user.setMobile(jsonObj.getString("mobile"));
                }
                if (jsonObj.has("sign")) {
                    user.setSign(jsonObj.getString("sign"));
                }
                if (jsonObj.has("verify_when_follow")) {
                    user.setVerifyState(jsonObj.getString("verify_when_follow"));
                }
                if (jsonObj.has("permission_level")) {
                    user.setPermissionLevel(jsonObj.getString("permission_level"));
                }
                if (jsonObj.has("flag_of_updating")) {
                    user.setFlag_of_updating(jsonObj.getString("flag_of_updating"));
                }
                if (jsonObj.has("area_id")) {
                    user.setArea_id(jsonObj.getString("area_id"));
                }
                if (jsonObj.has("subject")) {
                    user.setSubject(jsonObj.getString("subject"));
                }
                // optString does not throw, so every parsed user gets yjt_response set, as an
                // empty string when the key is absent.
                user.setYjt_response(jsonObj.optString("yjt_response"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

}
