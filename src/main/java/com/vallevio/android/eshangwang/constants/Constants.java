/*
 * Holds integer codes for Wi-Fi connection and network states, numeric error codes, service
 * endpoint URLs and a custom web user agent. Progress states run from 0 to 16, and failure states
 * sit apart at 21 to 26.
 */
package com.vallevio.android.eshangwang.constants;

public class Constants {
    public static final int WIFI_STATE_DISABLED = 0;
    public static final int WIFI_STATE_DISCONNECTED = 1;

    /**
     * The three connecting stages are numbered 2 to 4. Their failure codes are 21 to 23, each
     * stage value plus 19.
     */
    public static final int WIFI_STATE_CONNECTING_STAGE1 = 2;
    public static final int WIFI_STATE_CONNECTING_STAGE2 = 3;
    public static final int WIFI_STATE_CONNECTING_STAGE3 = 4;

    /**
     * Codes 5 to 9 cover the results of checking network reachability once the Wi-Fi link is up.
     */
    public static final int WIFI_STATE_NETWORK_CHECKING = 5;
    public static final int WIFI_STATE_NETWORK_ERROR = 6;
    public static final int WIFI_STATE_NETWORK_LIMITED = 7;
    public static final int WIFI_STATE_NETWORK_OK = 8;

    public static final int WIFI_STATE_NETWORK_UNKNOWN = 9;

    /**
     * The authing, stop-account, logout and disconnecting codes move on from 10 to 16. Auth and
     * logout failures get their own codes, 25 and 26.
     */
    public static final int WIFI_STATE_WLAN_AUTHING = 10;
    public static final int WIFI_STATE_WLAN_ONLINE = 11;

    public static final int WIFI_STATE_STOP_ACCOUNT = 12;
    public static final int WIFI_STATE_STOP_ACCOUNT_OK = 13;

    public static final int WIFI_STATE_WLAN_LOGOUT = 14;
    public static final int WIFI_STATE_WLAN_LOGOUT_OK = 15;

    public static final int WIFI_STATE_WLAN_DISCONNECTING = 16;


    public static final int WIFI_STATE_CONNECTING_STAGE1_FAILED = 21;
    public static final int WIFI_STATE_CONNECTING_STAGE2_FAILED = 22;
    public static final int WIFI_STATE_CONNECTING_STAGE3_FAILED = 23;
    public static final int WIFI_STATE_WLAN_AUTH_FAILED = 25;
    public static final int WIFI_STATE_WLAN_LOGOUT_FAILED = 26;
    /**
     * HTTP START
     */

    final static public int HTTP_RESPONSE_OK = 0;
    /**
     * Success is 0 here, the same value as HTTP_RESPONSE_OK just above. Nonzero values 1 to 5 name
     * the failure kinds.
     */
    final static public int ERROR_CODE_OK = 0;
    final static public int ERROR_CODE_DATA_FORMAT = 1;
    final static public int ERROR_CODE_SIGNATURE = 2;
    final static public int ERROR_CODE_NO_CLIENT = 3;
    final static public int ERROR_CODE_NO_USER = 4;
    final static public int ERROR_CODE_LOGIN_EXPIRED = 5;

    /**
     * HTTP END
     */


    final static public String URL_INSTALL = "https://service.example/client/install";
    /**
     * All endpoints share one base address and differ only in path, so a host change must touch
     * every URL here.
     */
    final static public String URL_CHECKIN = "https://service.example/user/checkin";
    final static public String URL_LOGIN = "https://service.example/user/login";
    final static public String URL_LOGOUT = "https://service.example/user/logout";
    final static public String URL_QUERY_DURATION = "https://service.example/user/queryDuration";
    final static public String URL_FEEDBACK = "https://service.example/user/feedback";
    final static public String URL_SHARE = "https://service.example/user/share";



    /**
     * A fixed user agent string for web requests that need one.
     */
    public static final String USER_AGENT_WEB_CUSTOM_0 = "Mozilla/5.0 (eshangwang)";



}
