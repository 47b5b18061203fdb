/*
 * Waits for the service timeout plus an extra delay, then probes connectivity and reports to an
 * optional Handler. The probe returns a status and a URL. Status 200 sets loginStep 1 and sends
 * 80. Status 302 sets loginStep 3 and sends 100. Any other status sets loginStep 2 and sends 90.
 * checkRunning on the shared RootDetector is cleared after probing, on an I/O error and on
 * interruption.
 */
package com.pelsabex.android.sdk.service.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.NetworkProbe;
import com.pelsabex.android.sdk.net.RootDetector;

import java.io.IOException;

final class DelayedCheckTask implements Runnable {

	private WlanService service;

	private final Handler handler;
	private final long delayMillis;
	/**
	 * Only the first element is read. Null, empty or false runs the concurrent probe with the ping
	 * probe as a fallback, while true runs the ping probe only.
	 */
	private final boolean[] flags;

	DelayedCheckTask(WlanService service, final long delayMillis, final boolean[] flags, final Handler handler) {
		this.service = service;
		this.delayMillis = delayMillis;
		this.flags = flags;
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(service.timeoutMillis + delayMillis);
			String[] resultWrapper = null;
			if(flags == null || flags.length == 0 || !flags[0]) {
				resultWrapper = NetworkProbe.probeConcurrently();
				// A 302 or 200 from the concurrent probe is kept, and any other status falls
				// through to the ping probe.
				if("302".equals(resultWrapper[0]) || "200".equals(resultWrapper[0])) {
					
				} else {
					resultWrapper = NetworkProbe.probePingHost();
				}
			} else {
				if(flags[0]) {/* 无须多渠道探测 */
					resultWrapper = NetworkProbe.probePingHost();
				}
			}
			RootDetector.getInstance(WlanService.context).checkRunning = false;
			Logger.logInfo("check network code:" + resultWrapper[0] + "," + resultWrapper[1]);
			if ("200".equals(resultWrapper[0])) {
				RootDetector.getInstance(WlanService.context).loginStep = 1;
				if(handler != null) {
					handler.sendEmptyMessage(80);
				}
			} else if ("302".equals(resultWrapper[0])) {
				RootDetector.getInstance(WlanService.context).loginStep = 3;
				if(handler != null) {
					// An empty URL still sends message 100, but with no Bundle and no location
					// update.
					if("".equals(resultWrapper[1])) {
						handler.sendEmptyMessage(100);
					} else {
						WlanService.updateLocationFromAcName(service, WlanService.context, resultWrapper[1]);
						Message msg = new Message();
						msg.what = 100;
						Bundle bundle = new Bundle();
						bundle.putString("url", resultWrapper[1]);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}
			} else {
				RootDetector.getInstance(WlanService.context).loginStep = 2;
				if(handler != null) {
					handler.sendEmptyMessage(90);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			RootDetector.getInstance(WlanService.context).checkRunning = false;
			RootDetector.getInstance(WlanService.context).loginStep = 2;
			if(handler != null) {
				handler.sendEmptyMessage(90);
			}
		} catch (InterruptedException e) {
			// Interruption leaves loginStep as it was and sends no message.
			e.printStackTrace();
			RootDetector.getInstance(WlanService.context).checkRunning = false;
		}
	}

}
