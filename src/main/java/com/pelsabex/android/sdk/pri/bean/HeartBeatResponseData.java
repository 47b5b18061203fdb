/*
 * Turns one heartbeat task object from JSON into a typed task: it reads taskType, then builds a
 * LogoutTask from taskId, ssid and logoutUrl for type 1, or a DurationTask from taskId and
 * duration for type 2.
 */
package com.pelsabex.android.sdk.pri.bean;

import com.pelsabex.android.sdk.pri.bean.task.DurationTask;
import com.pelsabex.android.sdk.pri.bean.task.LogoutTask;
import com.pelsabex.android.sdk.pri.bean.task.SessionTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatResponseData {

    /*
     * 任务类型 1 授权登出 2 授权时长地更新
     */
    public int taskType;

    /**
     * Stays null when taskType is neither 1 nor 2, because unknown types raise no error.
     */
    public SessionTask task;

    final HeartBeatResponse response;

    public HeartBeatResponseData(HeartBeatResponse response, JSONObject josnObject) throws JSONException {

        this.response = response;
        // getInt throws JSONException when "taskType" is absent or not numeric, so construction
        // fails.
        taskType = josnObject.getInt("taskType");
        if (this.taskType == 1) {

            LogoutTask task = new LogoutTask();
            task.taskId = josnObject.getString("taskId");
            task.ssid = josnObject.getString("ssid");
            task.logoutUrl = josnObject.getString("logoutUrl");
            this.task = task;
        } else if (this.taskType == 2) {
            DurationTask task = new DurationTask();
            task.taskId = josnObject.getString("taskId");
            task.duration = josnObject.getInt("duration");
            this.task = task;
        }
    }
}
