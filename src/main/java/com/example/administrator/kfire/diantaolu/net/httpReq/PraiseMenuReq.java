/*
 * Carries an action code, a user id and a menu id, and turns them into three name/value pairs
 * whose values are the decimal text of each int.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PraiseMenuReq {
	public int action_code;
	public int user_id;
	public int menu_id;

	public PraiseMenuReq(int action_code, int user_id, int menu_id) {
		super();
		this.action_code = action_code;
		this.user_id = user_id;
		this.menu_id = menu_id;

	}

	/**
	 * A new list is built on each call in the order action_code, user_id, menu_id; a user_id of 15
	 * gives user_id="15".
	 */
	public List<NameValuePair> getList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params.add(new BasicNameValuePair("user_id", String
				.valueOf(this.user_id)));
		params.add(new BasicNameValuePair("menu_id", String
				.valueOf(this.menu_id)));

		return params;
	}

}
