/*
 * Mirrors screen state into the shared RootDetector enabled flag: screen on and user present set
 * it, screen off clears it. On user present, if Wi-Fi is enabled, saved networks are re-enabled
 * through a new WifiConnector.
 */
package com.pelsabex.android.sdk.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.service.NetworkFacade;
import com.pelsabex.android.sdk.wifi.WifiConnector;

public final class ScreenPolicy implements Policy {

	private NetworkFacade service;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			Logger.logDebug("screen policy: onScreenOn");
			RootDetector.getInstance(context).enabled = true;
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			Logger.logDebug("screen policy: onScreenOff");
			RootDetector.getInstance(context).enabled = false;
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			Logger.logDebug("screen policy: onUserPresent");
			RootDetector.getInstance(context).enabled = true;
			// setService must have run before a user-present broadcast, since service is used
			// without a null check.
			if (service.isWifiEnabled()) {
				WifiConnector wifiHelper = new WifiConnector(context);
				wifiHelper.enableSavedNetworks();
			}
		}
	}

	/**
	 * No-op, because this policy posts no messages.
	 */
	@Override
	public void setHandler(Handler handler) {
	}

	@Override
	public void setService(NetworkFacade service) {
		this.service = service;
	}
	
}
