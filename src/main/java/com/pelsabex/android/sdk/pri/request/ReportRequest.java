/*
 * Sends the account release report with the RootDetector token, and sends 1510022 on code 0. It
 * reads the code straight from the JSON rather than through a response bean. Non-zero codes send
 * nothing, and JSON errors are only printed. Failures are re-enqueued while the retry count is 3
 * or less.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.SdkApiClient;
import com.pelsabex.android.sdk.pri.TaskQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送释放帐号到server端
 */
public final class ReportRequest extends RequestTask {
	public ReportRequest(Handler handler, HashMap requestDataMap, Context context, SdkApiClient apiEndpoints) {
		super(handler, requestDataMap, context, apiEndpoints);
	}

	@Override
	public final String getUrl() {
		return SdkApiClient.releaseAccountUrl;
	}

	@Override
	public final void onResponse(JSONObject response) {
		// The base onResponse in RequestTask has an empty body, so this call has no effect there.
		super.onResponse(response);
		try {
			// A response without an integer code throws JSONException, which only prints a stack
			// trace.
			int code = response.getInt("code");
			if (code == 0) {
				sendResultCode(1510022);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void retry() {
		// Re-enqueues the same object, so the retry count rises across attempts until the check
		// fails.
		if (getRetryCount() <= 3) {
			TaskQueue.enqueue(this);
		}
	}

	@Override
	public final Map buildParams() {
		Map map = new HashMap();
		map.put("token", RootDetector.getInstance(context).rememberToken);
		return map;
	}
}
