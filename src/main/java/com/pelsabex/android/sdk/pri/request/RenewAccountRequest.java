/*
 * Renews an account session and refreshes the stored Online entry for the returned ssid. A code-0
 * response only counts when a stored entry exists and its session id matches the server's. The new
 * duration is then set, and message 1510040 is sent with the remaining time that Online
 * recomputes. A missing or mismatched entry sends nothing. A non-zero code or bad JSON sends
 * 1510041, and a failure is re-enqueued while the retry count is below 2.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.SdkApiClient;
import com.pelsabex.android.sdk.pri.TaskQueue;
import com.pelsabex.android.sdk.pri.bean.Online;
import com.pelsabex.android.sdk.pri.bean.RenewAccountResponse;
import com.pelsabex.android.sdk.pri.bean.SessionStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewAccountRequest extends RequestTask {

	public RenewAccountRequest(Handler handler, HashMap params, Context context, SdkApiClient apiEndpoints) {
		super(handler, params, context, apiEndpoints);
	}

	@Override
	public final String getUrl() {
		return SdkApiClient.renewAccountUrl;
	}

	@Override
	public final void onResponse(JSONObject response) {
		try {
			RenewAccountResponse renewAccountResponse = new RenewAccountResponse(response);
			if (renewAccountResponse.getCode() == 0) {
				String ssid = renewAccountResponse.data.ssid;
				int duration = renewAccountResponse.data.duration;
				int remainDuration = renewAccountResponse.data.remainDuration;
				String sessionId = renewAccountResponse.data.sessionId;
				SessionStore sessionStore = SessionStore.get(context);
				Online online = sessionStore.getOnline(ssid);
				if (online != null) {
					// The session id check drops a renewal meant for a session that has since been
					// replaced under the same ssid.
					if (online.getSessionId().equals(sessionId)) {
						online.setDuration(duration);
						// Read after setDuration, so the value reflects the renewed duration and
						// the elapsed time stored in Online rather than the server's figure.
						int timeLenSeconds = online.getRemainDuration();
						Message msg = new Message();
						msg.what = 1510040;
						Bundle bundle = new Bundle();
						bundle.putString("ssid", ssid);
						bundle.putInt("duration", duration);
						bundle.putInt("remainDuration", timeLenSeconds);
						msg.setData(bundle);
						sendMessage(msg);
					}
				}
			} else {
				sendResultCode(1510041);
			}
		} catch (JSONException e) {
			sendResultCode(1510041);
			e.printStackTrace();
		}
	}

	@Override
	public final void retry() {
		// The counts 0 and 1 pass this check, so at most two re-enqueues happen if the count grows
		// by one per attempt.
		if (getRetryCount() < 2) {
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
