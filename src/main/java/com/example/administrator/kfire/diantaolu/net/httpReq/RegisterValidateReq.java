/*
 * Holds one name to be checked, validate_name, together with an action code, and emits them as two
 * name/value pairs. The fields are private and are set only by the constructor.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterValidateReq {
	private int action_code;
	private String validate_name;
	
	
	public RegisterValidateReq(int action_code, String validate_name) {
		super();
		this.action_code = action_code;
		this.validate_name = validate_name;
	}


	/**
	 * The method declares throws Exception, so callers must catch or declare it; the name string
	 * is added as given.
	 */
	public List<NameValuePair> getList() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params
				.add(new BasicNameValuePair("validate_name", this.validate_name));
		return params;
	}

	

}
