package com.pelsabex.android.sdk.config;

/**
 * Broadcast action names, prefixed with the host app's package name by PelsaBexService.onCreate.
 */
public final class ActionNames {
    public static String timingUsedWlanTimeout;
    public static String timingUsedWlanTimeoutCmcc;
    public static String timingUsedWlanTimeoutCmccWeb;
    public static String timingUsedWlanTimeoutCmccEdu;
    public static String timingUsedWlanTimeoutChinanet;
    public static String timingUsedWlanTimeoutChinanetEdu;
    public static String sinaLocationReceived;
}
