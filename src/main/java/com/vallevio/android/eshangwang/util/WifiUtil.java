/*
 * Static helpers that classify Wi-Fi security into the codes 0 to 3, add and strip SSID quotes,
 * format IPv4 ints, and filter scan result lists. WifiConnecter finds saved matches by relying on
 * the two getSecurity overloads returning the same code for a scan result and its configuration.
 */
package com.vallevio.android.eshangwang.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.vallevio.android.eshangwang.constants.MapConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiUtil {

	/**
	 * The codes double as indexes into SECURITY_TYPE.
	 */
	public static final int SECURITY_OPEN = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	public static final int SECURITY_EAP = 3;

	/**
	 * Strips only a matched outer pair. A lone quote character is returned unchanged, since length
	 * must exceed 1.
	 */
	public static String removeDoubleQuotes(String string) {
		int length = string.length();
		if ((length > 1) && (string.charAt(0) == '"')
				&& (string.charAt(length - 1) == '"')) {
			return string.substring(1, length - 1);
		}
		return string;
	}

	public static String convertToQuotedString(String string) {
		// Always adds quotes, even to an already quoted string; by Java concatenation, null
		// becomes the quoted text null.
		return "\"" + string + "\"";
	}

	public static String[] SECURITY_TYPE = { "OPEN", "WEP", "PSK", "EAP" };

	/**
	 * The order decides mixed cases. WPA_PSK wins first, then WPA_EAP or IEEE8021X, then a
	 * non-null first WEP key; anything else is open.
	 */
	public static int getSecurity(WifiConfiguration config) {  
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {  
            return SECURITY_PSK;  
        }  
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {  
            return SECURITY_EAP;  
        }  
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_OPEN;  
    }

	public static int getSecurity(ScanResult scanResult) {
		// Substring checks run in the order WEP, PSK, EAP. A capabilities string containing both
		// PSK and EAP is classed as PSK, and no match means open.
		if (scanResult.capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (scanResult.capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (scanResult.capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_OPEN;
	}

	public static int getScanResultSecurity(String capabilities){
		if (capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_OPEN;
	}

	
	/**
	 * The low byte comes first: 0x0101A8C0 gives 192.168.1.1. Masking with 0xFF keeps negative
	 * ints correct after the sign-extending shift.
	 */
	public static String getIPAddress(int ipAddressInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipAddressInt & 0xFF).append(".").append(
				(ipAddressInt >> 8) & 0xFF).append(".").append(
				(ipAddressInt >> 16) & 0xFF).append(".").append(
				(ipAddressInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * 扫描结果是否在已保存的wifi中
	 */
	public static boolean isScanResultsInConfiguration(List<ScanResult> scanResults, List<WifiConfiguration> existingConfigs) {
		if (scanResults != null && existingConfigs != null) {
			for (ScanResult scanResult : scanResults) {
				String ssidArg = convertToQuotedString(scanResult.SSID);
				// 按ssid判断是否存在于已保存过的wifi
				boolean isExisted = false;
				for (WifiConfiguration existingConfig : existingConfigs) {
			    	String existingSsid = existingConfig.SSID;
			    	if (ssidArg.equals(existingSsid)){
			    		isExisted = true;
			    		break;
			    	} 
				}
				if (isExisted){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 过滤掉信号较弱的wifi
	 * @param scanResults
	 * @param minLevel 允许的最小信号强度(level)
	 */
	public static List<ScanResult> filteWeakWifi(List<ScanResult> scanResults, int minLevel){
		// Always returns a new list in the original order, empty for null or empty input.
		List<ScanResult> filterResults = new ArrayList<ScanResult>();
		
		if (scanResults != null && scanResults.size() > 0){
			for (ScanResult scanResult : scanResults) {
				if (scanResult.level >= minLevel){
					filterResults.add(scanResult);
				}	
			}
		}
		
		return filterResults;
	}
	
	/**
	 * 过滤掉重复的SSID
	 * @param scanResults 扫描结果
	 * @param netList 存放过滤结果的列表
	 */
	public static List<ScanResult> filterDuplicateSSID(List<ScanResult> scanResults, List<ScanResult> netList) {
        // Appends to and returns netList. The key is SSID plus capabilities, so one name with
        // different security is kept twice. The stronger one holds the slot (the first on a tie), and empty SSIDs
        // are skipped. Any exception ends the loop and returns what was gathered.
        int len = scanResults.size();
        ScanResult scanResult = null;
        // 键为ssid与加密方式，值为在netList中的位置
        HashMap<String, Integer> ssidMap = new HashMap<String, Integer>();
        try{
            for (int i=0; i<len; i++){
    			scanResult = scanResults.get(i);
    			if (TextUtils.isEmpty(scanResult.SSID)){
    				continue;
    			}
    			
    			String cache = new StringBuilder().append(scanResult.SSID).append(" ").append(scanResult.capabilities).toString();
    			if (!ssidMap.containsKey(cache)) {
    				ssidMap.put(cache, netList.size());
    				netList.add(scanResult);
    			} else {
    				int previousIndex = ssidMap.get(cache);
    				ScanResult previousResult = netList.get(previousIndex);
    				if (calculateSignalStength(scanResult.level) > calculateSignalStength(previousResult.level)){
    					netList.set(previousIndex, scanResult);
    				}
    			}
            }
        }catch(Exception e){
        }
        return netList;
	}
	
	private static int calculateSignalStength(int orignSignal){
		// Maps the raw level into five buckets 0 to 4, then adds 1 for a range of 1 to 5.
		return WifiManager.calculateSignalLevel(orignSignal, 5)+1;
	}
	
	public static String getSSIDDesc(String ssid){
		String desc = MapConstants.SSIDMap.get(ssid);
		// Falls back to the raw SSID when the map has no description.
		return desc == null ? ssid : desc;
	}

	public static boolean isSupportedWifi(String ssid) {
		for (int i = 0; i < MapConstants.supportedOpenSSID.length; i++) {
			// Exact, case-sensitive match against the supported open SSIDs.
			if (ssid.equals(MapConstants.supportedOpenSSID[i]))
				return true;
		}
		return false;
	}

}
