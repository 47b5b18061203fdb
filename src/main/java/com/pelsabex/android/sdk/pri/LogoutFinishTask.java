/*
 * Reports to the server, with a plain GET instead of a signed JSON post, whether a logout
 * finished, optionally tagged with a task id.
 */
package com.pelsabex.android.sdk.pri;

import com.pelsabex.android.sdk.service.network.BaseWlanService;

import portal.parse.PortalUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class LogoutFinishTask implements Runnable {

	private final String taskId;
	private final boolean result;

	LogoutFinishTask(SdkApiClient manager, String taskId, boolean result) {
		this.taskId = taskId;
		this.result = result;
	}

	@Override
	public final void run() {
		HashMap params = new HashMap();
		// A null or blank taskId is left out of the query. result is always included, as a Boolean
		// passed to PortalUtils.buildQuery.
		if (!PortalUtils.isBlank(this.taskId)) {
			params.put("taskId", this.taskId);
		}

		params.put("result", Boolean.valueOf(this.result));
		String queryParams = PortalUtils.buildQuery(params);
		String url = SdkApiClient.logoutFinishUrl + "?" + queryParams;
		// The second argument of get is null.
		String response = BaseWlanService.httpClient.get(url, null);
		JSONObject jsonResponse;
		if (PortalUtils.isJson(response))
			try {
				jsonResponse = new JSONObject(response);
				jsonResponse.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
}
