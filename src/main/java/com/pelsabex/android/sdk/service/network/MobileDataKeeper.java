/*
 * Loops once a second while the controller's running flag is set. Each pass keeps the
 * high-priority mobile network requested and, when the system says that network is being set up,
 * asks NetworkController.addMobileRoute to route the portal host over it.
 */
package com.pelsabex.android.sdk.service.network;

import android.content.Context;
import android.net.NetworkInfo;

import com.pelsabex.android.sdk.net.Logger;

/**
 * 移动数据连接
 * 
 */
final class MobileDataKeeper implements Runnable {

	private NetworkController network;

	MobileDataKeeper(NetworkController network) {
		this.network = network;
	}

	@Override
	public final void run() {
		while (network.running.get()) {
			boolean status;
			if (network.connectivityManager == null) {
				Logger.logInfo("ConnectivityManager is null, cannot try to force a mobile connection");
				status = false;
			} else if (network.connectivityManager.getNetworkInfo(5) != null
					&& !(network.connectivityManager.getNetworkInfo(5).getState()
					.compareTo(NetworkInfo.State.CONNECTING) != 0)) {
				status = true;
			} else {
				int result;
				try {
					// A result of 0 counts as already active and -1 as failure; any other value
					// leads to the route request, which may block for up to 30 seconds.
					result = network.connectivityManager.startUsingNetworkFeature(0, "enableHIPRI");
				} catch (UnsupportedOperationException ex) { // targets from API 23 on
					result = -1;
				}
				if (-1 == result) {
					Logger.logError("Wrong result of startUsingNetworkFeature, maybe problems");
					status = false;
				} else if (result == 0) {
					status = true;
					Logger.logInfo("No need to perform additional network settings");
				} else {
					Context context = this.network.context;
					status = this.network.addMobileRoute("s.portal-service.example");
				}
			}
			try {
				// An interrupt from stopRouteKeeper only cuts the sleep short; the loop then ends
				// because running was cleared first.
				Thread.sleep(1000L);
			} catch (InterruptedException ex) {
			}
		}
	}
}
