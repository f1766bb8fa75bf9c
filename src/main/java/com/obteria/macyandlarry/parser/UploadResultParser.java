/*
 * Parses an upload response string into an UploadResultEntity. Null or empty input, or text that
 * is not a JSON object, gives null.
 */
package com.obteria.macyandlarry.parser;

import android.text.TextUtils;

import com.obteria.macyandlarry.entity.UploadResultEntity;

import org.json.JSONObject;

public class UploadResultParser{
	public UploadResultEntity parseUploadResult(String json){
		UploadResultEntity result = null;
		try{
    		if (!TextUtils.isEmpty(json)) {
    			JSONObject response = new JSONObject(json);
    			result = new UploadResultEntity();
    			// issuc falls back to 0 when the key is missing or not numeric. filename and msg
    			// fall back to empty strings.
    			result.issuc = response.optInt("issuc");
                result.filename = response.optString("filename");
                result.msg = response.optString("msg");
    		} 
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
