package com.pelvorix;

// Keys of an ad task's values.
final class AdTaskKeys {
	static final String adId = "ad_id";
	static final String adName = "ad_name";
	static final String adUrl = "ad_url";
	static final String adCurrentUrl = "ad_current_url";
	static final String adDown = "ad_down";
	static final String adInstallNotice = "ad_install_notice";
	static final String adEfficacyUseType = "ad_efficacy_use_type";
	static final String adOpenTime = "ad_open_time";
	static final String adRemark = "ad_remark";
	static final String money = "money";
	static final String adActiveTime = "ad_active_time";
	static final String taskType = "task_type";
	static final String param = "param";
	static final String adStartTime = "ad_start_time";
	static final String taskId = "task_id";
	static final String dateDiff = "date_diff";
	static final String abroadAdUrl = "abroad_ad_url";
	static final String aivson = "aivson";
	static final String downOk = "down_ok";
	static final String showStatus = "show_status";
}
