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
		task.values = MapSerializer.stringToMap(str);
		return task;
	}

	String getAdId() {
		return (String) values.get(SdkConfig.adId);
	}
	void setParam(String key, String value) {
		if (value == null) {
			value = "";
		}
		values.put(key, value);
	}

	String getPackName() {
		return (String) values.get("pack_name");
	}

	String getAdName() {
		return (String) values.get(SdkConfig.adName);
	}

	String getAdUrl() {
		return (String) values.get(SdkConfig.adUrl);
	}

	String getCurrentUrl() {
		return (String) values.get(SdkConfig.adCurrentUrl);
	}

	String getAdDown() {
		return (String) values.get(SdkConfig.adDown);
	}

	String getAdInstallNotice() {
		return (String) values.get(SdkConfig.adInstallNotice);
	}

	String getAdEfficacyUseType() {
		return (String) values.get(SdkConfig.adEfficacyUseType);
	}

	String getAdOpenTime() {
		return (String) values.get(SdkConfig.adOpenTime);
	}

	String getAdRemark() {
		return (String) values.get(SdkConfig.adRemark);
	}

	String getMoney() {
		return (String) values.get(SdkConfig.money);
	}

	int getAdActiveTime() {
		String t = (String) values.get(SdkConfig.adActiveTime);
		int r = 0;
		if (t != null) {
			try {
				r = Integer.parseInt(t);
			} catch (NumberFormatException e) {
			}
		}
		return r;
	}

	int getTaskType() {
		return Integer.parseInt((String) values.get(SdkConfig.taskType));
	}
	int getParam() {
		return Integer.parseInt((String) values.get(SdkConfig.param));
	}
	int getAdStartTime() {
		return Integer.parseInt((String) values.get(SdkConfig.adStartTime));
	}

	String getTaskId() {
		return (String) values.get(SdkConfig.taskId);
	}

	int getDateDiff() {
		return Integer.parseInt((String) values.get(SdkConfig.dateDiff));
	}

	String getAbroadAdUrl() {
		return (String) values.get(SdkConfig.abroadAdUrl);
	}

	String getAivson() {
		return (String) values.get(SdkConfig.aivson);
	}

	String getDownOk() {
		return (String) values.get(SdkConfig.downOk);
	}

	public String toString() {
		return MapSerializer.mapToString(values);
	}
	String getShowStatus() {
		return (String) values.get(SdkConfig.showStatus);
	}

	String getAppId() {
		return (String) values.get("app_id");
	}
}
