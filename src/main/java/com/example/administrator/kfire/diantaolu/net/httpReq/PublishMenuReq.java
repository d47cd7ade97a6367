/*
 * Builds a JSON string from user and menu names and ids, plus fire stages, steps and image
 * strings, the last three taken from a MenuDetail and an image list. Unlike the form-pair request
 * types, toJson serializes everything into one JSON object with three nested arrays.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import com.example.administrator.kfire.diantaolu.bean.MenuDetail;
import com.example.administrator.kfire.diantaolu.bean.MenuFire;
import com.example.administrator.kfire.diantaolu.bean.MenuStep;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishMenuReq {
    private int action_code;
    private int user_id;
    private String user_name;
    public String menu_name;
    /**
     * These lists are the same objects that were passed in, not copies, so changes made to them
     * before toJson runs are included in the output.
     */
    public List<MenuFire> menuFireList;
    public List<MenuStep> menuStepList;
    public List<String> menuImageList;

    /**
     * menuDetail must be non-null because its lists are read here; an image list passed as null is
     * stored as is, and toJson would then throw a NullPointerException.
     */
    public PublishMenuReq(int action_code, int user_id, String user_name, String menu_name, MenuDetail menuDetail, List<String> imageList) {
        this.action_code = action_code;
        this.user_id = user_id;
        this.user_name = user_name;
        this.menu_name = menu_name;
        this.menuFireList = menuDetail.menuFireList;
        this.menuStepList = menuDetail.menuStepList;
        this.menuImageList = imageList;

    }

    public String toJson() throws Exception {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action_code", this.action_code);
            jsonObject.put("user_id", this.user_id);
            jsonObject.put("user_name", this.user_name);
            jsonObject.put("menu_name", this.menu_name);

            JSONArray fireJsonArray = new JSONArray();
            JSONArray stepJsonArray = new JSONArray();
            JSONArray imageJsonArray = new JSONArray();

            // Each MenuFire becomes an object with "power" set from fireStrong and "duration" set
            // from time; two stages give a two-element fire_stage array in list order.
            for (int i = 0; i < menuFireList.size(); i++) {
                MenuFire tempMenuFire = menuFireList.get(i);
                JSONObject json = new JSONObject();
                json.put("power", tempMenuFire.fireStrong);
                json.put("duration", tempMenuFire.time);
                fireJsonArray.put(json);
            }
            jsonObject.put("fire_stage", fireJsonArray);

            // Each step object holds only its content under the key "content", and steps keep
            // their list order.
            for (int i = 0; i < menuStepList.size(); i++) {
                MenuStep tempMenuStep = menuStepList.get(i);
                JSONObject json=new JSONObject();
                json.put("content",tempMenuStep.content);
                stepJsonArray.put(json);
            }
            jsonObject.put("step", stepJsonArray);

            // Each image string is wrapped in its own object, so ["a","b"] becomes
            // [{"img":"a"},{"img":"b"}]; an empty list gives an empty array.
            for (int i = 0; i < menuImageList.size(); i++) {
                JSONObject json=new JSONObject();
                json.put("img",menuImageList.get(i));
                imageJsonArray.put(json);
            }
            jsonObject.put("image", imageJsonArray);

            return jsonObject.toString();
        } catch (JSONException e) {
            throw new Exception(e.toString());
        }

    }
}
