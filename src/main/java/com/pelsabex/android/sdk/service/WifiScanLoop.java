/*
 * Starts a Wi-Fi scan every 8 seconds while the service's scanning flag is true. The flag is
 * checked only between sleeps, so a stop can take up to 8 s to apply, and an interrupt just ends
 * the current sleep early.
 */
package com.pelsabex.android.sdk.service;

import com.pelsabex.android.sdk.net.Logger;

final class WifiScanLoop implements Runnable {
    private PelsaBexService service;

    WifiScanLoop(PelsaBexService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        while(this.service.scanning.get()) {
            Logger.logInfo("Starting a wifi scan action...");
            this.service.networkFacade.startWifiScan();
            try {
                Thread.sleep(8000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
