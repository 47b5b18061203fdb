/*
 * Joins, reprioritizes, forgets and disables saved Wi-Fi networks through one WifiManager fetched
 * in the constructor. The connect paths first search the saved configurations for an entry with
 * the same quoted SSID and security code and reuse it. Otherwise they build a WifiConfiguration
 * whose key-management bits follow the security code from WifiUtil, then add or update it. The
 * resulting id goes to connectConfigedNetwork, which lifts it above every saved priority via
 * getMaxPriority, enables it exclusively, persists and reconnects. A network id of -1 means
 * failure throughout.
 */
package com.vallevio.android.eshangwang.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import portal.parse.PortalUtils;

/**
 * Wifi连接类，可连接指定的wifi
 * 
 */
public class WifiConnecter {
	private final String TAG = getClass().getSimpleName();
	private WifiManager mWifiManager;
	/**
	 * Ceiling at which getMaxPriority resets every saved priority to 0 instead of returning a
	 * higher value.
	 */
	private static final int MAX_PRIORITY = 99999;

	public WifiConnecter(Context ctx) {
		// Every later call goes through this manager.
		mWifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 连接wifi, 新添加的ssid作为最高优先级, 不指定bssid
	 * 
	 * @param scanResult
	 *            扫描到的wifi
	 * @param key
	 *            wifi密码
	 * @return 网络id, 失败返回-1
	 */
	public int connectNewNetwork(ScanResult scanResult, String key) {
		// Passes true, so no BSSID is set and any saved entry with the same SSID and security is
		// reused.
		return connectNewNetwork(scanResult, key, true);
	}

	/**
	 * 连接wifi, 新添加的ssid作为最高优先级
	 * 
	 * @param scanResult
	 *            扫描到的wifi
	 * @param key
	 *            wifi密码
	 * @param isEmptyBSSID
	 *            是否忽略bssid连网
	 * @return 网络id, 失败返回-1
	 */
	public int connectNewNetwork(ScanResult scanResult, String key,
			boolean isEmptyBSSID) {
		WifiConfiguration config = new WifiConfiguration();
		// Quoting is needed for the equals check below to match saved entries, whose SSID is
		// compared in quoted form.
		config.SSID = WifiUtil.convertToQuotedString(scanResult.SSID);
		if (!isEmptyBSSID){
			// With isEmptyBSSID true the BSSID stays null, which makes the blank check below
			// accept the first same-SSID entry.
			config.BSSID = scanResult.BSSID;
		}

		// Taken from the scan capabilities and compared with WifiUtil.getSecurity of each saved
		// configuration, so both overloads must agree on the code.
		int security = WifiUtil.getSecurity(scanResult);
		// 判断该网络是否已经存在，如果存在直接连接该网络
		List<WifiConfiguration> savedConfigs = mWifiManager
				.getConfiguredNetworks();
		if (savedConfigs != null) {
			for (WifiConfiguration existingConfig : savedConfigs) {
				// The key is not compared, so a saved entry is reused with whatever password it
				// already holds. When a BSSID is requested and differs, the loop continues and may
				// fall through to building a new configuration.
				if (config.SSID.equals(existingConfig.SSID)
						&& security == WifiUtil.getSecurity(existingConfig)) {
					// 未指定bssid或bssid相同时直接连接
					if (PortalUtils.isBlank(config.BSSID)) {
						// 更新连接状态
						connectConfigedNetwork(existingConfig.networkId);
						return existingConfig.networkId;
					} else if (config.BSSID.equals(existingConfig.BSSID)) {
						// 更新连接状态
						connectConfigedNetwork(existingConfig.networkId);
						return existingConfig.networkId;
					}
				}
			}
		}

		// Clearing every bitset leaves only the flags set by the security branch below.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		if (security == WifiUtil.SECURITY_WEP) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

			// The key goes into slot 0, which is also the transmit key index.
			config.wepTxKeyIndex = 0;

			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

			// Key must be non-null in the WEP, PSK and EAP branches. 10, 26 or 58 hex digits are
			// raw 40, 104 or 232-bit keys (digits times 4) and are stored as is. Anything else,
			// e.g. abcde, is stored quoted as an ASCII key.
			int length = key.length();
			// WEP-40, WEP-104, and 256-bit WEP (WEP-232?) WEP密码
			if ((length == 10 || length == 26 || length == 58)
					&& key.matches("[0-9A-Fa-f]*")) {
				config.wepKeys[0] = key;
			} else {
				config.wepKeys[0] = '"' + key + '"';
			}
		} else if (security == WifiUtil.SECURITY_PSK) {
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);

			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			// Exactly 64 hex digits is a raw 256-bit key stored unquoted; any other string is
			// quoted as a passphrase.
			if (key.matches("[0-9A-Fa-f]{64}")) {
				config.preSharedKey = key;
			} else {
				config.preSharedKey = '"' + key + '"';
			}
		} else if (security == WifiUtil.SECURITY_EAP) {
			// The key goes into preSharedKey, using the same hex-or-quoted rule as the PSK branch.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			if (key.matches("[0-9A-Fa-f]{64}")) {

				config.preSharedKey = key;
			} else {
				config.preSharedKey = '"' + key + '"';
			}
		} else {
			// Open and any other code get KeyMgmt.NONE only, and the key is ignored.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		
		// 更新或增加
		int networkId;
		// Matches by BSSID alone, whatever the SSID or isEmptyBSSID, and the last match wins.
		List<WifiConfiguration> wifiConfigList = mWifiManager.getConfiguredNetworks();
		WifiConfiguration replaceConfig = null;
		if (wifiConfigList != null){
			for (WifiConfiguration wifiConfiguration : wifiConfigList) {
				if (wifiConfiguration.BSSID != null && wifiConfiguration.BSSID.equals(scanResult.BSSID)){
					replaceConfig = wifiConfiguration;
				}
			}
		}
		
		if (replaceConfig != null){
			networkId = replaceConfig.networkId;
			// Carrying the saved id makes updateNetwork overwrite that entry instead of creating
			// another.
			config.networkId = replaceConfig.networkId;
			mWifiManager.updateNetwork(config);
		} else {
			networkId = mWifiManager.addNetwork(config);
		}

		// 判断是否添加成功，未成功则不连接
		if (networkId == -1) {
			// Nothing is saved or connected when the system rejected the configuration.
			return -1;
		}
		mWifiManager.saveConfiguration();
		// Also raises the priority and saves again, so the new entry outranks all others.
		connectConfigedNetwork(networkId);
		return networkId;
	}

	/**
	 * 连接开放wifi
	 * 
	 */
	public void connect2NewOpenWiFi(String SSID) {
		// Always starts fresh. It deletes the first saved open entry with this SSID, saves, then
		// adds a new entry above all priorities. The id is not returned.
		WifiConfiguration wfc = new WifiConfiguration();
		wfc.SSID = WifiUtil.convertToQuotedString(SSID);
		int security = WifiUtil.SECURITY_OPEN;
		// 查看此wifi是否被配置过，配置过则先删除
		List<WifiConfiguration> configedNetworks = mWifiManager
				.getConfiguredNetworks();
		if (configedNetworks != null) {
			for (WifiConfiguration wifiConfiguration : configedNetworks) {
				if (wfc.SSID.equals(wifiConfiguration.SSID)
						&& security == WifiUtil.getSecurity(wifiConfiguration)) {
					forgetConfigedNetwork(wifiConfiguration.networkId);
					mWifiManager.saveConfiguration();
					break;
				}
			}
		}
		// Key management is NONE, so the protocol and cipher bits that follow do not make the
		// network secured.
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wfc.allowedAuthAlgorithms.clear();
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		wfc.status = WifiConfiguration.Status.ENABLED;
		wfc.priority = getMaxPriority() + 1;

		int networkId = mWifiManager.addNetwork(wfc);
		if (networkId != -1) {
			// Enabling with true disables the other networks, so the device can only rejoin this
			// one.
			mWifiManager.disconnect();
			mWifiManager.enableNetwork(networkId, true);
			mWifiManager.reconnect();
		}
	}

	/**
	 * 连接开放wifi, 已配置过则直接连接
	 * @param existBSSID 已预知bssid
	 */
	public int connect2OpenWiFi(String SSID, String... existBSSID) {
		WifiConfiguration wfc = new WifiConfiguration();
		wfc.SSID = WifiUtil.convertToQuotedString(SSID);
		// Only the first vararg is used, and an empty string counts as absent.
		if (existBSSID != null && existBSSID.length > 0 && !("").equals(existBSSID[0])){
			wfc.BSSID = existBSSID[0];
		}

		int security = WifiUtil.SECURITY_OPEN;
		// 判断该网络是否已经存在，如果存在直接连接该网络
		List<WifiConfiguration> savedConfigs = mWifiManager
				.getConfiguredNetworks();
		if (savedConfigs != null) {
			for (WifiConfiguration existingConfig : savedConfigs) {
				if (wfc.SSID.equals(existingConfig.SSID)
						&& security == WifiUtil.getSecurity(existingConfig)) {
					// 未指定bssid或bssid相同时直接连接
					if (PortalUtils.isBlank(wfc.BSSID)) {
						// 更新连接状态
						connectConfigedNetwork(existingConfig.networkId);
						return existingConfig.networkId;
					} else if (wfc.BSSID.equals(existingConfig.BSSID)) {
						// 更新连接状态
						connectConfigedNetwork(existingConfig.networkId);
						return existingConfig.networkId;
					}
				}
			}
		}

		wfc.allowedAuthAlgorithms.clear();
		wfc.allowedGroupCiphers.clear();
		wfc.allowedKeyManagement.clear();
		wfc.allowedPairwiseCiphers.clear();
		wfc.allowedProtocols.clear();

		// Open networks need only KeyMgmt.NONE.
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		// 更新或增加
		WifiConfiguration replaceConfiguration = null;
		int networkId;
		List<WifiConfiguration> wifiConfigList = mWifiManager
				.getConfiguredNetworks();
		if (wifiConfigList != null) {
			for (WifiConfiguration wifiConfiguration : wifiConfigList) {
				if (wfc.SSID.equals(wifiConfiguration.SSID)
						&& WifiUtil.getSecurity(wifiConfiguration) == security){
					replaceConfiguration = wifiConfiguration;
				}
			}
		}

		if (replaceConfiguration != null) {
			networkId = replaceConfiguration.networkId;
			wfc.networkId = replaceConfiguration.networkId;
			mWifiManager.updateNetwork(wfc);
		} else {
			networkId = mWifiManager.addNetwork(wfc);
		}

		if (networkId != -1) {
			// Connects only with a valid id; -1 is returned unchanged.
			connectConfigedNetwork(networkId);
		} else {
			networkId = -1;
		}
		return networkId;
	}

	/**
	 * 以最高优先级连接已配置的网络
	 * @param networkId 网络id
	 */
	public boolean connectConfigedNetwork(int networkId){
		// Returns false without touching the manager for -1. Otherwise it sends updateNetwork a
		// configuration holding only the id and a priority one above the current maximum. It then
		// enables the network exclusively, saves and returns what reconnect reports.
		boolean result = false;
		if (networkId != -1) {
			WifiConfiguration configuration = new WifiConfiguration();
			configuration.networkId = networkId;
			configuration.priority = getMaxPriority() + 1;

			mWifiManager.updateNetwork(configuration);
			mWifiManager.enableNetwork(networkId, true);
			mWifiManager.saveConfiguration();

			result = mWifiManager.reconnect();
		}
		return result;
	}

	/**
	 * 移除wifi配置
	 */
	public boolean forgetConfigedNetwork(int netId) {
		// The non-short-circuit & runs saveConfiguration even when removal fails; the result is
		// true only if both succeed.
		boolean result = mWifiManager.removeNetwork(netId)
				& mWifiManager.saveConfiguration();
		return result;
	}

	/**
	 * 清除所有开放wifi配置
	 */
	public void forgetAllOpenWifi() {
		// Removes every entry classed open and saves once at the end; secured entries are kept.
		List<WifiConfiguration> mConfigurations = mWifiManager
				.getConfiguredNetworks();
		int security;
		if (mConfigurations != null) {
			for (WifiConfiguration config : mConfigurations) {
				security = WifiUtil.getSecurity(config);
				switch (security) {
				case WifiUtil.SECURITY_OPEN:
					mWifiManager.removeNetwork(config.networkId);
					break;
				default:
					break;
				}
			}
			mWifiManager.saveConfiguration();
		}
	}

	/**
	 * 清除指定ssid的wifi配置
	 */
	public void forgetWifis(List<String> ssidData) {
		// A null or empty list returns without querying the manager.
		if (ssidData == null || ssidData.size() == 0) {
			return;
		}
		for (String ssid : ssidData) {
		}
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration wifiConfiguration : configs) {
				// Each saved entry is checked against every quoted name, so listing a name twice
				// removes nothing extra.
				for (String ssid : ssidData) {
					ssid = WifiUtil.convertToQuotedString(ssid);
					if (ssid.equals(wifiConfiguration.SSID)) {
						mWifiManager.removeNetwork(wifiConfiguration.networkId);
					}
				}
			}
			mWifiManager.saveConfiguration();
		}
	}
	
	/**
	 * 忘记当前wifi 
	 */
	public boolean forgetCurrentWifi() {
		WifiInfo currentWifiInfo = mWifiManager.getConnectionInfo();
		// An id of -1 means the current connection has no saved entry, and false is returned.
		if (currentWifiInfo != null && currentWifiInfo.getNetworkId() != -1) {
			return forgetConfigedNetwork(currentWifiInfo.getNetworkId());
		}
		return false;
	}

	/**
	 * 禁用网络并断开连接
	 */
	public void disableConfigedNetwork(int netId) {
		// Disabling first keeps the device from rejoining this network after the disconnect.
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	/**
	 * 启动所有网络
	 */
	public void enableNetworks() {
		List<WifiConfiguration> wifiConfigurations = mWifiManager
				.getConfiguredNetworks();
		if (wifiConfigurations != null) {
			for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
				// Enabling with false re-enables each entry without disabling the others, undoing
				// an exclusive enable.
				mWifiManager.enableNetwork(wifiConfiguration.networkId, false);
			}
			mWifiManager.saveConfiguration();
		}
	}

	/**
	 * 断开当前wifi连接
	 */
	public void disconnect() {
		mWifiManager.disconnect();
	}

	/**
	 * 获取已配置网络的安全性设置, 未找到返回-1
	 */
	public int getConfigurationSecurity(int netId) {
		List<WifiConfiguration> wifiConfigurations = mWifiManager
				.getConfiguredNetworks();
		// Linear search by id; -1 is returned when no entry has that id.
		for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
			if (netId == wifiConfiguration.networkId) {
				return WifiUtil.getSecurity(wifiConfiguration);
			}
		}
		return -1;
	}

	/**
	 * 禁用网络
	 */
	public void disableNetwork(int networkId) {
		mWifiManager.disableNetwork(networkId);
	}

	/**
	 * Returns the highest saved priority, with 0 as the floor. For example, priorities 3 and 7
	 * give 7, so the caller assigns 8. When the maximum equals MAX_PRIORITY, every entry is
	 * written back with priority 0 and 0 is returned, so the caller assigns 1.
	 */
	private int getMaxPriority() {
		List<WifiConfiguration> configurations = mWifiManager
				.getConfiguredNetworks();
		int priority = 0;
		if (configurations == null) {
			return priority;
		}
		// 获取最大的优先级
		for (WifiConfiguration configuration : configurations) {
			if (configuration.priority > priority) {
				priority = configuration.priority;
			}
		}
		// 达到最大优先级，重新分配
		if (priority == MAX_PRIORITY) {
			for (WifiConfiguration config : configurations) {
				config.priority = 0;
				mWifiManager.updateNetwork(config);
			}
			return 0;
		}
		return priority;
	}

	/**
	 * 忘记当前开放wifi, 其他安全类型则禁用
	 */
	public void disableCurrentWifi() {
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			int networkId = wifiInfo.getNetworkId();
			// A negative id means no saved network is active, so nothing is done.
			if (networkId >= 0) {
				int security = getConfigurationSecurity(networkId);
				// Open networks are forgotten. All others are disabled and disconnected, including
				// an id whose lookup returned -1.
				if (security == WifiUtil.SECURITY_OPEN) {
					forgetConfigedNetwork(networkId);
				} else {
					disableConfigedNetwork(networkId);
				}
			}
		}
	}


	
}
