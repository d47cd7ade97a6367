/*
 * Carries the values for a comment: action code, user id, user name, menu id and comment text go
 * out as five name/value pairs. All fields are private and fixed at construction.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendCommentReq {
	private int action_code;
	private int user_id;
	private String user_name;
	private int menu_id;
	private String content;
	
	
	public SendCommentReq(int action_code, int user_id, String user_name,
			int menu_id, String content) {
		super();
		this.action_code = action_code;
		this.user_id = user_id;
		this.user_name = user_name;
		this.menu_id = menu_id;
		this.content = content;
	}


	/**
	 * Ints are turned into decimal text and strings are kept as given, in the order action_code,
	 * user_id, user_name, menu_id, content; user 5 on menu 9 yields user_id="5" and menu_id="9".
	 */
	public List<NameValuePair> getList() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params.add(new BasicNameValuePair("user_id", String
				.valueOf(this.user_id)));
		params
				.add(new BasicNameValuePair("user_name", this.user_name));
		params.add(new BasicNameValuePair("menu_id", String
				.valueOf(this.menu_id)));
		params.add(new BasicNameValuePair("content", this.content));
		
		return params;
	}

	

}
