/*
 * Parses a recipe list page. After the base envelope, unless ret_code is "-1", the result text
 * gives a next-page flag and an array of Menu beans. The list is only appended to, so a reused
 * instance keeps earlier pages.
 */
package com.example.administrator.kfire.diantaolu.net.httpRes;

import com.example.administrator.kfire.diantaolu.bean.Menu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetMenuRes extends BaseRes {

	public int have_next;// 是否有下一项
	public List<Menu> mMenuList = new ArrayList<Menu>();// 菜谱列表
	
	public Object retObject;
	public void getResult(String content) throws Exception {
		try {
			fromBaseJson(content);//转基础公共字段json串
			// Payload parsing is skipped on "-1", leaving have_next at 0 and mMenuList untouched.
			if(!this.ret_code.equals("-1")){
				fromJson(this.result);
			}
		} catch (Exception e) {
			throw new Exception(e.toString());
		}
	}
	
	public void fromJson(String content) throws Exception {
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			if (jsonObject.has("have_next"))
				this.have_next = jsonObject.getInt("have_next");
			if (jsonObject.has("menu")) {
				JSONArray menuList = jsonObject.getJSONArray("menu");
				for (int i = 0; i < menuList.length(); i++) {
					Menu menu = new Menu();
					// Elements must be JSON objects or the cast throws ClassCastException. Each of
					// id, name, user_name, praise_count and img is optional and keeps the Menu
					// default when absent.
					JSONObject menuObject = (JSONObject) menuList.get(i);
					if (menuObject.has("id"))
						menu.setMenuId(menuObject.getInt("id"));
					if (menuObject.has("name"))
						menu.setName(menuObject.getString("name"));
					if (menuObject.has("user_name"))
						menu.setUserName(menuObject.getString("user_name"));
					if (menuObject.has("praise_count"))
						menu.setPraiseCount(menuObject.getInt("praise_count"));
					if (menuObject.has("img"))
						menu.setMainImage(menuObject.getString("img"));
					this.mMenuList.add(menu);
				}
			}
		} catch (JSONException ex) {
			throw new Exception(ex.toString());
		}
	}

}
