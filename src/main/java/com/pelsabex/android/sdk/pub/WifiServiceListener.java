/*
 * Callback contract with success and failure pairs for requesting, stopping and renewing a Wi-Fi
 * service; success calls report an SSID and visibility, failure calls a code and message.
 */
package com.pelsabex.android.sdk.pub;

public interface WifiServiceListener {

    public void onRequestWifiServiceSucceed(String SSID, int visibility);

    public void onRequestWifiServiceFailed(int code, String message);

    public void onStopWifiServiceSucceed(String SSID, int visibility);

    public void onStopWifiServiceFailed(int code, String message);

    public void onRenewWifiServiceSucceed(String SSID, int visibility);

    public void onRenewWifiServiceFailed(int code, String message);
}
