/*
 * Lists the open SSIDs the app supports and maps SSIDs to carrier display names in Chinese.
 */
package com.vallevio.android.eshangwang.constants;

import java.util.HashMap;

public class MapConstants {
    public static String[] supportedOpenSSID = {"CMCC", "CMCC-WEB", "CMCC-EDU", "ChinaNet", "ChinaNet-4G", "ChinaNet-Tianyi"};
    public static HashMap<String, String> SSIDMap = new HashMap<String, String>();

    static {
        // The map also holds ChinaUnicom, which is absent from supportedOpenSSID, so a name lookup
        // can succeed for an unlisted SSID. Both fields are public and mutable.
        SSIDMap.put("CMCC", "中国移动");
        SSIDMap.put("CMCC-WEB", "中国移动");
        SSIDMap.put("CMCC-EDU", "中国移动校园");
        SSIDMap.put("ChinaNet", "中国电信");
        SSIDMap.put("ChinaNet-4G", "中国电信");
        SSIDMap.put("ChinaNet-Tianyi", "中国电信");
        SSIDMap.put("ChinaUnicom", "中国联通");
    }
}
