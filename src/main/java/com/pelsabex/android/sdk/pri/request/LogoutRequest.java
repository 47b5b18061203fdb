/*
 * Sends a logout with the RootDetector token. Any response removes the session entry named by
 * onlineKey. Success and failure codes go to the handler only on the attempt whose retry count is
 * 1. That same count lets retry send 1510073 and re-enqueue the task once.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.SdkApiClient;
import com.pelsabex.android.sdk.pri.TaskQueue;
import com.pelsabex.android.sdk.pri.bean.BaseResponse;
import com.pelsabex.android.sdk.pri.bean.SessionStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登出请求
 */
public final class LogoutRequest extends RequestTask {
	/**
	 * 收到响应时从会话中移除的key
	 */
	public String onlineKey = null;

	public LogoutRequest(Handler handler, HashMap requestDataMap, Context context, SdkApiClient apiEndpoints) {
		super(handler, requestDataMap, context, apiEndpoints);
	}

	@Override
	public final String getUrl() {
		return SdkApiClient.stopAccountUrl;
	}

	@Override
	public final void onResponse(JSONObject response) {

		// Runs before parsing, so the session entry is dropped even on a non-zero code or bad
		// JSON; a null key skips removal.
		if (onlineKey != null) {
			SessionStore.get(context).removeOnline(onlineKey);
		}

		// At any count other than 1, the response updates the session store without sending the
		// handler anything.
		if (getRetryCount() == 1) {
			try {
				BaseResponse logoutResp = new BaseResponse(response);
				if (logoutResp.getCode() == 0) {
					sendResultCode(1510070);
				} else {
					sendResultCode(1510071);
				}
			} catch (JSONException e) {
				sendResultCode(1510071);
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void retry() {
		// Only a count of exactly 1 re-enqueues; at every other count the failure ends quietly,
		// which limits retries to one.
		if (getRetryCount() == 1) {
			sendResultCode(1510073);
			TaskQueue.enqueue(this);
		}
	}

	@Override
	public final Map buildParams() {
		Map map = new HashMap();
		map.put("token", RootDetector.getInstance(context).rememberToken);
		return map;
	}

	@Override
	public final void incrementRetryCount() {
		super.incrementRetryCount();
	}
}
