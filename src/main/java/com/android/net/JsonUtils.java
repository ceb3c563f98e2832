package com.android.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON text and string maps. Every value comes back as a String: nested objects
 * and arrays as their JSON text (with unescaped slashes), numbers as decimal text, JSON null as "".
 */
public class JsonUtils {

	/**
	 * Empty, invalid or null input gives an empty map.
	 */
	public static HashMap<String, String> parseJSONObjectToMap(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (json == null || json.trim().length() == 0) {
			return map;
		}
		try {
			toMap(new JSONObject(json), map);
		} catch (JSONException e) {
			// A failure partway may have filled some keys; clearing makes the result all or
			// nothing.
			map.clear();
		}
		return map;
	}

	/**
	 * Empty, invalid or null input gives an empty list; elements that are not objects are skipped.
	 */
	public static ArrayList<Map<String, String>> parseJSONArrayToMapList(String json) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item instanceof JSONObject) {
					HashMap<String, String> map = new HashMap<String, String>();
					toMap((JSONObject) item, map);
					list.add(map);
				}
			}
		} catch (JSONException e) {
			// Same all-or-nothing rule: one bad element empties the whole list.
			list.clear();
		}
		return list;
	}

	public static String parseMapToJson(Map<String, String> map) {
		return map == null ? "{}" : new JSONObject(map).toString();
	}

	public static String parseMapListToJson(List<? extends Map<String, String>> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (Map<String, String> map : list) {
				array.put(new JSONObject(map));
			}
		}
		return array.toString();
	}

	private static void toMap(JSONObject object, Map<String, String> map) throws JSONException {
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.get(key);
			if (value == JSONObject.NULL) {
				map.put(key, "");
			} else if (value instanceof Double || value instanceof Float) {
				// BigDecimal avoids exponent form: 1.0E7 becomes 10000000 and 1.5E-4 becomes
				// 0.00015.
				map.put(key, new BigDecimal(value.toString()).toPlainString());
			} else if (value instanceof JSONObject || value instanceof JSONArray) {
				// org.json writes "/" as "\/"; callers strip array text by hand, so URLs keep plain slashes
				map.put(key, value.toString().replace("\\/", "/"));
			} else {
				// Integers, longs, booleans and strings keep their own text.
				map.put(key, value.toString());
			}
		}
	}
}
