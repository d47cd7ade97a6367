/*
 * Describes one page of comments for a menu, holding an action code, a menu id, a page number and
 * a page size, which getList flattens into four name/value pairs.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCommentReq {
	public int action_code;
	public int menu_id;
	/**
	 * The paging fields are private with no setters, so they are fixed once the constructor runs,
	 * unlike the public action_code and menu_id.
	 */
	private int page_num;
	private int page_size;

	public GetCommentReq(int action_code, int menu_id, int page_num,
			int page_size) {
		super();
		this.action_code = action_code;
		this.menu_id = menu_id;
		this.page_num = page_num;
		this.page_size = page_size;

	}

	/**
	 * Order is action_code, menu_id, page_num, page_size; for example, page 2 with size 10 gives
	 * page_num="2" and page_size="10".
	 */
	public List<NameValuePair> getList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", String
				.valueOf(this.action_code)));
		params.add(new BasicNameValuePair("menu_id", String
				.valueOf(this.menu_id)));
		params.add(new BasicNameValuePair("page_num", String
				.valueOf(this.page_num)));
		params.add(new BasicNameValuePair("page_size", String
				.valueOf(this.page_size)));

		return params;
	}

}
