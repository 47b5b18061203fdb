/*
 * Creates the SDK's five broadcast receivers and registers them on the application context. They
 * listen for connectivity, Wi-Fi state, scan and screen actions, and for the package-specific
 * action names in ActionNames. registerReceivers must run after PelsaBexService.onCreate fills
 * in ActionNames, because the filters read those static strings at call time. unregisterReceivers
 * must only follow a successful registerReceivers, since Android throws IllegalArgumentException
 * when a receiver that was never registered is unregistered.
 */
package com.pelsabex.android.sdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.pelsabex.android.sdk.config.ActionNames;
import com.pelsabex.android.sdk.receiver.WlanTimeoutReceiver;
import com.pelsabex.android.sdk.receiver.LocationReceiver;
import com.pelsabex.android.sdk.receiver.NetworkReceiver;
import com.pelsabex.android.sdk.receiver.ScanReceiver;
import com.pelsabex.android.sdk.receiver.ScreenReceiver;

import portal.prefs.PrefStore;

public final class ReceiverRegistrar
{
  private Context context;
  private BroadcastReceiver networkReceiver;
  private BroadcastReceiver locationReceiver;
  private BroadcastReceiver wlanTimeoutReceiver;
  private BroadcastReceiver screenReceiver;
  private BroadcastReceiver scanReceiver;

  /**
   * The controller argument is not kept, and each receiver is built with no arguments.
   */
  public ReceiverRegistrar(Service service, NetworkFacade controller)
  {
    this.context = service.getApplicationContext();
    new PrefStore(this.context);
    this.networkReceiver = new NetworkReceiver();
    this.locationReceiver = new LocationReceiver();
    this.wlanTimeoutReceiver = new WlanTimeoutReceiver();
    this.screenReceiver = new ScreenReceiver();
    this.scanReceiver = new ScanReceiver();
  }

  public final void registerReceivers()
  {
    IntentFilter networkFilter = new IntentFilter();
    networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    networkFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
    this.context.registerReceiver(this.networkReceiver, networkFilter);

    // The same filter object is reused with SCAN_RESULTS added, so the filter registered for
    // scanReceiver lists all three actions.
    networkFilter.addAction("android.net.wifi.SCAN_RESULTS");
    this.context.registerReceiver(this.scanReceiver, networkFilter);

    IntentFilter timingUsedWlanTimeoutFilter = new IntentFilter();
    timingUsedWlanTimeoutFilter.addAction(ActionNames.timingUsedWlanTimeout);
    timingUsedWlanTimeoutFilter.addAction(ActionNames.timingUsedWlanTimeoutCmcc);
    timingUsedWlanTimeoutFilter.addAction(ActionNames.timingUsedWlanTimeoutCmccWeb);
    timingUsedWlanTimeoutFilter.addAction(ActionNames.timingUsedWlanTimeoutCmccEdu);
    timingUsedWlanTimeoutFilter.addAction(ActionNames.timingUsedWlanTimeoutChinanet);
    timingUsedWlanTimeoutFilter.addAction(ActionNames.timingUsedWlanTimeoutChinanetEdu);
    this.context.registerReceiver(this.wlanTimeoutReceiver, timingUsedWlanTimeoutFilter);

    IntentFilter sinaLocationReceivedFilter = new IntentFilter();
    sinaLocationReceivedFilter.addAction(ActionNames.sinaLocationReceived);
    this.context.registerReceiver(this.locationReceiver, sinaLocationReceivedFilter);

    // SCREEN_ON and SCREEN_OFF are delivered only to receivers registered at run time, as these
    // are.
    IntentFilter screenFilter = new IntentFilter();
    screenFilter.addAction("android.intent.action.SCREEN_ON");
    screenFilter.addAction("android.intent.action.SCREEN_OFF");
    screenFilter.addAction("android.intent.action.USER_PRESENT");
    this.context.registerReceiver(this.screenReceiver, screenFilter);
  }

  /**
   * Each of the five receivers was registered exactly once, so each is unregistered exactly once.
   */
  public final void unregisterReceivers()
  {
    this.context.unregisterReceiver(this.networkReceiver);
    this.context.unregisterReceiver(this.scanReceiver);
    this.context.unregisterReceiver(this.locationReceiver);
    this.context.unregisterReceiver(this.wlanTimeoutReceiver);
    this.context.unregisterReceiver(this.screenReceiver);
  }
}
