/*
 * Fixed key strings that name stored values such as app ID, user ID, auth data and timestamps.
 * Lookups match the exact string, so changing a value here means entries written under the old
 * string are no longer found.
 */
package com.pelsabex.android.sdk.config;

public final class PrefKeys {
    public static String appIdKey;
    public static String appCurrentUserIdKey;
    public static String appAuthKey;
    public static String appAuthExpireSecKey;
    public static String authLoginUrlKey;
    public static String clientOpenUuidKey;
    public static String appAuthSuccessTimestampKey;
    public static String clientIdKey;
    public static String pref1Key;
    public static String logoutUrlPrefixKey;
    public static String loginStubKey;

    static {
        PrefKeys.appIdKey = "pref_app_id";
        PrefKeys.appCurrentUserIdKey = "pref_app_current_user_id";
        PrefKeys.appAuthKey = "pref_app_auth";
        PrefKeys.appAuthExpireSecKey = "pref_app_auth_expire_sec";
        PrefKeys.authLoginUrlKey = "pref_auth_login_url";
        PrefKeys.clientOpenUuidKey = "pref_client_openuuid";
        PrefKeys.appAuthSuccessTimestampKey = "pref_app_auth_success_timestamp";
        // The field names and values differ in shape: clientIdKey holds "pref_0" and pref1Key
        // holds "pref_1".
        PrefKeys.clientIdKey = "pref_0";
        PrefKeys.pref1Key = "pref_1";
        // These last two values start with "prefs_" rather than "pref_", and this one alone ends
        // in an underscore.
        PrefKeys.logoutUrlPrefixKey = "prefs_logouturl_";
        PrefKeys.loginStubKey = "prefs_login_stub";
    }
}
