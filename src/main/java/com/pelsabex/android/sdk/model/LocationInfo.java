/*
 * Stores province, city, their provinceCn and cityCn variants and an update time, and round-trips
 * them through a JSON string.
 */
package com.pelsabex.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationInfo {
	public String province = "";
	public String city = "";
	public long lastUpdated;
	public String provinceCn = "";
	public String cityCn = "";

	public LocationInfo() {
	}

	public final String toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("province", province);
			jsonObj.put("city", city);
			// The JSON keys provinceCN and cityCN differ in case from the field names; fromJson
			// reads the same keys.
			jsonObj.put("provinceCN", provinceCn);
			jsonObj.put("cityCN", cityCn);
			jsonObj.put("lastUpdated", lastUpdated);
		} catch (JSONException ex) {
		}
		return jsonObj.toString();
	}

	public final void fromJson(String json) {
		try {
			// Errors are swallowed: invalid JSON changes nothing, and a missing key stops at that
			// field, so earlier fields take new values and later ones keep old ones. For example,
			// without cityCN, province, city and provinceCn update while cityCn and lastUpdated
			// stay.
			JSONObject jsonObj = new JSONObject(json);
			province = jsonObj.getString("province");
			city = jsonObj.getString("city");
			provinceCn = jsonObj.getString("provinceCN");
			cityCn = jsonObj.getString("cityCN");
			lastUpdated = jsonObj.getLong("lastUpdated");
		} catch (JSONException ex) {
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LocationObject [province=");
		sb.append(province);
		sb.append(", city=");
		sb.append(city);
		sb.append(", provinceCN=");
		sb.append(provinceCn);
		sb.append(", cityCN=");
		sb.append(cityCn);
		sb.append(", lastUpdated=");
		sb.append(lastUpdated);
		sb.append(']');
		return sb.toString();
	}
}
