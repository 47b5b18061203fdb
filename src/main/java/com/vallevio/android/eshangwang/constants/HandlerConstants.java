/*
 * Holds Message.what codes that handlers receive for the results of install, checkin, duration
 * query, share, feedback, login and logout requests. It also holds general network and server
 * error codes from 500 up, and a Wi-Fi enable timeout. The values are not unique across groups, so
 * a handler can only tell codes apart by which request it sent. SplashActivity's installHandler,
 * for example, switches on INSTALL_OK, INSTALL_FAILED, INSTALL_EXCEPTION and NETWORK_DISABLED and
 * ignores the rest.
 */
package com.vallevio.android.eshangwang.constants;

public class HandlerConstants {
    //install send
    final public static int HANDLER_MESSAGE_CODE_INSTALL_SENT = 1;
    /**
     * Install codes run from 1 to 10.
     */
    final public static int HANDLER_MESSAGE_CODE_INSTALL_IMEI_ERR = 2;
    final public static int HANDLER_MESSAGE_CODE_INSTALL_MACADDR_ERR = 3;
    final public static int HANDLER_MESSAGE_CODE_INSTALL_SENDING = 4;
    final public static int HANDLER_MESSAGE_CODE_INSTALL_OK = 5;
    final public static int HANDLER_MESSAGE_CODE_INSTALL_EXCEPTION = 6;
    final public static int HANDLER_MESSAGE_CODE_INSTALL_IMEI_NULL = 7;
    final public static int HANDLER_MESSAGE_CODE_INSTALL_PACKAGE_DAMAGE = 8;
    final public static int HANDLER_MESSAGE_CODE_INSTALL_TIME_EXCEPTION = 9;
    /**
     * This value, 10, is the same as HANDLER_MESSAGE_CODE_CHECKIN_OK below, so a switch holding
     * both constants would not compile.
     */
    final public static int HANDLER_MESSAGE_CODE_INSTALL_FAILED = 10;

    //checkin
    final public static int HANDLER_MESSAGE_CODE_CHECKIN_OK = 10;
    final public static int HANDLER_MESSAGE_CODE_CHECKIN_DUP = 11;
    final public static int HANDLER_MESSAGE_CODE_CHECKIN_FAILED = 12;
    final public static int HANDLER_MESSAGE_CODE_CHECKIN_EXCEPTION = 13;

    //query duration
    final public static int HANDLER_MESSAGE_CODE_QUERY_DURATION_OK = 2;
    /**
     * Duration codes 2 to 4 reuse the values of install IMEI_ERR, MACADDR_ERR and SENDING.
     */
    final public static int HANDLER_MESSAGE_CODE_QUERY_DURATION_FAILED = 3;
    final public static int HANDLER_MESSAGE_CODE_QUERY_DURATION_EXCEPTION = 4;

    //share
    final public static int HANDLER_MESSAGE_CODE_SHARE_OK = 20;
    /**
     * Share, feedback, login and logout take the blocks from 20, 30, 40 and 45, which keeps them
     * clear of each other.
     */
    final public static int HANDLER_MESSAGE_CODE_SHARE_FAILED = 21;
    final public static int HANDLER_MESSAGE_CODE_SHARE_EXCEPTION = 22;


    //feedback
    final public static int HANDLER_MESSAGE_CODE_FEEDBACK_OK = 30;
    final public static int HANDLER_MESSAGE_CODE_FEEDBACK_FAILED = 31;
    final public static int HANDLER_MESSAGE_CODE_FEEDBACK_EXCEPTION = 32;

    //login
    final public static int HANDLER_MESSAGE_CODE_LOGIN_OK = 40;
    final public static int HANDLER_MESSAGE_CODE_LOGIN_EXIST = 41;
    final public static int HANDLER_MESSAGE_CODE_LOGIN_FAILED = 42;
    final public static int HANDLER_MESSAGE_CODE_LOGIN_EXCEPTION = 43;

    //logout
    final public static int HANDLER_MESSAGE_CODE_LOGOUT_OK = 45;
    final public static int HANDLER_MESSAGE_CODE_LOGOUT_FAILED = 46;
    final public static int HANDLER_MESSAGE_CODE_LOGOUT_EXCEPTION = 47;


    /**
     * These codes are not tied to one request type, and their range from 500 up stays outside all
     * the per-request ranges.
     */
    final public static int HANDLER_MESSAGE_CODE_NETWORK_DISABLED = 500;
    final public static int HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON = 501;
    final public static int HANDLER_MESSAGE_CODE_REQUEST_ERROR_FORMAT = 502;
    final public static int HANDLER_MESSAGE_CODE_REQUEST_ERROR_SIGNATURE = 503;
    final public static int HANDLER_MESSAGE_CODE_CLIENT_NOT_EXIST = 504;
    final public static int HANDLER_MESSAGE_CODE_USER_NOT_EXIST = 505;
    final public static int HANDLER_MESSAGE_CODE_USER_COOKIE_EXPIRED = 506;
    final public static int HANDLER_MESSAGE_CODE_CLIENT_NEED_UPGRADE = 507;

    /**
     * This value lies outside every other range in the file.
     */
    final public static int HANDLER_MESSAGE_CODE_ENABLE_WIFI_TIMEOUT = 3456;
}
