/*
 * Reads a named field of a JSONObject as text and converts it, returning -2, 0 or "" when the key
 * is absent.
 */
package com.example.administrator.kfire.diantaolu.net;

import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonObject {

    /**
     * Logs the name and text first. Text that is not an integer throws NumberFormatException, and
     * a stored -2 looks the same as a missing key.
     */
    public static int getInt(JSONObject jsonObject, String name) throws JSONException {
        if (jsonObject.has(name)) {
            String text = jsonObject.getString(name);
            ReleaseManager.printLog(name+":", text);
            return Integer.valueOf(text);
        }
        return -2;
    }

    public static double getDouble(JSONObject jsonObject, String name) throws JSONException {
        if (jsonObject.has(name)) {
            return Double.valueOf(jsonObject.getString(name));
        }
        return 0;
    }

    public static String getString(JSONObject jsonObject, String name) throws JSONException {
        if (jsonObject.has(name)) {
            return jsonObject.getString(name);
        }
        return "";
    }
}
