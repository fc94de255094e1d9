package com.lorsabex.hcmobile.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * The value under key when json is a JSON object, null when the object lacks it, and json
     * itself when it is not a JSON object.
     */
    public static String getJsonString(String json, String key) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) ? object.getString(key) : null;
        } catch (JSONException e) {
            return json;
        }
    }
}
