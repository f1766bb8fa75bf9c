/*
 * Partial base for the JSON parsers: subclasses must implement parse for a single object, while
 * parseArray and parseStream here simply return null.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Group;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseParser<T extends ApplicationEntity> implements Parser<T> {

	@Override
	public Group<T> parseArray(JSONArray jsonArray) {
		return null;
	}

	public T parseStream(InputStream stream) {
		return null;
	}

	@Override
	public abstract T parse(JSONObject jsonObject);

}
