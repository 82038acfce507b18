/*
 * Parses JSON object text into a flat map of its top-level members, one map entry per key.
 */
package calretro.kisslink.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /** Top-level members of a JSON object; nested objects and arrays stay JSON text. */
    public static Map<String, Object> toMap(String json) throws JSONException {
        // Text that is not a JSON object throws JSONException to the caller, and no partial map is
        // returned.
        JSONObject jo = new JSONObject(json);
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jo.get(key);
            // Nested objects and arrays become their JSON text so a caller can parse them again;
            // strings, numbers, booleans and JSONObject.NULL keep their parsed objects.
            if (value instanceof JSONObject || value instanceof JSONArray) {
                value = value.toString();
            }
            map.put(key, value);
        }
        return map;
    }
}
