/*
 * Parses a comment page reply in two stages. The base envelope is read first, then, unless
 * ret_code is "-1", the result text is parsed into a next-page flag and a list of Comment beans.
 */
package com.example.administrator.kfire.diantaolu.net.httpRes;

import com.example.administrator.kfire.diantaolu.bean.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetCommentRes extends BaseRes {

	public int have_next;// 是否有下一项
	/**
	 * Never cleared, so calling getResult twice on one instance appends the second page after the
	 * first.
	 */
	public List<Comment> mCommentList = new ArrayList<Comment>();// 评论列表
	
	public Object retObject;
	public void getResult(String content) throws Exception {
		try {
			fromBaseJson(content);//转基础公共字段json串
			// ret_code "-1" skips payload parsing, leaving have_next at 0 and the list empty.
			if(!this.ret_code.equals("-1")){
				fromJson(this.result);
			}
		} catch (Exception e) {
			throw new Exception(e.toString());
		}
	}
	
	public void fromJson(String content) throws Exception {
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			// Each key is optional: an absent key leaves the field at its previous value, so a
			// reply without "comment" adds nothing.
			if (jsonObject.has("have_next"))
				this.have_next = jsonObject.getInt("have_next");
			if (jsonObject.has("comment")) {
				JSONArray commentList = jsonObject.getJSONArray("comment");
				for (int i = 0; i < commentList.length(); i++) {
					Comment comment = new Comment();
					// Each array element must be an object, or the cast throws ClassCastException.
					// Any of id, user_name, content and tm that is missing stays at the Comment
					// default.
					JSONObject commentObject = (JSONObject) commentList.get(i);
					if (commentObject.has("id"))
						comment.setId(commentObject.getInt("id"));
					if (commentObject.has("user_name"))
						comment.setUse_name(commentObject.getString("user_name"));
					if (commentObject.has("content"))
						comment.setCommentContent(commentObject.getString("content"));
					if (commentObject.has("tm"))
						comment.setTm(commentObject.getString("tm"));
					this.mCommentList.add(comment);
				}
			}
		} catch (JSONException ex) {
			throw new Exception(ex.toString());
		}
	}

}
