package app.dravolio.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Copies a Bundle's or a Map's entries into a JSON object; a null value is kept as JSON null.
 */
public final class JsonUtil {

    public static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        // The bundle must not be null.
        for (String key : bundle.keySet()) {
            put(json, key, bundle.get(key));
        }
        return json;
    }

    public static JSONObject toJson(Map map) {
        JSONObject json = new JSONObject();
        for (Object key : map.keySet()) {
            // Keys become text, so the keys 1 and "1" both map to "1" and the later one wins.
            put(json, String.valueOf(key), map.get(key));
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            // JSONObject.put with a null value removes the key, so NULL is put to keep it.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
    }
}
