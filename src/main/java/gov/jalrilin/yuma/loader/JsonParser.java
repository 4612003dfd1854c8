/*
 * Wraps the org.json constructors so that feed text which is not JSON, such as an error page,
 * gives null and a debug log line instead of a checked exception; callers must test for null.
 */
package gov.jalrilin.yuma.loader;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses feed text into JSON, giving null when the text does not parse.
 */
public class JsonParser {

    public static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Log.d("JsonParser", "Could not parse object: " + e.getLocalizedMessage());
            return null;
        }
    }

    public static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            Log.d("JsonParser", "Could not parse array: " + e.getLocalizedMessage());
            return null;
        }
    }
}
