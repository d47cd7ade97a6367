/*
 * Holds an action code, a user id, the current password and the new password, all private, and
 * turns them into four name/value pairs. Every field has a getter and a setter, and getList reads
 * whatever the setters last stored.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPwdReq {
	private int action_code;
	private int user_id;
	private String old_pwd;
	private String pwd;
	public ModifyPwdReq(int action_code, int user_id, String old_pwd,
			String pwd) {
		super();
		this.action_code = action_code;
		this.user_id = user_id;
		this.old_pwd = old_pwd;
		this.pwd = pwd;
	}
	/**
	 * Order is action_code, user_id, old_pwd, pwd; both password strings go in unchanged, and
	 * user_id is written as decimal text.
	 */
	public List<NameValuePair> getList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params.add(new BasicNameValuePair("user_id", String
				.valueOf(this.user_id)));
		params.add(new BasicNameValuePair("old_pwd", this.old_pwd));
		params.add(new BasicNameValuePair("pwd", this.pwd));
		return params;
	}
	/**
	 * The accessors below are plain get/set pairs with no checks; setting a value after
	 * construction changes the next getList result.
	 */
	public int getAction_code() {
		return action_code;
	}
	public void setAction_code(int action_code) {
		this.action_code = action_code;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getOld_pwd() {
		return old_pwd;
	}
	public void setOld_pwd(String old_pwd) {
		this.old_pwd = old_pwd;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	
}
