/*
 * Delivers the manager's current scan result listener to the bound service from a background
 * thread. It checks up to ten times, one second apart, whether the service is bound, and gives up
 * without notice after ten misses or on interrupt.
 */
package com.pelsabex.android.sdk.pri;

final class ScanListenerRegistrar implements Runnable {
    private PelsaBexManager owner;

    ScanListenerRegistrar(PelsaBexManager manager) {
        owner = manager;
    }

    @Override
    public final void run() {
        int i = 0;
        do {
            // With i running from 0 to 9, there are ten checks and up to about ten seconds of
            // sleeping before giving up.
            if (i >= 10) {
                return;
            }
            try {
                if (owner.pelsaBexService != null) {
                    // The listener is read now, not when the thread was created, so a later set
                    // before binding wins.
                    owner.pelsaBexService.setScanResultListener(owner.scanResultListener);
                    return;
                }
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            i++;
        } while (true);
    }
}
