/*
 * Holds only an action code and sends it as a single name/value pair.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateReq {
	public int action_code;

	public UpdateReq(int action_code) {
		super();
		this.action_code = action_code;
	}

	/**
	 * Returns a one-element list; an action code of 3 gives action_code="3", read from the field
	 * at call time so that setAction_code changes take effect.
	 */
	public List<NameValuePair> getList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		return params;
	}

	public int getAction_code() {
		return action_code;
	}

	public void setAction_code(int action_code) {
		this.action_code = action_code;
	}

}
