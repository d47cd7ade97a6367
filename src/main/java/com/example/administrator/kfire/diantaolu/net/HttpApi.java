/*
 * Wraps each server action as a method that builds a request object, posts it through one shared
 * AppHttpClient and parses the reply into a matching result object. Every action URL is http_url
 * plus an action name. Most methods follow one shape: create an AppHttpResponse, post
 * req.getList(), call getResult on the reply string, then copy ret_code into retCode and the
 * parsed object into retObject. Any exception from building, posting or parsing makes the method
 * return null, so callers must check for null before reading retCode.
 */
package com.example.administrator.kfire.diantaolu.net;

import com.example.administrator.kfire.diantaolu.bean.MenuDetail;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.net.httpReq.CancelCollectMenuReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.DownloadMenuDetailReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.FeedBackReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.GetCommentReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.GetMenuDetailReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.GetMenuReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.LogReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.LoginReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.ModifyHeadReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.ModifyPwdReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.PraiseMenuReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.PublishMenuReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.RegisterReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.RegisterValidateReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.SendCommentReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.SendSerialIdReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.ShareReq;
import com.example.administrator.kfire.diantaolu.net.httpReq.UpdateReq;
import com.example.administrator.kfire.diantaolu.net.httpRes.CancelCollectMenuRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.DownloadMenuDetailRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.FeedBackRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.GetCommentRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.GetMenuDetailRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.GetMenuRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.LogRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.LoginRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.ModifyHeadRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.ModifyPwdRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.PraiseMenuRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.PublishMenuRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.RegisterRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.RegisterValidateRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.SendCommentRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.SendSerialRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.ShareRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.UpdateRes;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.io.File;
import java.util.List;

public class HttpApi {

	public String base_url = System.getProperty("diantaolu.server", "http://app.example");
	/**
	 * Read from the diantaolu.server system property, falling back to the built-in default when
	 * the property is unset; UploadImage builds its own upload path from this value.
	 */
	public String yuming_url = System.getProperty("diantaolu.server", "http://app.example");
	/**
	 * Computed once during field initialisation from yuming_url, so assigning yuming_url later
	 * does not change the action URLs; for example, http_url + "Login" gives the host followed by
	 * /index.php?g=Home&m=AppDefault&a=Login.
	 */
	public String http_url =yuming_url+"/index.php?g=Home&m=AppDefault&a=";
	/**
	 * The single client every call goes through; it is created in the constructor, so all methods
	 * of one instance share it.
	 */
	public AppHttpClient mMyHttpClient;

	/**
	 * Only creates the client; the URL fields are already set by their initialisers, which run
	 * before this body.
	 */
	public HttpApi() {
		mMyHttpClient = new AppHttpClient();
	}

	/**
	 * 注册
	 * 
	 * @param user_name
	 *            手机账号
	 * @param pwd
	 *            密码
	 * @return
	 */
	public AppHttpResponse Register(String user_name, String pwd) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// The request carries Utils.getMd5(pwd), not pwd itself; Login and modifyPwd pass
			// passwords through the same call, so the values they send match what was sent here.
			RegisterReq req = new RegisterReq(101, user_name, Utils.getMd5(pwd));
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "Register", req.getList());

			RegisterRes regist = new RegisterRes();
			// getResult fills ret_code and the other fields of regist from the reply string; if it
			// throws, the catch below turns the whole call into null.
			regist.getResult(result);

			response.retCode = regist.ret_code;
			// The whole parsed object is handed back, so callers can read more than the code by
			// casting retObject to RegisterRes.
			response.retObject = regist;
		} catch (Exception e) {
			// Discards the partly filled response, so null is the only failure signal; a reply
			// that parses still returns a response carrying whatever ret_code the parser set.
			response = null;
		}
		return response;
	}

	/**
	 * 验证手机账号
	 * 
	 * @param validate_name
	 *            手机账号
	 * @return 与Register相同
	 */
	public AppHttpResponse registerValidate(String validate_name) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// Same flow as Register, but the request carries only the account name and no
			// password.
			RegisterValidateReq req = new RegisterValidateReq(119, validate_name);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "RegisterValidate", req.getList());

			RegisterValidateRes regist = new RegisterValidateRes();
			regist.getResult(result);

			response.retCode = regist.ret_code;
			response.retObject = regist;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 登录
	 * 
	 * @param user_name
	 *            手机号
	 * @param pwd
	 *            密码
	 * @return
	 */
	public AppHttpResponse Login(String user_name, String pwd) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// Uses the same Utils.getMd5 step as Register, so the value sent matches the one sent
			// at registration.
			LoginReq req = new LoginReq(102, user_name, Utils.getMd5(pwd));
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "Login", req.getList());

			LoginRes login = new LoginRes();
			login.getResult(result);

			response.retCode = login.ret_code;
			response.retObject = login;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 修改头像
	 * 
	 * @param picUrl
	 *            http返回的photourl
	 * @param userId
	 *            Login请求时，会返回用户id
	 */
	public AppHttpResponse UserModifyHead(int userId, String picUrl) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// The method's own notes give userId as the id returned by Login and picUrl as the
			// photo URL returned by an upload.
			ModifyHeadReq req = new ModifyHeadReq(103, userId, picUrl);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "UserModifyHead", req.getList());

			ModifyHeadRes res = new ModifyHeadRes();
			res.getResult(result);

			response.retCode = res.ret_code;
			// Unlike the other methods, retObject is the picUrl passed in, not the parsed
			// ModifyHeadRes, so callers get back the new head URL and only the retCode from the
			// reply.
			response.retObject = picUrl;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 发布菜谱
	 * 
	 * @param user_id
	 * @param user_name
	 * @param menu_name
	 * @param menuDetail
	 *            zong jie
	 * @param imgList
	 *            tu pian
	 * @return
	 */
	public AppHttpResponse PublishMenuDetail(int user_id, String user_name, String menu_name, MenuDetail menuDetail,
			List<String> imgList) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			PublishMenuReq req = new PublishMenuReq(104, user_id, user_name, menu_name, menuDetail,
					imgList);
			// Unlike the other calls, this posts req.toJson() rather than req.getList(), so the
			// menu detail and image list are sent in the request's JSON form.
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "IssueMenu", req.toJson());

			PublishMenuRes pub = new PublishMenuRes();
			pub.getResult(result);

			response.retCode = pub.ret_code;
			response.retObject = pub;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * Uploads the file at path to the AppPublic upload action, which lies outside http_url, and
	 * returns the reply string unparsed; there is no catch here, so a runtime exception from new
	 * File or httpPostFile reaches the caller instead of becoming null.
	 */
	public String UploadImage(String path){//photourl
		String url = yuming_url + "/index.php?g=Home&m=AppPublic&a=upload";
		String result=mMyHttpClient.httpPostFile(url,new File(path));//发布菜谱上传图片及菜谱图片
		ReleaseManager.printLog("UploadImage",result);
		return result;
	}

	/**
	 * 请求菜谱
	 * 
	 * @param user_id
	 * @param type
	 *            推荐5菜系6选材7功能8烹饪方式9
	 * @param page_num
	 *            页
	 * @param page_size
	 *            页数据量
	 * @return
	 */
	public AppHttpResponse getMenuFromCategory(int user_id, int type, int page_num, int page_size) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// type, page_num and page_size are sent to the server unchecked; zero or negative
			// values are not rejected here.
			GetMenuReq req = new GetMenuReq(106, user_id, type, page_num, page_size);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "GetMenu", req.getList());

			GetMenuRes get = new GetMenuRes();
			get.getResult(result);

			response.retCode = get.ret_code;
			response.retObject = get;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 获取菜谱内容
	 *
	 * @param user_id
	 * @param menu_id
	 * @return
	 */
	public AppHttpResponse getMenuDetail(int user_id, int menu_id) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// Both ids are sent; the parsed GetMenuDetailRes comes back in retObject for the
			// caller to cast.
			GetMenuDetailReq req = new GetMenuDetailReq(107, user_id, menu_id);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "GetMenuDetail", req.getList());

			GetMenuDetailRes get = new GetMenuDetailRes();
			get.getResult(result);

			response.retCode = get.ret_code;
			response.retObject = get;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 菜谱收藏
	 * 
	 * @param user_id
	 * @param menu_id
	 * @return
	 */
	public AppHttpResponse downloadMenuDetail(int user_id, int menu_id) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			DownloadMenuDetailReq req = new DownloadMenuDetailReq(108, user_id, menu_id);
			// Posts to the CollectMenu action; cancelMenuCollect posts the same user_id and
			// menu_id pair to CancelCollectMenu.
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "CollectMenu", req.getList());

			DownloadMenuDetailRes down = new DownloadMenuDetailRes();
			down.getResult(result);

			response.retCode = down.ret_code;
			response.retObject = down;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 取消收藏
	 * 
	 * @param user_id
	 * @param menu_id
	 * @return
	 */
	public AppHttpResponse cancelMenuCollect(int user_id, int menu_id) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			CancelCollectMenuReq req = new CancelCollectMenuReq(109, user_id, menu_id);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "CancelCollectMenu", req.getList());

			CancelCollectMenuRes can = new CancelCollectMenuRes();
			can.getResult(result);

			response.retCode = can.ret_code;
			response.retObject = can;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 菜谱分享
	 * 
	 * @param user_id
	 * @param menu_id
	 * @return
	 */
	public AppHttpResponse shareMenu(int user_id, int menu_id) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			ShareReq req = new ShareReq(110, user_id, menu_id);
			// Same one-post shape as the other menu actions, sent to ShareMenu with the user and
			// menu ids.
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "ShareMenu", req.getList());

			ShareRes share = new ShareRes();
			share.getResult(result);

			response.retCode = share.ret_code;
			response.retObject = share;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 点赞
	 * 
	 * @param user_id
	 * @param menu_id
	 * @return
	 */
	public AppHttpResponse praiseMenu(int user_id, int menu_id) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			PraiseMenuReq req = new PraiseMenuReq(111, user_id, menu_id);
			// Sent to PraiseMenu with the user and menu ids; the reply code says how the server
			// handled it.
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "PraiseMenu", req.getList());

			PraiseMenuRes praise = new PraiseMenuRes();
			praise.getResult(result);

			response.retCode = praise.ret_code;
			response.retObject = praise;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 修改密码
	 * 
	 * @param user_id
	 * @param old_pwd
	 * @param pwd
	 * @return
	 */
	public AppHttpResponse modifyPwd(int user_id, String old_pwd, String pwd) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// Both the old and the new password go through Utils.getMd5, like in Register and
			// Login, so the old value matches what was sent when that password was set.
			ModifyPwdReq req = new ModifyPwdReq(112, user_id, Utils.getMd5(old_pwd), Utils.getMd5(pwd));
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "UpdateUserPwd", req.getList());

			ModifyPwdRes res = new ModifyPwdRes();
			res.getResult(result);

			response.retCode = res.ret_code;
			response.retObject = res;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 发送反馈
	 * 
	 * @param feedback
	 * @param contact
	 *            联系方式
	 * @return
	 */
	public AppHttpResponse sendFeedBack(String feedback, String contact) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// No user id is sent, only the feedback text and the contact string.
			FeedBackReq req = new FeedBackReq(113, feedback, contact);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "Feedback", req.getList());

			FeedBackRes res = new FeedBackRes();
			res.getResult(result);

			response.retCode = res.ret_code;
			response.retObject = res;
		} catch (Exception e) {
			response = null;
		}
		return response;

	}

	/**
	 * 发送日志
	 * 
	 * @param log
	 * @return
	 */
	public AppHttpResponse sendLog(String log) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// The log text is sent as a single field; no size limit is applied before posting.
			LogReq req = new LogReq(114, log);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "UploadLog", req.getList());

			LogRes res = new LogRes();
			res.getResult(result);

			response.retCode = res.ret_code;
			response.retObject = res;
		} catch (Exception e) {
			response = null;
		}
		return response;

	}

	/**
	 * 获取版本更新信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public AppHttpResponse getAppUpdate() throws Exception {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();

			// UpdateReq takes only its numeric code, so this request carries no user data.
			UpdateReq req = new UpdateReq(115);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "GetUpdate", req.getList());

			UpdateRes res = new UpdateRes();
			res.getResult(result);
			response.retCode = res.ret_code;
			response.retObject = res;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 发布留言
	 * 
	 * @param user_id
	 * @param user_name
	 * @param menu_id
	 * @param msg
	 * @return
	 */
	public AppHttpResponse sendComment(int user_id, String user_name, int menu_id, String msg) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// Sends both the user id and the user name along with the menu id and message text.
			SendCommentReq req = new SendCommentReq(116, user_id, user_name,
					menu_id, msg);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "IssueComment", req.getList());

			SendCommentRes res = new SendCommentRes();
			res.getResult(result);

			response.retCode = res.ret_code;
			response.retObject = res;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 获取留言
	 * 
	 * @param menu_id
	 * @param page_num
	 * @param page_size
	 * @return
	 */
	public AppHttpResponse getComment(int menu_id, int page_num, int page_size) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// No user id is sent; comments are fetched by menu_id and paged with page_num and
			// page_size, which are passed on unchecked.
			GetCommentReq req = new GetCommentReq(117, menu_id, page_num,
					page_size);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "GetMenuComment", req.getList());

			GetCommentRes res = new GetCommentRes();
			res.getResult(result);

			response.retCode = res.ret_code;
			response.retObject = res;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	/**
	 * 发送机器序列号
	 * 
	 * @param user_id
	 * @param serial_id
	 * @return
	 */
	public AppHttpResponse sendSerialId(int user_id, String serial_id) {
		AppHttpResponse response = null;
		try {
			response = new AppHttpResponse();
			// Posts to UploadMachineId with the user id and the serial string as given.
			SendSerialIdReq req = new SendSerialIdReq(118, user_id, serial_id);
			String result = mMyHttpClient.httpPostFromNetOne(http_url + "UploadMachineId", req.getList());

			SendSerialRes res = new SendSerialRes();
			res.getResult(result);

			response.retCode = res.ret_code;
			response.retObject = res;
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

}
