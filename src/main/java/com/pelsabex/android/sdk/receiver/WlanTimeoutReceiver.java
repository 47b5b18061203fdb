package com.pelsabex.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.net.WakeLockHelper;

public class WlanTimeoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.putExtra("name", SdkConfig.policyDonkey);
        WakeLockHelper.startService(context, intent, true);
    }
}
