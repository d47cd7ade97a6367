/*
 * Bundles an action code, a user id and an img string into three name/value pairs, with the two
 * ints written as decimal text.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyHeadReq {
	public int action_code;
	public int user_id;
	public String img;

	public ModifyHeadReq(int action_code, int user_id, String img) {
		super();
		this.action_code = action_code;
		this.user_id = user_id;
		this.img = img;

	}

	/**
	 * The method declares throws Exception even though nothing in its body throws a checked
	 * exception, so callers must still catch or declare it.
	 */
	public List<NameValuePair> getList() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params.add(new BasicNameValuePair("user_id", String
				.valueOf(this.user_id)));
		params.add(new BasicNameValuePair("img", this.img));

		return params;
	}

}
