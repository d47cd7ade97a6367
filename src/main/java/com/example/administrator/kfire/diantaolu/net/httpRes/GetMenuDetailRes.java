/*
 * Parses a recipe detail reply. After the base envelope, unless ret_code is "-1", the result text
 * is split into three independent lists: heat stages, text steps and images. Each list is filled
 * in array order and only appended to, so reusing an instance accumulates entries from earlier
 * replies.
 */
package com.example.administrator.kfire.diantaolu.net.httpRes;

import com.example.administrator.kfire.diantaolu.bean.MenuFire;
import com.example.administrator.kfire.diantaolu.bean.MenuImage;
import com.example.administrator.kfire.diantaolu.bean.MenuStep;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetMenuDetailRes extends BaseRes {

    public ArrayList<MenuFire> mMenuFireList = new ArrayList<>();// 火侯列表
    public ArrayList<MenuStep> mMenuStepList = new ArrayList<>();// 步骤列表
    public ArrayList<MenuImage> mMenuImageList = new ArrayList<>();// 图片列表

    public Object retObject;

    public void getResult(String content) throws Exception {
        try {
            fromBaseJson(content);//转基础公共字段json串
            // A "-1" code stops here, so all three lists stay as they were (empty for a new
            // instance).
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
            // The three arrays are read independently, and any of them may be absent without
            // affecting the others.
            if (jsonObject.has("fire_stage")) {
                JSONArray menuFireList = jsonObject.getJSONArray("fire_stage");
                for (int i = 0; i < menuFireList.length(); i++) {
                    MenuFire menuFire = new MenuFire();
                    JSONObject menuFireObject = (JSONObject) menuFireList.get(i);
                    // power and duration are optional. Without them the MenuFire keeps its
                    // defaults, but it is still added and numbered.
                    if (menuFireObject.has("power"))// 火力
                        menuFire.setFireStrong(menuFireObject.getInt("power"));
                    if (menuFireObject.has("duration"))// 时长
                        menuFire.setTime(menuFireObject.getInt("duration"));
                    // Step numbers are 1-based array positions, not values from the reply: the
                    // third fire_stage entry gets step 3.
                    menuFire.setStep(i + 1);
                    this.mMenuFireList.add(menuFire);
                }
            }
            if (jsonObject.has("step")) {
                JSONArray menuStepList = jsonObject.getJSONArray("step");
                for (int i = 0; i < menuStepList.length(); i++) {
                    MenuStep menuStep = new MenuStep();
                    JSONObject menuStepObject = (JSONObject) menuStepList.get(i);
                    if (menuStepObject.has("content"))// 步骤
                        menuStep.setContent(menuStepObject.getString("content"));
                    // Same 1-based numbering as the heat stages, counted separately: the first
                    // "step" entry is step 1 even if fire stages came before it.
                    menuStep.setStep(i + 1);
                    this.mMenuStepList.add(menuStep);
                }
            }
            if (jsonObject.has("image")) {
                JSONArray menuImageList = jsonObject.getJSONArray("image");
                for (int i = 0; i < menuImageList.length(); i++) {
                    MenuImage menuImage = new MenuImage();
                    JSONObject menuImgObject = (JSONObject) menuImageList.get(i);
                    // An entry without "img" still adds a MenuImage, so the image list length
                    // always matches the array length.
                    if (menuImgObject.has("img"))
                        menuImage.setImageUrl(menuImgObject.getString("img"));
                    this.mMenuImageList.add(menuImage);
                }
            }
        } catch (JSONException ex) {
            throw new Exception(ex.toString());
        }
    }

}
