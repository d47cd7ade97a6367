/*
 * Fills only the common reply fields for a menu detail download reply.
 */
package com.example.administrator.kfire.diantaolu.net.httpRes;

public class DownloadMenuDetailRes extends BaseRes {

	public void getResult(String content) throws Exception {
		try {
			fromBaseJson(content);//转基础公共字段json串
		} catch (Exception e) {
			throw new Exception(e.toString());
		}
	}

}
