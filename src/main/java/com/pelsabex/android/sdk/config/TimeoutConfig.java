package com.pelsabex.android.sdk.config;

public final class TimeoutConfig {
    public static long shortTimeoutMs;
    public static long mediumTimeoutMs;
    public static long longTimeoutMs;

    static {
        TimeoutConfig.shortTimeoutMs = 300L;
        TimeoutConfig.mediumTimeoutMs = 180000L;
        TimeoutConfig.longTimeoutMs = 60000L;
    }
}
