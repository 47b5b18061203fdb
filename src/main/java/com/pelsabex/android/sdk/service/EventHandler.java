/*
 * Handles event messages for PelsaBexService, turning each what code into status messages, changes
 * to the shared RootDetector instance and service callbacks. Logout outcomes arrive as 1001 or
 * 1005, and a direct stop as 222; all three end in onLogoutSucceeded and notifyStopSucceeded.
 * Connection-state codes reset RootDetector to INITIAL before restarting the worker or reporting
 * failure. Codes not listed are ignored.
 */
package com.pelsabex.android.sdk.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.task.TaskScheduler;
import com.pelsabex.android.sdk.net.RootDetector;

final class EventHandler extends Handler {
    private PelsaBexService service;

    EventHandler(PelsaBexService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        int what = msg.what;
        if (what == 1005) {
            // The result is reported only when TaskScheduler.cancel for id 222 returns true;
            // otherwise the message is dropped. 1005 and 1001 differ only in the flag given to
            // onLogoutSucceeded, false and true.
            if (TaskScheduler.cancel(service.context, 222)) {
                PelsaBexService.onLogoutSucceeded(service, false);
                PelsaBexService.notifyStopSucceeded(service, true, msg);
            }
            return;
        }

        if (what == 1001) {
            if (TaskScheduler.cancel(service.context, 222)) {
                PelsaBexService.onLogoutSucceeded(service, true);
                PelsaBexService.notifyStopSucceeded(service, true, msg);
            }
            return;
        }

        if (what == 80) {
            PelsaBexService.dispatchStatusMessage(service, 8, "您已在线");
            String ssid = service.networkFacade.getSsid();
            // Only SSIDs found in the supported-network store also trigger a network check, done
            // by sending 1 to networkCheckHandler.
            boolean hasTask = service.networkFacade.isSupported(ssid);
            if (hasTask) {
                service.networkCheckHandler.sendEmptyMessage(1);
            }

            return;
        }

        if (what == 100) {
            PelsaBexService.dispatchStatusMessage(service, 7, "网络需要进一步认证");
            String ssid = service.networkFacade.getSsid();
            // Portal authentication runs only for a non-empty, supported SSID. The login URL from
            // the message is saved under authLoginUrlKey before authenticate is called.
            if (!"".equals(ssid)) {
                boolean exists = service.networkFacade.isSupported(ssid);
                if (exists) {
                    Bundle data = msg.getData();
                    String url = data.getString("url");
                    service.preferenceStore.putString(PrefKeys.authLoginUrlKey, url);
                    service.authenticate();
                }
            }

            return;
        }

        if (what == 132) {
            PelsaBexService.dispatchWifiDisconnected(service);
            return;
        }

        // Both failure codes go through the same handleAuthFailure path.
        if (what == 70 || what == 530) {
            service.handleAuthFailure();
            return;
        }

        if (what == 60) {
            PelsaBexService.onLoginSucceeded(service);
            return;
        }

        if (what == 131) {
            PelsaBexService.dispatchStatusMessage(service, 1, "WiFi已断开");
            service.releaseWakeLock();
            return;
        }

        if (what == 130) {
            PelsaBexService.dispatchStatusMessage(service, 5, "检测网络...");
            return;
        }

        if (what == 1015) {
            RootDetector detector = RootDetector.getInstance(service.context);
            // A failed scan clears currentSsid to an empty string and reports false; code 1010
            // stores the found SSID and reports true.
            detector.currentSsid = "";
            PelsaBexService.dispatchScanResults(service, false);
            return;
        }

        if (what == 222) {
            PelsaBexService.onLogoutSucceeded(service, false);
            PelsaBexService.notifyStopSucceeded(service, true, msg);
            return;
        }

        if (what == 1010) {
            String ssid = msg.getData().getString("ssid");
            RootDetector detector = RootDetector.getInstance(service.context);
            detector.currentSsid = ssid;
            PelsaBexService.dispatchScanResults(service, true);
            return;
        }

        if (what == 221) {
            RootDetector detector = RootDetector.getInstance(service.context);
            // Resets state and restarts the worker without cancelling any scheduled task.
            detector.connectionState = ConnectionState.INITIAL;
            PelsaBexService.startWorker(service);
            return;
        }

        if (what == 90) {
            service.networkCheckHandler.sendEmptyMessage(1);
            return;
        }

        if (what == 180) {
            service.networkFacade.initSdk(service.taskHandler);
            return;
        }

        if (what == 40) {
            RootDetector detector = RootDetector.getInstance(service.context);
            // Connecting failed, so the state returns to INITIAL, Wi-Fi is disconnected, the
            // failure is reported and status 22 is sent.
            detector.connectionState = ConnectionState.INITIAL;
            service.wifiConnector.disconnect();
            PelsaBexService.dispatchRequestFailed(service, false, msg);
            PelsaBexService.dispatchStatusMessage(service, 22, "热点无法连接");
            return;
        }
    }
}
