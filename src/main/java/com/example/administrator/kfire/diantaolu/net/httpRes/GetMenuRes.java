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
	/**
	 * The menu list is filled only when ret_code is not "-1".
	 */
	public void getResult(String content) throws Exception {
		try {
			fromBaseJson(content);//转基础公共字段json串
			if(!this.ret_code.equals("-1")){
				fromJson(this.result);
			}
		} catch (Exception e) {
			throw new Exception(e.toString());
		}
	}
	
	/**
	 * have_next stays 0 when absent; menus are appended, so a second call on one instance adds the
	 * same entries again.
	 */
	public void fromJson(String content) throws Exception {
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject localJsonObject = (JSONObject) jsonParser.nextValue();
			if (localJsonObject.has("have_next"))
				this.have_next = localJsonObject.getInt("have_next");
			if (localJsonObject.has("menu")) {
				JSONArray localMenuList = localJsonObject.getJSONArray("menu");
				for (int i = 0; i < localMenuList.length(); i++) {
					Menu localMenu = new Menu();
					// Every field is optional; a missing one leaves that Menu field unset, but a
					// non-object element fails the cast.
					JSONObject localMenuObject = (JSONObject) localMenuList.get(i);
					if (localMenuObject.has("id"))
						localMenu.setMenuId(localMenuObject.getInt("id"));
					if (localMenuObject.has("name"))
						localMenu.setName(localMenuObject.getString("name"));
					if (localMenuObject.has("user_name"))
						localMenu.setUserName(localMenuObject.getString("user_name"));
					if (localMenuObject.has("praise_count"))
						localMenu.setPraiseCount(localMenuObject.getInt("praise_count"));
					if (localMenuObject.has("img"))
						localMenu.setMainImage(localMenuObject.getString("img"));
					this.mMenuList.add(localMenu);
				}
			}
		} catch (JSONException ex) {
			throw new Exception(ex.toString());
		}
	}

}
