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

    /**
     * Payload parsing is skipped when ret_code is "-1", leaving all three lists empty.
     */
    public void getResult(String content) throws Exception {
        try {
            fromBaseJson(content);//转基础公共字段json串
            if (!ret_code.equals("-1")) {
                fromJson(result);
            }
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
    }

    /**
     * fire_stage, step and image are each optional arrays; entries are appended to the lists
     * rather than replacing them.
     */
    public void fromJson(String content) throws Exception {
        try {
            JSONTokener jsonParser = new JSONTokener(content);
            JSONObject localJsonObject = (JSONObject) jsonParser.nextValue();
            if (localJsonObject.has("fire_stage")) {
                JSONArray localMenuFireList = localJsonObject.getJSONArray("fire_stage");
                for (int i = 0; i < localMenuFireList.length(); i++) {
                    MenuFire localMenuFire = new MenuFire();
                    JSONObject localMenuFireObject = (JSONObject) localMenuFireList.get(i);
                    // power and duration are optional ints; an absent one leaves that MenuFire
                    // field unset.
                    if (localMenuFireObject.has("power"))// 火力
                        localMenuFire.setFireStrong(localMenuFireObject.getInt("power"));
                    if (localMenuFireObject.has("duration"))// 时长
                        localMenuFire.setTime(localMenuFireObject.getInt("duration"));
                    // Step numbers are 1-based array positions, so server order defines the
                    // sequence: the third entry gets step 3.
                    localMenuFire.setStep(i + 1);
                    this.mMenuFireList.add(localMenuFire);
                }
            }
            if (localJsonObject.has("step")) {
                JSONArray localMenuStepList = localJsonObject.getJSONArray("step");
                for (int i = 0; i < localMenuStepList.length(); i++) {
                    MenuStep localMenuStep = new MenuStep();
                    JSONObject localMenuStepObject = (JSONObject) localMenuStepList.get(i);
                    if (localMenuStepObject.has("content"))// 步骤
                        localMenuStep.setContent(localMenuStepObject.getString("content"));
                    // Numbered by position like fire stages: the first entry is step 1.
                    localMenuStep.setStep(i + 1);
                    this.mMenuStepList.add(localMenuStep);
                }
            }
            if (localJsonObject.has("image")) {
                JSONArray localMenuImageList = localJsonObject.getJSONArray("image");
                for (int i = 0; i < localMenuImageList.length(); i++) {
                    MenuImage localMenuImage = new MenuImage();
                    JSONObject localMenuImgObject = (JSONObject) localMenuImageList.get(i);
                    if (localMenuImgObject.has("img"))
                        localMenuImage.setImageUrl(localMenuImgObject.getString("img"));
                    // Image entries get no position number; list order matches the array.
                    this.mMenuImageList.add(localMenuImage);
                }
            }
        } catch (JSONException ex) {
            throw new Exception(ex.toString());
        }
    }

}
