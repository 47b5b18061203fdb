/*
 * Handles the six timed Wi-Fi usage timeout actions with one routine, and only logs any other
 * action. A timeout is acted on only when the intent's appID equals the stored app ID and
 * SessionStore holds an online record for the intent's SSID. In that case it schedules task 222
 * and asks the service to stop the account with SdkConfig.wlanTimeoutStopType. Context, prefs and
 * WifiConnector are created lazily on the first broadcast, and handler and service must be set
 * beforehand.
 */
package com.pelsabex.android.sdk.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelsabex.android.sdk.config.ActionNames;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.task.TaskScheduler;
import com.pelsabex.android.sdk.service.NetworkFacade;
import com.pelsabex.android.sdk.wifi.WifiConnector;

import portal.prefs.PrefStore;

public final class WlanPolicy implements Policy {

    private Context context;

    private Handler handler;

    private NetworkFacade service;

    private PrefStore prefs;

    private WifiConnector wifiHelper;

    private void onWlanUsedTimeout(Context context, Intent intent) {
        Logger.logWarn("wlan used timeout");
        String intentAppID = intent.getStringExtra("appID");
        String ssid = intent.getStringExtra("ssid");
        // Reads the stored app ID through the context cached on the first broadcast, not the one
        // passed in.
        String appID = new PrefStore(this.context).getString(PrefKeys.appIdKey, "");
        Logger.logInfo("[onWlanUsedTimeout] intentAppID: " + intentAppID + " and appId: " + appID);
        Logger.logInfo("[onWlanUsedTimeout] ssid:" + ssid);
        // A null or mismatched appID drops the timeout without logging beyond the two info lines.
        if (intentAppID != null && intentAppID.equals(appID)) {
            if (SessionStore.get(context).getOnline(ssid) != null) {
                RootDetector.getInstance(this.context);
                // Task 222 is scheduled with 5000 and the handler before stopAccount is called, so
                // the scheduling happens even if the stop call fails.
                TaskScheduler.schedule(this.context, 222, 5000, handler);
                service.stopAccount(ssid, SdkConfig.wlanTimeoutStopType, handler);
            } else {
                Logger.logInfo("[onWlanUsedTimeout] online is null");
            }
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        // Only the first context seen is kept; later broadcasts do not replace it.
        if(this.context == null)
            this.context = context;

        if (this.prefs == null)
            prefs = new PrefStore(context);

        if (this.wifiHelper == null)
            wifiHelper = new WifiConnector(context);

        String action = intent.getAction();
        Logger.logInfo("wlan policy action:" + action);
        // All six timeout actions take the same path, so the action name itself does not change
        // the outcome.
        if (ActionNames.timingUsedWlanTimeout.equals(action)) {
            onWlanUsedTimeout(context, intent);
        } else if (ActionNames.timingUsedWlanTimeoutCmcc.equals(action)) {
            onWlanUsedTimeout(context, intent);
        } else if (ActionNames.timingUsedWlanTimeoutCmccWeb.equals(action)) {
            onWlanUsedTimeout(context, intent);
        } else if (ActionNames.timingUsedWlanTimeoutCmccEdu.equals(action)) {
            onWlanUsedTimeout(context, intent);
        } else if (ActionNames.timingUsedWlanTimeoutChinanet.equals(action)) {
            onWlanUsedTimeout(context, intent);
        } else if (ActionNames.timingUsedWlanTimeoutChinanetEdu.equals(action)) {
            onWlanUsedTimeout(context, intent);
        }
	}

	/**
	 * Must be set before a timeout broadcast, since the handler is passed on to scheduling and
	 * stopAccount.
	 */
	@Override
	public void setHandler(Handler h) {
		this.handler = h;
	}
	
	/**
	 * Must be set before a timeout broadcast, since stopAccount is called on this field without a
	 * null check.
	 */
	@Override
	public void setService(NetworkFacade s) {
		this.service = s;
	}
	
}
