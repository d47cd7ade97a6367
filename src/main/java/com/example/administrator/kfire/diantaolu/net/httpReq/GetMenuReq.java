/*
 * Describes a page of menus filtered by an integer type for a user. It packs the action code, user
 * id, type, page number and page size into five name/value pairs via getList.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMenuReq {
	public int action_code;
	public int user_id;
	public int type;
	/**
	 * The paging values are private and have no setters, so only the constructor sets them.
	 */
	private int page_num;
	private int page_size;

	public GetMenuReq(int action_code, int user_id, int type, int page_num,
			int page_size) {
		super();
		this.action_code = action_code;
		this.user_id = user_id;
		this.type = type;
		this.page_num = page_num;
		this.page_size = page_size;

	}

	/**
	 * Pairs are added in a fixed order; with type 3, page 1 and size 20, the list ends with
	 * type="3", page_num="1" and page_size="20".
	 */
	public List<NameValuePair> getList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params.add(new BasicNameValuePair("user_id", String
				.valueOf(this.user_id)));
		params.add(new BasicNameValuePair("type", String
				.valueOf(this.type)));
		params.add(new BasicNameValuePair("page_num", String
				.valueOf(this.page_num)));
		params.add(new BasicNameValuePair("page_size", String
				.valueOf(this.page_size)));

		return params;
	}

}
