/*
 * Contract for turning JSON into application entities: parse handles one object, parseArray a
 * whole array.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Parser<T extends ApplicationEntity> {

	Group<T> parseArray(JSONArray jsonArray);

	T parse(JSONObject jsonObject);

}
