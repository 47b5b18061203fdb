/*
 * Waits on a worker thread for mobile data to come up, then requests an account for the given SSID
 * and type, with the reply going to taskHandler. setSsid and setRequestType must be called before
 * the thread starts. run checks once per second, at most 30 times, and stops early once the
 * service's wakeLockHeld flag is false.
 */
package com.pelsabex.android.sdk.service;

final class ConnectRetryTask implements Runnable {
    private PelsaBexService service;
    private String ssid;
    private int requestType;

    private ConnectRetryTask(PelsaBexService service) {
        this.service = service;
    }

    ConnectRetryTask(PelsaBexService service, byte flag) {
        this(service);
    }

    public final void setRequestType(int value) {
        this.requestType = value;
    }

    public final void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public final void run() {
        try {
            int retryCount = 0;

            while(this.service.wakeLockHeld.get()) {
                if (retryCount >= 30) {
                    break;
                }

                if (this.service.networkFacade.isMobileConnected()) {
                    // After mobile connects, a further 2 s pause comes before the request; the
                    // request is sent only once.
                    Thread.sleep(2000L);
                    this.service.networkFacade.requestAccount(this.ssid, this.requestType, this.service.taskHandler);
                    return;
                }

                Thread.sleep(1000L);
                ++retryCount;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
