/*
 * Wraps the system WifiManager to add, prioritize, enable, disable and remove saved Wi-Fi
 * configurations. connectToNetwork replaces a saved open entry for the SSID with a new open
 * configuration ranked above all saved priorities, then forces a reconnect to it. The other
 * methods remove open entries, re-enable every saved entry or drop the current network. Security
 * type 0 from WifiSecurityUtil marks an open network throughout.
 */
package com.pelsabex.android.sdk.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public final class WifiConnector {

    private WifiManager wifiManager;

    public WifiConnector(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The non-short-circuit & means saveConfiguration runs even when removal fails; the result is
     * true only if both calls succeed.
     */
    private boolean removeNetworkSaved(int networkId) {
        return wifiManager.removeNetwork(networkId) &
                wifiManager.saveConfiguration();
    }

    /**
     * Returns the highest saved priority, or 0 when the list is null or empty. Only when that
     * maximum is exactly 99999 are all priorities reset to 0 and 0 returned, so the caller's +1
     * gives 1.
     */
    private int getHighestPriority() {
        int highest = 0;
        List<WifiConfiguration> configuredNetworks =
                wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null)
            return highest;
        for (WifiConfiguration conf : configuredNetworks) {
            if (conf.priority > highest)
                highest = conf.priority;
        }
        if (highest == 99999) {
            for (WifiConfiguration conf : configuredNetworks) {
                conf.priority = 0;
                wifiManager.updateNetwork(conf);
            }
            highest = 0;
        }
        return highest;
    }

    /**
     * Deletes each saved open configuration and saves once after the loop.
     */
    public final void removeOpenNetworks() {
        List<WifiConfiguration> configuredNetworks =
                wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration conf : configuredNetworks) {
                // 0: open network
                if (WifiSecurityUtil.getSecurityType(conf) == 0)
                    wifiManager.removeNetwork(conf.networkId);
            }
            wifiManager.saveConfiguration();
        }
    }

    /**
     * Quotes the SSID so it compares with saved SSIDs in their quoted form, e.g. Home becomes
     * "Home". Only the first saved open entry with that SSID is removed, because of the break.
     */
    public final void connectToNetwork(String SSID) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = WifiSecurityUtil.quote(SSID);

        // find OPEN network in configuration. remove it.
        List<WifiConfiguration> configuredNetworks =
                wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConf : configuredNetworks) {
                if (conf.SSID.equals(wifiConf.SSID) &&
                        WifiSecurityUtil.getSecurityType(wifiConf) == 0) {
                    removeNetworkSaved(wifiConf.networkId);
                    wifiManager.saveConfiguration();
                    break;
                }
            }
        }
        // Setting only KeyMgmt.NONE makes this an open network; the cipher and protocol bits do
        // not add a key scheme.
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        conf.allowedAuthAlgorithms.clear();
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        conf.status = WifiConfiguration.Status.ENABLED;

        // set highest priority
        conf.priority = getHighestPriority() + 1;

        // connect network
        int netid = wifiManager.addNetwork(conf);
        // addNetwork gives -1 on failure, and then nothing else happens. Otherwise enableNetwork
        // with true disables the other networks, and the disconnect and reconnect steps make the
        // device switch to this one.
        if (netid != -1) {
            wifiManager.disconnect();
            wifiManager.enableNetwork(netid, true);
            wifiManager.reconnect();
        }
    }

    /**
     * Enables every saved network without disabling the others, so the system can choose among
     * them again, then saves the change.
     */
    public final void enableSavedNetworks() {
        List<WifiConfiguration> configuredNetworks =
                wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration conf : configuredNetworks) {
                wifiManager.enableNetwork(conf.networkId, false);
            }
            wifiManager.saveConfiguration();
        }
    }

    public final void disconnect() {
        wifiManager.disconnect();
    }

    /**
     * A negative network id means no current network, and nothing is done. An open current network
     * is deleted. A secured one is only disabled and disconnected, so its saved credentials stay.
     * An id missing from the saved list leaves securityType at -1 and takes the secured branch.
     */
    public final void disableCurrentNetwork() {
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        if (currentInfo != null) {
            int currentNetworkId = currentInfo.getNetworkId();
            if (currentNetworkId >= 0) {
                List<WifiConfiguration> configuredNetworks =
                        wifiManager.getConfiguredNetworks();
                int securityType = -1;
                for (WifiConfiguration conf : configuredNetworks) {
                    if (currentNetworkId == conf.networkId) {
                        securityType = WifiSecurityUtil.getSecurityType(conf);
                        break;
                    }
                }
                if (securityType == 0) { // open-network
                    removeNetworkSaved(currentNetworkId);
                } else { // non-open-network
                    wifiManager.disableNetwork(currentNetworkId);
                    wifiManager.disconnect();
                }
            }
        }
    }

}
