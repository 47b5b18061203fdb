/*
 * Callback for arriving scan results, with a flag saying whether the update was full.
 */
package com.pelsabex.android.sdk.pub;

public interface ScanResultListener {

    void onScanResultsReceived(boolean isFullyUpdated);
}
