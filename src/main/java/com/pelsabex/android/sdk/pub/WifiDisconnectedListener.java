/*
 * Callback interface with one no-argument method, called on Wi-Fi disconnection.
 */
package com.pelsabex.android.sdk.pub;

public interface WifiDisconnectedListener {

    void onWifiDisconnected();
}
