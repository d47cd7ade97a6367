/*
 * Wraps one log string with an action code and exposes them as two name/value pairs; only the
 * action code has a getter and setter.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogReq {
	private int action_code;
	private String log;
	public LogReq(int action_code, String log) {
		super();
		this.action_code = action_code;
		this.log = log;
	}

	/**
	 * The log text is added unchanged, so an empty or null log string is passed on as it is; the
	 * list is rebuilt on each call.
	 */
	public List<NameValuePair> getList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params.add(new BasicNameValuePair("log", this.log));
		return params;
	}
	public int getAction_code() {
		return action_code;
	}

	public void setAction_code(int action_code) {
		this.action_code = action_code;
	}

}
