/*
 * Requests an account using the RootDetector token. On code 0 the whole parsed response is stored
 * on RootDetector and 1510020 is sent. Every other code, and unparsable JSON, sends 1510021.
 * Failures are re-enqueued while the retry count is below 2.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.SdkApiClient;
import com.pelsabex.android.sdk.pri.TaskQueue;
import com.pelsabex.android.sdk.pri.bean.RequestAccountResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请账号
 */
public class RequestAccountRequest extends RequestTask {

	/**
	 * The parameter order puts the context first, unlike the other request classes, but the
	 * arguments reach the base constructor in its usual order.
	 */
	public RequestAccountRequest(Context context, Handler handler, HashMap requestDataMap, SdkApiClient apiEndpoints) {
		super(handler, requestDataMap, context, apiEndpoints);
	}

	@Override
	public final String getUrl() {
		return SdkApiClient.requestAccountUrl;
	}

	@Override
	public final void onResponse(JSONObject response) {
		try {
			final RequestAccountResponse resp = new RequestAccountResponse(response);
			final int apiRetCode = resp.getCode();
			if (apiRetCode == 0) {
				// The whole response object is stored rather than selected fields, so later code
				// can read any of its data from RootDetector.
				RootDetector.getInstance(context).accountResponse = resp;
				sendResultCode(1510020);
			} else if (apiRetCode == 1102) {
				sendResultCode(1510021);
			} else if (apiRetCode == 1104) {
				sendResultCode(1510021);
			} else {
				sendResultCode(1510021);
			}
		} catch (JSONException e) {
			sendResultCode(1510021);
			e.printStackTrace();
		}
	}

	@Override
	public final void retry() {
		// Allows re-enqueueing only at counts 0 and 1.
		if (getRetryCount() < 2) {
			TaskQueue.enqueue(this);
		}
	}

	@Override
	public final Map buildParams() {
		final Map map = new HashMap();
		map.put("token", RootDetector.getInstance(context).rememberToken);
		return map;
	}


}
