/*
 * Relays each broadcast it receives to WakeLockHelper.startService with true, after putting
 * SdkConfig.policyLocation into the intent's "name" extra; the other three receivers here pass
 * false.
 */
package com.pelsabex.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.net.WakeLockHelper;

public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.putExtra("name", SdkConfig.policyLocation);
        WakeLockHelper.startService(context, intent, true);
    }
}
