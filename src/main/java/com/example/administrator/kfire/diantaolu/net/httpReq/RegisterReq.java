/*
 * Carries an action code, a user name and a password, all private and fixed at construction, and
 * flattens them into three name/value pairs.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterReq {
	private int action_code;
	private String user_name;
	private String pwd;
	
	
	public RegisterReq(int action_code, String user_name,
			String pwd) {
		super();
		this.action_code = action_code;
		this.user_name = user_name;
		this.pwd = pwd;
	}


	/**
	 * The strings are added unchanged; the throws Exception clause makes callers handle a checked
	 * exception even though this body raises none.
	 */
	public List<NameValuePair> getList() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params
				.add(new BasicNameValuePair("user_name", this.user_name));
		params.add(new BasicNameValuePair("pwd", this.pwd));
		return params;
	}

	

}
