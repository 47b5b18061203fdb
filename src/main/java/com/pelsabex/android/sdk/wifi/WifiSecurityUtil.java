/*
 * Maps a scan result's capabilities text or a saved configuration to the integer security code
 * that WifiConnector compares against.
 */
package com.pelsabex.android.sdk.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

// security types: 0 open, 1 WEP, 2 PSK, 3 EAP
public final class WifiSecurityUtil {

    static {
        String[] securityModes = {
            "OPEN", "WEP", "PSK", "EAP",
        };
    }

    /**
     * Checked in the order WEP, PSK, EAP. A string such as "[WPA2-PSK-CCMP][WPA2-EAP-CCMP]"
     * therefore gives 2, and one with none of these markers gives 0.
     */
    public static int getSecurityType(ScanResult sr) {
        if (sr.capabilities.contains("WEP"))
            return 1;
        return sr.capabilities.contains("PSK") ? 2 :
                sr.capabilities.contains("EAP") ? 3 :
                        0;
    }

    /**
     * WPA_PSK is checked first, then WPA_EAP or IEEE8021X. Failing both, a non-null first WEP key
     * gives 1, else 0.
     */
    public static int getSecurityType(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(
                WifiConfiguration.KeyMgmt.WPA_PSK) ) {
            return 2;
        }
        if (config.allowedKeyManagement.get(
                WifiConfiguration.KeyMgmt.WPA_EAP) ||
            config.allowedKeyManagement.get(
                WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        }
        return (config.wepKeys[0] != null) ?
                 1 : 0;
    }

    /**
     * Wraps the text in double quotes, the form in which WifiConfiguration stores SSIDs. By string
     * concatenation, a null input gives "null" in quotes.
     */
    public static String quote(String str) {
        return "\"" + str + "\"";
    }
}
