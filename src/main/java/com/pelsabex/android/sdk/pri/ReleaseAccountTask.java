/*
 * Tells the server that an account obtained through RequestAccountTask is being given back. run
 * reads the account response and the portal login info kept on the RootDetector singleton. It
 * builds a ReportRequest carrying the account's ssid, session id and account id, the current
 * province, the release code and the portal details. It then signs, posts and dispatches the reply
 * like the other tasks. When the release code equals SdkConfig.authFailedReleaseCode, the stored
 * account response is cleared before the request is sent.
 */
package com.pelsabex.android.sdk.pri;

import android.os.Handler;
import android.util.Base64;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.request.ReportRequest;
import com.pelsabex.android.sdk.pri.bean.BaseRequest;
import com.pelsabex.android.sdk.pri.bean.RequestAccountResponse;
import com.pelsabex.android.sdk.security.Digest;
import com.pelsabex.android.sdk.security.DigestUnavailableException;
import com.pelsabex.android.sdk.service.network.BaseWlanService;

import portal.parse.PortalUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ReleaseAccountTask implements Runnable {

	private final int releaseCode;
	private final Handler handler;
	private SdkApiClient manager;

	ReleaseAccountTask(SdkApiClient manager, final int releaseCode,
			final Handler handler) {
		this.manager = manager;
		this.releaseCode = releaseCode;
		this.handler = handler;
	}

	@Override
	public final void run() {
		RequestAccountResponse accountResponse = RootDetector
				.getInstance(this.manager.context2).accountResponse;
		// With no stored account there is nothing to release: run returns with no request and no
		// handler message. A second release after an auth-failed release takes this path.
		if (accountResponse == null) {
			return;
		}
		// loginInfo must be non-null, because its entries are read below with no check on the map
		// itself.
		HashMap portalInfo = RootDetector.getInstance(this.manager.context2).loginInfo;

		HashMap extraData = new HashMap();
		extraData.put("openudid", this.manager.openUdid);
		extraData.put("ssid", accountResponse.data.ssid);
		extraData.put("sessionId", accountResponse.data.sessionId);
		extraData.put("accountId", accountResponse.data.accountId);
		String province = SdkApiClient.getCurrentLocation();
		extraData.put("province", province);
		extraData.put("releaseCode", Integer.valueOf(this.releaseCode));

		// portalUrl and portalIp are optional and are left out of the request when absent.
		String portalUrl = (String) portalInfo.get("portalUrl");
		String portalIp = (String) portalInfo.get("portalIp");
		if (portalUrl != null) {
			extraData.put("portalUrl", portalUrl);
		}

		if (portalIp != null) {
			extraData.put("portalIp", portalIp);
		}
		// opCode must be in loginInfo as a decimal string. Integer.valueOf throws
		// NumberFormatException on null or non-numeric text, and this line is outside the try, so
		// run ends before anything is posted. opReason is copied as is, including null.
		extraData.put("opCode",
				Integer.valueOf((String) portalInfo.get("opCode")));
		extraData.put("opReason", portalInfo.get("opReason"));

		// Clearing happens before the post, so the account is forgotten locally even if the report
		// later fails or is retried.
		if (this.releaseCode == SdkConfig.authFailedReleaseCode) {
			RootDetector.getInstance(this.manager.context2).accountResponse = null;
		}

		ReportRequest request = new ReportRequest(this.handler, extraData,
				this.manager.context2, this.manager);
		try {
			// A missing digest is only logged, and the account cleared above stays cleared.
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
			// The signature is computed from the envelope's toString before it is attached. toJson
			// then renders the signed body.
			String data = baseRequest.toString();
			// Blank text is hashed as "Unknown".
			digest.input(PortalUtils.isBlank(data) ? "Unknown".getBytes()
					: data.getBytes());

			// Flag 2 (Base64.NO_WRAP) keeps the signature free of line breaks.
			signature = Base64.encodeToString(this.manager.digest.hash(), 2);
			baseRequest.setSignature(signature);
			data = baseRequest.toJson();
			Map extraHeaders = new HashMap();
			extraHeaders.put("Content-type", "application/json");
			Map cookies = request.buildParams();
			// The attempt is counted before the request goes out.
			request.incrementRetryCount();
			Logger.logDebug("Debug: Post: " + request.getUrl());
			String responseString = BaseWlanService.httpClient.post(
					request.getUrl(), data, extraHeaders, cookies);
			if (PortalUtils.isJson(responseString)) {
				JSONObject jsonResponse = new JSONObject(responseString);
				int code = jsonResponse.getInt("code");
				// Code n from 1 to 8 sends 1510001 + n, so code 4 sends 1510005. Code 0 and any
				// other value reach onResponse.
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
				// A non-JSON reply sends 1510010 and logs the body.
				SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
						1510010);

				Logger.logError("Receieve not json string is:" + responseString);
			}
		} catch (JSONException e) {
			// An unparsable reply, or a missing or non-integer "code", also sends 1510010.
			SdkApiClient.sendEmptyMessageSafely(request.getHandler(),
					1510010);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

			// retry is called only for I/O errors.
			request.retry();
		} catch (DigestUnavailableException e) {
			Logger.logInfo("Digest failed to get instance");
			e.printStackTrace();
		}
	}
}
