/*
 * Sorts ScanResults strongest first: levels -50 and -70 return -1, so -50 comes ahead, and equal
 * levels return 0.
 */
package com.pelsabex.android.sdk.scan;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public final class SignalLevelComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // Elements of any other type throw ClassCastException on these casts.
        ScanResult firstScan = (ScanResult)first;
        ScanResult secondScan = (ScanResult)second;
        if (firstScan.level < secondScan.level)
            return 1;
        if (firstScan.level > secondScan.level)
            return -1;
        return 0;
    }
}
