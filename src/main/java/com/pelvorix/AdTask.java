/*
 * Holds one ad task as a map of string parameters, which fromString builds from a serialized
 * string and toString turns back into one through MapSerializer. Each getter reads one key, named
 * in AdTaskKeys or given as a literal. Most getters return the raw string, or null when the key is
 * absent, and the numeric ones parse it. The status, notification, counter, startTime and
 * taskNumber fields sit outside the map, so toString leaves them out.
 */
package com.pelvorix;

import java.util.HashMap;

final class AdTask {
	private HashMap values;
	int status;
	AdNotification notification;
	int counter;
	long startTime;
	int taskNumber;
	AdTask() {
		values = new HashMap();
		counter = 0;
		startTime = 0;
		taskNumber = 0;
	}

	static AdTask fromString(String str) {
		AdTask task = new AdTask();
		// Replaces the empty map made by the constructor, so the task holds only what the string
		// decodes to.
		task.values = MapSerializer.stringToMap(str);
		return task;
	}

	String getAdId() {
		return (String) values.get(AdTaskKeys.adId);
	}
	void setParam(String key, String value) {
		// Null is stored as an empty string, so a getter then returns "" instead of null.
		if (value == null) {
			value = "";
		}
		values.put(key, value);
	}

	String getPackName() {
		return (String) values.get("pack_name");
	}

	String getAdName() {
		return (String) values.get(AdTaskKeys.adName);
	}

	String getAdUrl() {
		return (String) values.get(AdTaskKeys.adUrl);
	}

	String getCurrentUrl() {
		return (String) values.get(AdTaskKeys.adCurrentUrl);
	}

	String getAdDown() {
		return (String) values.get(AdTaskKeys.adDown);
	}

	String getAdInstallNotice() {
		return (String) values.get(AdTaskKeys.adInstallNotice);
	}

	String getAdEfficacyUseType() {
		return (String) values.get(AdTaskKeys.adEfficacyUseType);
	}

	String getAdOpenTime() {
		return (String) values.get(AdTaskKeys.adOpenTime);
	}

	String getAdRemark() {
		return (String) values.get(AdTaskKeys.adRemark);
	}

	String getMoney() {
		return (String) values.get(AdTaskKeys.money);
	}

	/**
	 * A missing or non-numeric value gives 0 instead of an exception; for example "15" returns 15
	 * and "abc" returns 0.
	 */
	int getAdActiveTime() {
		String t = (String) values.get(AdTaskKeys.adActiveTime);
		int r = 0;
		if (t != null) {
			try {
				r = Integer.parseInt(t);
			} catch (NumberFormatException e) {
			}
		}
		return r;
	}

	/**
	 * Unlike getAdActiveTime, this getter and the other parsing getters throw
	 * NumberFormatException when the key is absent or not a number.
	 */
	int getTaskType() {
		return Integer.parseInt((String) values.get(AdTaskKeys.taskType));
	}
	int getParam() {
		return Integer.parseInt((String) values.get(AdTaskKeys.param));
	}
	int getAdStartTime() {
		return Integer.parseInt((String) values.get(AdTaskKeys.adStartTime));
	}

	String getTaskId() {
		return (String) values.get(AdTaskKeys.taskId);
	}

	int getDateDiff() {
		return Integer.parseInt((String) values.get(AdTaskKeys.dateDiff));
	}

	String getAbroadAdUrl() {
		return (String) values.get(AdTaskKeys.abroadAdUrl);
	}

	String getAivson() {
		return (String) values.get(AdTaskKeys.aivson);
	}

	String getDownOk() {
		return (String) values.get(AdTaskKeys.downOk);
	}

	public String toString() {
		return MapSerializer.mapToString(values);
	}
	String getShowStatus() {
		return (String) values.get(AdTaskKeys.showStatus);
	}

	String getAppId() {
		return (String) values.get("app_id");
	}
}
