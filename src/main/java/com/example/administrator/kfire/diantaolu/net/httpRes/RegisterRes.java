/*
 * Parses a registration reply. After the base envelope, unless ret_code is "-1", the result text
 * is read for the new account's id.
 */
package com.example.administrator.kfire.diantaolu.net.httpRes;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterRes extends BaseRes {

    public int id;

    public Object retObject;

    public void getResult(String content) throws Exception {
        try {
            fromBaseJson(content);//转基础公共字段json串
            // On "-1" the id is not read and stays 0 for a new instance.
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
            // id is optional. A non-numeric value makes getInt throw, which reaches the caller as
            // a plain Exception.
            if (jsonObject.has("id")) {

                id = jsonObject.getInt("id");
            }

        } catch (JSONException ex) {
            throw new Exception(ex.toString());
        }

    }

}
