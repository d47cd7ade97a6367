/*
 * Parses a registration check reply. After the base envelope, unless ret_code is "-1", the result
 * text supplies an id and have_user, which is kept as a string.
 */
package com.example.administrator.kfire.diantaolu.net.httpRes;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterValidateRes extends BaseRes {
    public int id;
    public String have_user;// 用户是否存在

    public void getResult(String content) throws Exception {
        try {
            fromBaseJson(content);//转基础公共字段json串
            // Skipped on "-1", leaving id at 0 and have_user null on a new instance.
            if (!ret_code.equals("-1")) {
                fromJson(result);
            }
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
    }

    public void fromJson(String content) throws Exception {
        try {
            JSONTokener jsonParser = new JSONTokener(content);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            // Both keys are optional and read independently, so either may be set without the
            // other.
            if (jsonObject.has("id")) {

                id = jsonObject.getInt("id");
            }
            if (jsonObject.has("have_user")) {

                have_user = jsonObject.getString("have_user");
            }

        } catch (JSONException ex) {
            throw new Exception(ex.toString());
        }

    }

}
