/*
 * On a scan-results broadcast, picks at most one Wi-Fi network to report, and only while the
 * shared RootDetector enabled flag is set (ScreenPolicy clears it on screen off). Results are
 * sorted with SignalLevelComparator, and the first open, supported network at or above
 * SdkConfig.minSignalLevel is posted as message 1010 with its SSID. If none qualifies, 1015 is
 * posted. setService and setHandler must be called before a scan broadcast arrives.
 */
package com.pelsabex.android.sdk.policy;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.scan.SignalLevelComparator;
import com.pelsabex.android.sdk.service.NetworkFacade;
import com.pelsabex.android.sdk.wifi.WifiSecurityUtil;

import portal.prefs.PrefStore;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ScanPolicy implements Policy {

	private Handler handler;

	private NetworkFacade service;

	private PrefStore prefs;

	private void handleScanResults(Context context) {
        // When disabled, the broadcast is ignored and no message is posted at all.
        if(RootDetector.getInstance(context).enabled) {
            List<ScanResult> scanResultList = service.getScanResults();
	        // The sort rearranges the list returned by the service in place, and its order decides
	        // which qualifying network wins.
	        Collections.sort(scanResultList, new SignalLevelComparator());
            Iterator<ScanResult> it = scanResultList.iterator();
			while(it.hasNext()) {
				final ScanResult scanResult = it.next();
				int level = scanResult.level;
				int security = WifiSecurityUtil.getSecurityType(scanResult);
				// 第一个开放的、有待处理任务且信号足够强的网络
				if(security == 0  &&
						service.isSupported(scanResult.SSID) &&
						level >= SdkConfig.minSignalLevel) {
					// The SSID travels in the message's data bundle under the key "ssid".
					Message msg = new Message();
					msg.what = 1010;
					msg.getData().putString("ssid", scanResult.SSID);
					handler.sendMessage(msg);
					// Returning here means one 1010 message per broadcast and no 1015.
					return;
				}
			}
            handler.sendEmptyMessage(1015);
		}
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        if (prefs == null)
            prefs = new PrefStore(context);

        String action = intent.getAction();
		Logger.logInfo("NetworkPolicy action="+action);
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            handleScanResults(context);
        }
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void setService(NetworkFacade service) {
		this.service = service;
	}

}
