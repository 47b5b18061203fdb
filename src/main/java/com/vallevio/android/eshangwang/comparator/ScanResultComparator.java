/*
 * Orders Wi-Fi scan results by signal level, strongest first.
 */
package com.vallevio.android.eshangwang.comparator;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public class ScanResultComparator implements Comparator<ScanResult> {

    @Override
    public int compare(ScanResult lhs, ScanResult rhs) {
        int left = lhs.level;
        int right = rhs.level;
        // With levels -70 and -40, the result is 1, so -70 sorts after -40.
        if (left < right) {
            return 1;
        } else if (left > right) {
            return -1;
        } else {
            return 0;
        }
    }

}
