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
            if (TaskScheduler.cancel(service.context, 222)) {
                service.setNetworkState(false);
                service.handleAuthResult(true, msg);
            }
            return;
        }

        if (what == 1001) {
            if (TaskScheduler.cancel(service.context, 222)) {
                service.setNetworkState(true);
                service.handleAuthResult(true, msg);
            }
            return;
        }

        if (what == 80) {
            service.updateStatus(8, "您已在线");
            String ssid = service.networkFacade.getSsid();
            boolean hasTask = service.networkFacade.hasPendingTask(ssid);
            if (hasTask) {
                service.loopHandler.sendEmptyMessage(1);
            }

            return;
        }

        if (what == 100) {
            service.updateStatus(7, "网络需要进一步认证");
            String ssid = service.networkFacade.getSsid();
            if (!"".equals(ssid)) {
                boolean exists = service.networkFacade.hasPendingTask(ssid);
                if (exists) {
                    Bundle data = msg.getData();
                    String url = data.getString("url");
                    service.prefStore.putString(PrefKeys.authLoginUrlKey, url);
                    service.onAuthenticated();
                }
            }

            return;
        }

        if (what == 132) {
            service.handleNetworkCheck();
            return;
        }

        if (what == 70) {
            service.checkPortal();
            return;
        }

        if (what == 60) {
            service.handleLogout();
            return;
        }

        if (what == 131) {
            service.updateStatus(1, "WiFi已断开");
            service.disconnectWifi();
            return;
        }

        if (what == 130) {
            service.updateStatus(5, "检测网络...");
            return;
        }

        if (what == 1015) {
            RootDetector detector = RootDetector.getInstance(service.context);
            detector.currentSsid = "";
            service.setCurrentSsidActive(false);
            return;
        }

        if (what == 222) {
            service.setNetworkState(false);
            service.handleAuthResult(true, msg);
            return;
        }

        if (what == 1010) {
            String ssid = msg.getData().getString("ssid");
            RootDetector detector = RootDetector.getInstance(service.context);
            detector.currentSsid = ssid;
            service.setCurrentSsidActive(true);
            return;
        }

        if (what == 221) {
            RootDetector detector = RootDetector.getInstance(service.context);
            detector.state = ConnectionState.INITIAL;
            service.resetState();
            return;
        }

        if (what == 90) {
            service.loopHandler.sendEmptyMessage(1);
            return;
        }

        if (what == 180) {
            service.networkFacade.registerListener(service.statusHandler);
            return;
        }

        if (what == 40) {
            RootDetector detector = RootDetector.getInstance(service.context);
            detector.state = ConnectionState.INITIAL;
            service.sessionManager.abort();
            service.handleConnectResult(false, msg);
            service.updateStatus(22, "热点无法连接");
            return;
        }
    }
}
