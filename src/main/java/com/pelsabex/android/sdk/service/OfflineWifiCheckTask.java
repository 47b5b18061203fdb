/*
 * Logs out of the current Wi-Fi with the saved logout URL and reports the result to the service's
 * callbackHandler. A true result is sent as what 1001 and false as 1005; either way the SSID goes
 * in the bundle under "ssid".
 */
package com.pelsabex.android.sdk.service;

import android.os.Bundle;
import android.os.Message;

import com.pelsabex.android.sdk.net.Logger;

final class OfflineWifiCheckTask implements Runnable {
    private PelsaBexService service;

    OfflineWifiCheckTask(PelsaBexService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        String ssid = this.service.networkFacade.getSsid();
        boolean result = this.service.networkFacade.logoutWithSavedUrl(ssid);
        Logger.logInfo("[offlineWifi] result is: " + result);
        Message message = new Message();
        if (result) {
            message.what = 1001;
        } else {
            message.what = 1005;
        }

        Bundle data = new Bundle();
        data.putString("ssid", ssid);
        message.setData(data);
        this.service.callbackHandler.sendMessage(message);
    }
}
