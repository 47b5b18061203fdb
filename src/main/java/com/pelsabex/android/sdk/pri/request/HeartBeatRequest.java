/*
 * Sends a heartbeat carrying the RootDetector token, and turns any task the server attaches into a
 * handler message. Task type 1 becomes message 1510061, with the task id, ssid and logout URL.
 * Type 2 becomes 1510062, with the task id and a new duration. Non-zero codes, missing data and
 * other task types send nothing. JSON errors are only logged, and there is no retry.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.SdkApiClient;
import com.pelsabex.android.sdk.pri.bean.HeartBeatResponse;
import com.pelsabex.android.sdk.pri.bean.task.DurationTask;
import com.pelsabex.android.sdk.pri.bean.task.LogoutTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HeartBeatRequest extends RequestTask {
    public HeartBeatRequest(Handler handler, HashMap params, Context context, SdkApiClient apiEndpoints) {
        super(handler, params, context, apiEndpoints);
    }

    @Override
    public final String getUrl() {
        return SdkApiClient.heartbeatUrl;
    }

    @Override
    public final Map buildParams() {
        final Map map = new HashMap();
        map.put("token", RootDetector.getInstance(context).rememberToken);
        return map;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            final HeartBeatResponse heartBeatResponse = new HeartBeatResponse(response);
            // The data null check lets a successful heartbeat with no payload end quietly.
            if (heartBeatResponse.getCode() == 0 && heartBeatResponse.data != null) {
                int taskType = heartBeatResponse.data.taskType;
                if (taskType == 1) {
                    Message msg = new Message();
                    // The task object must match taskType; a mismatched type throws
                    // ClassCastException, which the JSONException catch does not handle.
                    LogoutTask task = (LogoutTask) heartBeatResponse.data.task;
                    msg.what = 1510061;
                    // getData on a fresh Message creates its Bundle on demand, so the puts need no
                    // setData call.
                    msg.getData().putString("taskId", task.taskId);
                    msg.getData().putString("ssid", task.ssid);
                    msg.getData().putString("logout_url", task.logoutUrl);
                    sendMessage(msg);
                } else if (taskType == 2) {
                    Message msg = new Message();
                    DurationTask task = (DurationTask) heartBeatResponse.data.task;
                    msg.what = 1510062;
                    msg.getData().putString("taskId", task.taskId);
                    msg.getData().putInt("duration", task.duration);
                    sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            Logger.logDebug(e.toString());
        }
    }

    @Override
    public final void retry() {
    }
}
