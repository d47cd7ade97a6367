/*
 * Parses an app update check. After the base envelope, unless ret_code is "-1", the nested
 * app_update object supplies a version code, a download address and release notes.
 */
package com.example.administrator.kfire.diantaolu.net.httpRes;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateRes extends BaseRes {
    public String version_code;// 版本号
    /**
     * The URL and notes start as "" rather than null, so they are non-null even when the reply
     * omits them. version_code has no such default.
     */
    public String update_url = "";// 更新地址
    public String update_info = "";// 更新说明
    public Object retObject;

    public void getResult(String content) throws Exception {
        try {
            fromBaseJson(content);//转基础公共字段json串
            // On "-1" the update fields keep their initial values.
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
            // With no app_update object nothing changes. Each of its three keys is optional and
            // read separately.
            if (jsonObject.has("app_update")) {
                JSONObject updateObject = jsonObject.getJSONObject("app_update");
                if (updateObject.has("version_code")) {

                    version_code = updateObject.getString("version_code");
                }
                if (updateObject.has("update_url")) {

                    update_url = updateObject.getString("update_url");
                }
                if (updateObject.has("update_info")) {

                    update_info = updateObject.getString("update_info");
                }
            }

        } catch (JSONException ex) {
            throw new Exception(ex.toString());
        }

    }

}
