/*
 * Carries an action code, a user id and a menu id, and turns them into three name/value pairs with
 * decimal-string values. The fields are public and may be changed before getList is called.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadMenuDetailReq {
	public int action_code;
	public int user_id;
	public int menu_id;

	public DownloadMenuDetailReq(int action_code, int user_id, int menu_id) {
		super();
		this.action_code = action_code;
		this.user_id = user_id;
		this.menu_id = menu_id;

	}

	/**
	 * The pair order is fixed as action_code, user_id, menu_id, and values are read at call time,
	 * so a user_id of 7 set just before the call yields user_id="7".
	 */
	public List<NameValuePair> getList() {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params.add(new BasicNameValuePair("user_id", String
				.valueOf(this.user_id)));
		params.add(new BasicNameValuePair("menu_id", String
				.valueOf(this.menu_id)));

		return params;
	}

}
