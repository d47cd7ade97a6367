/*
 * Pairs a user id with a machine_id string and an action code, and emits them as three name/value
 * pairs; the values are set only by the constructor.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendSerialIdReq {
	private int action_code;
	private int user_id;
	private String machine_id;
	
	public SendSerialIdReq(int action_code, int user_id, String machine_id) {
		super();
		this.action_code = action_code;
		this.user_id = user_id;
		this.machine_id = machine_id;
	}

	/**
	 * machine_id is a string and is added unchanged, while user_id goes through String.valueOf, so
	 * 12 becomes "12".
	 */
	public List<NameValuePair> getList() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action_code", String
                .valueOf(this.action_code)));
        params.add(new BasicNameValuePair("user_id", String
                .valueOf(this.user_id)));
        params
                .add(new BasicNameValuePair("machine_id", this.machine_id));
        return params;
    }

}
