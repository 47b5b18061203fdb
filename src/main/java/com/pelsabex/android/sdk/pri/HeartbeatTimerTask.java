/*
 * Timer callback that, on each tick scheduled by SdkApiClient.startHeartBeat, submits a heartbeat
 * only while NetworkController reports Wi-Fi connected. A skipped tick is not made up later.
 */
package com.pelsabex.android.sdk.pri;

import android.os.Handler;

import java.util.TimerTask;

final class HeartbeatTimerTask extends TimerTask {
	private SdkApiClient manager;
	private final Handler handler;

	HeartbeatTimerTask(SdkApiClient manager, final Handler handler) {
		this.manager = manager;
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (this.manager.sessionMonitor.isWifiConnected()) {
			this.manager.heartBeat(handler);
		}
	}
}
