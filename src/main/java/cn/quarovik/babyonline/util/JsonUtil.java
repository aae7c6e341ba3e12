package cn.quarovik.babyonline.util;

import org.json.JSONObject;

/**
 * Lenient reads: a missing or null value gives null, 0 or false.
 */
public class JsonUtil {

	public static String getString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	public static int getInt(JSONObject json, String key) {
		return json.optInt(key);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return json.optBoolean(key);
	}
}
