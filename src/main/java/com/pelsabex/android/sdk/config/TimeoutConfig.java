/*
 * Units differ: account expiry is 300 seconds (5 min), the heartbeat period is 180,000 ms (3 min)
 * and the delay is 60,000 ms (1 min).
 */
package com.pelsabex.android.sdk.config;

public final class TimeoutConfig {
    public static long accountExpirySec;
    public static long heartbeatPeriodMs;
    public static long heartbeatDelayMs;

    static {
        TimeoutConfig.accountExpirySec = 300L;
        TimeoutConfig.heartbeatPeriodMs = 180000L;
        TimeoutConfig.heartbeatDelayMs = 60000L;
    }
}
