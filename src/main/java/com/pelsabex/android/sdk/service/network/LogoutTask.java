/*
 * Logs out through the AuthProtocol that PortalUtils finds for the SSID and logout URL. It then
 * posts the boolean result, with the caller's taskId, to the Handler under
 * SdkConfig.logoutResultWhat.
 */
package com.pelsabex.android.sdk.service.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.auth.AuthProtocol;
import com.pelsabex.android.sdk.config.SdkConfig;

import portal.parse.PortalUtils;

final class LogoutTask implements Runnable {

	private final String ssid;
	private final String logoutUrl;
	private final String taskId;
	private final Handler handler;

	LogoutTask(WlanService s, final String ssid, final String logoutUrl, final String taskId, final Handler handler) {
		this.ssid = ssid;
		this.logoutUrl = logoutUrl;
		this.taskId = taskId;
		this.handler = handler;
	}

	@Override
	public final void run() {
		final Context context = WlanService.context;
		AuthProtocol af = PortalUtils.findProtocol(ssid, logoutUrl);
		// With no matching protocol the result is false and a message is still sent, so the caller
		// can match the reply by taskId.
		boolean result = af != null ? af.logout(logoutUrl) : false;

		final Message msg = new Message();
		msg.what = SdkConfig.logoutResultWhat;
		final Bundle bundle = new Bundle();
		bundle.putString("taskId", taskId);
		bundle.putBoolean("result", result);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

}
