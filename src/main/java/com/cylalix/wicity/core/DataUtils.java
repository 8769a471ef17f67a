package com.cylalix.wicity.core;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

    /**
     * Returns null for null text or text that is no JSON object.
     */
    public static JSONObject stringToJsonObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
