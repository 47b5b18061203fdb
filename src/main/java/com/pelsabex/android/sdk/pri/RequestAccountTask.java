/*
 * Asks the server for a hotspot account for an ssid. run sends the openudid, ssid, request type,
 * current province and a fixed duration as a signed RequestAccountRequest, then dispatches the
 * reply code. SdkApiClient.requestAccount sets RootDetector's requestLock to true before
 * submitting. The finally block here sets it back to false whatever the outcome, so requestAccount
 * turns away new calls only while this run is in progress.
 */
package com.pelsabex.android.sdk.pri;

import android.os.Handler;
import android.util.Base64;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.request.RequestAccountRequest;
import com.pelsabex.android.sdk.pri.bean.BaseRequest;
import com.pelsabex.android.sdk.security.Digest;
import com.pelsabex.android.sdk.security.DigestUnavailableException;
import com.pelsabex.android.sdk.service.network.BaseWlanService;

import portal.parse.PortalUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class RequestAccountTask implements Runnable {

	private final int requestType;
	private final Handler handler;
	private final String ssid;
	private SdkApiClient manager;

	RequestAccountTask(SdkApiClient manager,final String ssid, final int requestType,
			final Handler handler) {
		this.manager = manager;
		this.ssid = ssid;
		this.requestType = requestType;
		this.handler = handler;

	}

	@Override
	public final void run() {
		HashMap extraData = new HashMap();
		extraData.put("openudid", this.manager.openUdid);
		extraData.put("ssid", ssid);
		extraData.put("requestType", Integer.valueOf(this.requestType));
		String province = SdkApiClient.getCurrentLocation();
		extraData.put("province", province);
		// The duration is always 1800 here, whereas renew takes it from the caller.
		extraData.put("duration", Integer.valueOf(1800));

		// This request type takes the context as its first constructor argument, unlike the other
		// request classes.
		RequestAccountRequest request = new RequestAccountRequest(
				this.manager.context2, this.handler, extraData, this.manager);
		try {
			// If no digest is available, the post is skipped, and the finally still releases the
			// lock.
			this.manager.digest = Digest.getInstance();
			HashMap params = request.getParams();

			Digest digest = this.manager.digest;
			String appId = this.manager.store.getString(PrefKeys.appIdKey, "");
			String signature = "";

			BaseRequest baseRequest = new BaseRequest();
			baseRequest.setAppId(appId);
			baseRequest.setPlatform("Android");
			baseRequest.setPv("1.0");
			baseRequest.setTimestamp(System.currentTimeMillis());
			baseRequest.setVersionCode(1);
			baseRequest.setRequest(params);
			// The signature input is the envelope's toString before setSignature. The posted body
			// comes from toJson after it.
			String data = baseRequest.toString();
			// If the text is blank, "Unknown" is hashed.
			digest.input(PortalUtils.isBlank(data) ? "Unknown".getBytes()
					: data.getBytes());

			// Flag 2 (Base64.NO_WRAP) gives a one-line signature.
			signature = Base64.encodeToString(this.manager.digest.hash(), 2);
			baseRequest.setSignature(signature);
			data = baseRequest.toJson();
			Map extraHeaders = new HashMap();
			extraHeaders.put("Content-type", "application/json");
			Map cookies = request.buildParams();
			// The attempt is counted before posting.
			request.incrementRetryCount();
			Logger.logDebug("Debug: Post: " + request.getUrl());
			String responseString = BaseWlanService.httpClient.post(
					request.getUrl(), data, extraHeaders, cookies);
			if (PortalUtils.isJson(responseString)) {
				JSONObject jsonResponse = new JSONObject(responseString);
				int code = jsonResponse.getInt("code");
				// Code n from 1 to 8 sends 1510001 + n, so code 1 sends 1510002. Code 0 and any
				// other value go to onResponse.
				if (code == 0)
					request.onResponse(jsonResponse);
				else if (code == 1)
					SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
							1510002);
				else if (code == 2)
					SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
							1510003);
				else if (code == 3)
					SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
							1510004);
				else if (code == 4)
					SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
							1510005);
				else if (code == 5)
					SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
							1510006);
				else if (code == 6)
					SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
							1510007);
				else if (code == 7)
					SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
							1510008);
				else if (code == 8)
					SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
							1510009);
				else {
					request.onResponse(jsonResponse);
				}
			} else {
				// A non-JSON body sends 1510010 to the handler and is logged.
				SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
						1510010);

				Logger.logError("Receieve not json string is:" + responseString);
			}
		} catch (JSONException e) {
			// A parse error, or a missing or non-integer "code", also yields 1510010.
			SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
					1510010);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

			// retry is reached only on I/O errors, and the finally below still releases the lock
			// afterwards.
			request.retry();
		} catch (DigestUnavailableException e) {
			Logger.logInfo("Digest failed to get instance");
			e.printStackTrace();
		} finally {
			// This runs after every outcome, including uncaught runtime exceptions from the block
			// above. Without it, every later requestAccount call would be rejected as a duplicate.
			Logger.logInfo("Release request account lock...");
			RootDetector.getInstance(this.manager.context2)
					.requestLock.set(false);
		}
	}
}
