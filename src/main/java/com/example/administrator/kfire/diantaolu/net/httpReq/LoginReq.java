/*
 * Carries an action code, a user name and a password, and converts them to three name/value pairs
 * in that order.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginReq {
	public int action_code;
	public String user_name;
	public String pwd;

	public LoginReq(int action_code, String user_name, String pwd) {
		super();
		this.action_code = action_code;
		this.user_name = user_name;
		this.pwd = pwd;

	}

	/**
	 * Both strings are added exactly as stored, with no change made in this class; only
	 * action_code is turned into text.
	 */
	public List<NameValuePair> getList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params.add(new BasicNameValuePair("user_name", this.user_name));
		params.add(new BasicNameValuePair("pwd", pwd));

		return params;
	}

}
