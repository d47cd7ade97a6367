/*
 * Parses a login reply. After the base envelope, unless ret_code is "-1", the nested app_user
 * object is copied field by field into a UserInfo created with the instance.
 */
package com.example.administrator.kfire.diantaolu.net.httpRes;

import com.example.administrator.kfire.diantaolu.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginRes extends BaseRes {


	/**
	 * Created eagerly, so callers get a non-null object even when the reply carries no user data.
	 */
	public UserInfo app_user = new UserInfo();// 我的信息
	
	public Object retObject;
	public void getResult(String content) throws Exception {
		try {
			fromBaseJson(content);//转基础公共字段json串
			// A "-1" code leaves app_user with its default field values.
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
			// Without app_user nothing is set. Inside it, id, user_name, machine_id and img are
			// each optional.
			if (jsonObject.has("app_user")) {
				
		    	JSONObject appUserObject = jsonObject.getJSONObject("app_user");
		    	
		    	if (appUserObject.has("id"))
		    		this.app_user.setId(appUserObject.getInt("id"));
		    	if (appUserObject.has("user_name"))
		    		this.app_user.setUser_name(appUserObject.getString("user_name"));
		    	if (appUserObject.has("machine_id"))
		    		this.app_user.setMachine_id(appUserObject.getString("machine_id"));
		    	if (appUserObject.has("img"))
		    		this.app_user.setImg(appUserObject.getString("img"));
			}

		} catch (JSONException ex) {
			throw new Exception(ex.toString());
		}

	}


}
