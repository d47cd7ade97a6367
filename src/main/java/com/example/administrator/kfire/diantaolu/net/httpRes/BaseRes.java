/*
 * Parses the common JSON envelope of a server reply into ret_code, message, action_code and
 * result, which every reply class here inherits. result is kept as text so a subclass can parse it
 * again with its own fromJson.
 */
package com.example.administrator.kfire.diantaolu.net.httpRes;

import android.util.Base64;

import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseRes {
    private static final String TAG = "BaseRes";
    public String ret_code;// 响应码
    public String message;// 提示信息
    public int action_code;// 动作代码
    public String result;// 所有客户端的数据

    /**
     * All four keys are required. A missing key or unparsable text throws JSONException, which is
     * rethrown as a plain Exception carrying its text.
     */
    public void fromBaseJson(String content) throws Exception {
        try {
            ReleaseManager.printLog(TAG, "==========youshi收content：" + content);
            JSONTokener jsonParser = new JSONTokener(content);
            // If the text is a JSON value but not an object, this cast throws ClassCastException,
            // which is not caught here and propagates unchanged.
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            this.ret_code = jsonObject.getString("ret_code");
            this.message = jsonObject.getString("message");
            this.action_code = jsonObject.getInt("action_code");
            this.result = jsonObject.getString("result");
            ReleaseManager.printLog(TAG, "==========youshi收result：action_code" + action_code + ":" + result);
        } catch (JSONException ex) {
            throw new Exception(ex.toString());
        }
    }

    public String DecodeBase64(String pString)/* Base64解码 */
    {
        return new String(Base64.decode(pString, Base64.DEFAULT));
    }

    public String UrlDecode(String pString)/* URL解码Decode */
    {
        // Stays empty when decoding throws, so malformed input yields "" instead of an exception.
        String result = "";
        try {
            result = URLDecoder.decode(pString, "UTF-8");
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return result;
    }

}
