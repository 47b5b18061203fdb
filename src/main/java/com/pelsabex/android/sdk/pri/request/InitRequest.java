/*
 * Performs the initialization call that yields a client id and an open udid. On code 0 the udid is
 * set on the shared API client, and both values are saved to preferences before success code
 * 1510100 is sent. A non-zero code or unparsable JSON sends 1510101. In every handled path,
 * RootDetector's initLock is released at the end.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.SdkApiClient;
import com.pelsabex.android.sdk.pri.bean.InitResponse;
import portal.prefs.PrefStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口初始化获取clientId,openudid等
 */
public final class InitRequest extends RequestTask {

	public InitRequest(Handler handler, HashMap requestDataMap, Context context, SdkApiClient apiEndpoints) {
		super(handler, requestDataMap, context, apiEndpoints);
	}

	@Override
	public final String getUrl() {
		return SdkApiClient.initUrl;
	}

	@Override
	public final void onResponse(JSONObject response) {
		try {
			final InitResponse initResponse = new InitResponse(response);
			if (initResponse.getCode() == 0) {
				final PrefStore prefStore = new PrefStore(context);
				String clientUuid = initResponse.data.getOpenudid();
				// Updates the in-memory client as well as preferences, so code holding this
				// SdkApiClient sees the new udid without reloading.
				apiEndpoints.setOpenUdid(clientUuid);
				prefStore.putString(PrefKeys.clientIdKey, initResponse.data.getClientId());
				prefStore.putString(PrefKeys.clientOpenUuidKey, clientUuid);
				sendResultCode(1510100);
			} else {
				sendResultCode(1510101);
			}
		} catch (JSONException e) {
			sendResultCode(1510101);
			e.printStackTrace();
			Logger.logDebug(e.toString());
		}
		// Placed after the try so that it runs on success, on a non-zero code and on
		// JSONException; any other exception thrown above would skip it and leave the lock set.
		RootDetector.getInstance(context).initLock.set(false);
	}

	@Override
	public final void retry() {
		//api失败不进行重试
	}

	@Override
	public final Map buildParams() {
		// Returns no parameters, so no token is attached to this request.
		return null;
	}
}
