package se.ixdazo.android.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads feed values whose keys may come with any casing ("Id" or "id"): an exact match is used
 * when present, otherwise the first key equal to it ignoring case.
 */
public class JsonUtils {

	private JsonUtils() {
	}

	/** Throws when the key is missing or its value is not a number. */
	public static int getIntCaseInsensitive(JSONObject json, String key) throws JSONException {
		String actualKey = findKey(json, key);
		if (actualKey == null) {
			throw new JSONException("No value for " + key);
		}
		return json.getInt(actualKey);
	}

	/**
	 * Null when the key is missing or its value is JSON null; other values, numbers too, come back
	 * in their string form.
	 */
	public static String getStringCaseInsensitive(JSONObject json, String key) {
		String actualKey = findKey(json, key);
		if (actualKey == null || json.isNull(actualKey)) {
			return null;
		}
		return String.valueOf(json.opt(actualKey));
	}

	/** The default when the key is missing or its value is not a number. */
	public static int optIntCaseInsensitive(JSONObject json, String key, int defaultValue) {
		String actualKey = findKey(json, key);
		return actualKey == null ? defaultValue : json.optInt(actualKey, defaultValue);
	}

	/** The default when the key is missing or its value is not a number. */
	public static long optLongCaseInsensitive(JSONObject json, String key, long defaultValue) {
		String actualKey = findKey(json, key);
		return actualKey == null ? defaultValue : json.optLong(actualKey, defaultValue);
	}

	/** Null when the key is missing or its value is not an array. */
	public static JSONArray getArrayCaseInsensitive(JSONObject json, String key) {
		String actualKey = findKey(json, key);
		return actualKey == null ? null : json.optJSONArray(actualKey);
	}

	private static String findKey(JSONObject json, String key) {
		if (json.has(key)) {
			return key;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String candidate = keys.next();
			if (candidate.equalsIgnoreCase(key)) {
				return candidate;
			}
		}
		return null;
	}
}
