/*
 * Stand-in for ShareSDK's per-platform session store (cn.sharesdk.framework.PlatformDb): the signed-in
 * user's id and fields, kept in a preferences file of the app.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;
	private final String name;

	PlatformDb(Context context, String name) {
		this.prefs = context.getSharedPreferences("sharesdk_standin", Context.MODE_PRIVATE);
		this.name = name;
	}

	public String getUserId() {
		return get("userId");
	}

	public String get(String key) {
		return prefs.getString(name + "." + key, "");
	}

	void put(String key, String value) {
		prefs.edit().putString(name + "." + key, value).commit();
	}

	boolean isValid() {
		return prefs.getBoolean(name + ".valid", false);
	}

	void setValid(boolean valid) {
		prefs.edit().putBoolean(name + ".valid", valid).commit();
	}
}
