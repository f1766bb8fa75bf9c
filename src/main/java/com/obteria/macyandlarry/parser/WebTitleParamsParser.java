/*
 * Turns a JSON string of title-bar settings for a web page into a WebTitleParamsEntity, including
 * an optional right-hand item read from the nested RightItem object.
 */
package com.obteria.macyandlarry.parser;

import android.text.TextUtils;

import com.obteria.macyandlarry.entity.WebTitleParamsEntity;

import org.json.JSONObject;

public class WebTitleParamsParser {

	private WebTitleParamsEntity params;

	public WebTitleParamsEntity parseWebTitleParams(String json) {
		// Reset on every call, so empty input or unparseable text returns null rather than an
		// earlier result.
		params = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject response = new JSONObject(json);
				params = new WebTitleParamsEntity();
				params.url = response.optString("url");
				params.title = response.optString("title");
				params.isNeedReloadThisPage = response.optString("isNeedReloadThisPage");
				JSONObject RightItem= response.optJSONObject("RightItem");
				// setRightItem is called only when the key holds a JSON object. Otherwise the url,
				// title and reload values are still returned without a right item.
				if (RightItem != null) {
					WebTitleParamsEntity.RightItem rightItem = new WebTitleParamsEntity.RightItem();
					rightItem.ImageUrl = RightItem.optString("ImageUrl");
					rightItem.ItemTitle = RightItem.optString("ItemTitle");
					rightItem.ItemUrl = RightItem.optString("ItemUrl");
					params.setRightItem(rightItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
}
