/*
 * Carries progress for one download segment in the public segment and downloaded fields, plus a
 * map of string parameters that MapSerializer turns into a string and back, with null values
 * stored as "".
 */
package com.pelvorix;

import java.util.HashMap;

public class DownloadInfo {
	private HashMap values;
	public int segment;
	public int downloaded;
	public DownloadInfo() {
		values = new HashMap();
	}

	static DownloadInfo fromString(String s) {
		DownloadInfo pack = new DownloadInfo();
		pack.values = MapSerializer.stringToMap(s);
		return pack;
	}

	String getPack() {
		return (String) values.get("pack");
	}


	void setParam(String key, String value) {
		if (value == null) {
			value = "";
		}
		values.put(key, value);
	}


	public String toString() {
		return MapSerializer.mapToString(values);
	}

}
