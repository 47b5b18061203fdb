/*
 * Interface for submitting a request for a given SSID, IP address and role, and for reporting
 * user, session, device, channel and version strings.
 */
package com.pelsabex.android.sdk.api;

public abstract interface AuthProtocol {

    abstract int submit(String ssid, String ipAddress, String role, String... param);
    abstract String getUserId();
    abstract String getSessionId();
    abstract String getDeviceId();
    abstract String getChannel();
    abstract String getVersion();
    abstract boolean isEnabled(String ssid);

}
