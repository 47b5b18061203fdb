/*
 * Global constants read by other SDK classes: policy key strings, numeric codes, a user agent, and
 * limits for location age, signal level and connect time. Several codes share a number, so each is
 * only meaningful within its own context.
 */
package com.pelsabex.android.sdk.config;

public final class SdkConfig {
    public static String policyNetwork;
    public static String policyScan;
    public static String policyDonkey;
    public static String policyLocation;
    public static String policyScreen;
    public static int authFailedReleaseCode;
    public static int pushedRenewType;
    public static long locationMaxAgeMs;
    public static int minSignalLevel;
    public static int connectTimeoutMs;
    public static int logoutResultWhat;
    public static int loginUnknown;
    public static int loginFailed;
    public static int loginSucceeded;
    public static int wlanTimeoutStopType;
    public static String userAgent;

    static {
        SdkConfig.userAgent = "Mozilla/5.0 (PELSABEX)";

        // authFailedReleaseCode and loginSucceeded are both 4, and pushedRenewType,
        // logoutResultWhat and wlanTimeoutStopType are all 2, so comparing across these constants
        // cannot tell them apart.
        SdkConfig.authFailedReleaseCode = 4;
        SdkConfig.pushedRenewType = 2;

        SdkConfig.policyNetwork = "policy_network";
        SdkConfig.policyScan = "policy_scan";
        SdkConfig.policyDonkey = "policy_donkey";
        SdkConfig.policyLocation = "policy_location";
        SdkConfig.policyScreen = "policy_screen";

        // 省份列表（未使用）
        String[] allProvinces = {"全国", "安徽", "北京", "重庆", "福建", "广西",
                "贵州", "甘肃", "广东", "黑龙江", "海南", "河南",
                "湖南", "湖北", "河北", "江西", "江苏", "吉林",
                "辽宁", "宁夏", "内蒙古", "青海", "上海", "四川",
                "山东", "山西", "陕西", "天津", "新疆", "西藏",
                "云南", "浙江"};
        String[] provinces = {"安徽", "北京", "重庆", "福建", "广西", "贵州",
                "甘肃", "广东", "黑龙江", "海南", "河南", "湖南",
                "湖北", "河北", "江西", "江苏", "吉林", "辽宁",
                "宁夏", "内蒙古", "青海", "上海", "四川", "山东",
                "山西", "陕西", "天津", "新疆", "西藏", "云南",
                "浙江"};

        // 7,200,000 ms is 2 hours.
        SdkConfig.locationMaxAgeMs = 7200000L;

        // Held as a negative number, -80, matching the sign of ScanResult.level values.
        SdkConfig.minSignalLevel = -80;
        // 30,000 ms is 30 seconds.
        SdkConfig.connectTimeoutMs = 30000;
        SdkConfig.logoutResultWhat = 2;
        SdkConfig.loginUnknown = -1;

        SdkConfig.loginFailed = 3;
        SdkConfig.loginSucceeded = 4;
        SdkConfig.wlanTimeoutStopType = 2;
    }
}
