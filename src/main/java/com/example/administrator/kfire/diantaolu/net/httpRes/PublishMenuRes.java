/*
 * Parses a recipe publish reply. getResult reads the base envelope only. fromJson, when called
 * with the result text, reads the new recipe's menu_id into id.
 */
package com.example.administrator.kfire.diantaolu.net.httpRes;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PublishMenuRes extends BaseRes {

	public int id;
	public void getResult(String content) throws Exception {
		try {
			fromBaseJson(content);//转基础公共字段json串
		} catch (Exception e) {
			throw new Exception(e.toString());
		}
	}

	/**
	 * If menu_id is absent, id keeps its prior value, which is 0 for a new instance.
	 */
	public void fromJson(String content) throws Exception {
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			if (jsonObject.has("menu_id")) {

		    	this.id = jsonObject.getInt("menu_id");
			}

		} catch (JSONException ex) {
			throw new Exception(ex.toString());
		}

	}

}
