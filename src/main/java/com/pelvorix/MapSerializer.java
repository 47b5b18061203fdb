package com.pelvorix;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// Turns a record's string map into one string and back (as a JSON object).
final class MapSerializer {

	static HashMap stringToMap(String str) {
		HashMap map = new HashMap();
		if (str == null) {
			return map;
		}
		try {
			JSONObject json = new JSONObject(str);
			Iterator keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				map.put(key, json.getString(key));
			}
		} catch (JSONException e) {
		}
		return map;
	}

	static String mapToString(HashMap map) {
		return new JSONObject(map).toString();
	}
}
