/*
 * Wraps org.json and Gson conversions so failures are logged as warnings instead of thrown; the
 * string-producing methods return "" on failure and the parsing methods return null.
 */
package com.quicksdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();

    public static String toJson(HashMap<String, String> hashMap) {
        JSONObject jsonObject = null;
        try {
            // Builds from the map's entries; any exception here yields "" rather than "{}".
            jsonObject = new JSONObject(hashMap);
        } catch (Exception e) {
            LogUtil.logWarn(e.getLocalizedMessage());
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            LogUtil.logWarn(e.getLocalizedMessage());
        }
        return t;
    }

    public static String toJson(Object object) {
        Gson gson = new Gson();
        String json = "";
        try {
            json = gson.toJson(object);
        } catch (Exception e) {
            LogUtil.logWarn(e.getLocalizedMessage());
        }
        return json;
    }

    public static JSONObject fromJson(String json) {
        JSONObject jsonObject = null;
        try {
            // Expects the text of a JSON object; input that is not an object, such as an array,
            // fails here and gives null.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            LogUtil.logWarn(e.getLocalizedMessage());
        }
        return jsonObject;
    }
}
