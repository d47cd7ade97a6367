/*
 * Gathers an action code and two free-text strings, content and contact, and emits them as three
 * name/value pairs through getList. The fields are public and also reachable through getters and
 * setters, so getList reads whatever was set after construction.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackReq {
	public int action_code;
	public String content;
	public String contact;

	public FeedBackReq(int action_code, String content, String contact) {
		super();
		this.action_code = action_code;
		this.content = content;
		this.contact = contact;
	}

	/**
	 * Only action_code is converted with String.valueOf; the two strings go in as given, so a null
	 * content stays null in its pair rather than becoming text.
	 */
	public List<NameValuePair> getList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params.add(new BasicNameValuePair("content", this.content));
		params.add(new BasicNameValuePair("contact", this.contact));
		return params;
	}

	public int getAction_code() {
		return action_code;
	}

	public void setAction_code(int action_code) {
		this.action_code = action_code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

}
