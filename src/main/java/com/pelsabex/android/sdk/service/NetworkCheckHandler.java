/*
 * Handles replies to the service's network checks. what 1 starts a network check with a 2000 delay
 * that reports back to this same handler. 90 reports a possible network fault. 100 reports that
 * more authentication is needed, stores the login URL and calls authenticate. 80 treats the
 * network as usable: it releases the wake lock, then either looks up state for an unknown session
 * or reports the stored one as online and starts monitoring.
 */
package com.pelsabex.android.sdk.service;

import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.pri.bean.Online;

final class NetworkCheckHandler extends Handler
{
  private PelsaBexService service;

  NetworkCheckHandler(PelsaBexService service)
  {
    this.service = service;
  }

  @Override
  public final void handleMessage(Message msg) {
    int what = msg.what;
    if (what == 1) {
      Logger.logWarn("Start cycle network check");
      if (this.service.networkFacade.isConnected()) {
        // The check starts only while connected, and its reply comes back to this handler.
        this.service.networkFacade.checkByDelay(2000L, this.service.networkCheckHandler, new boolean[] { true }); }
    } else {
      if (what == 90)
        PelsaBexService.dispatchStatusMessage(this.service, 6, "当前网络可能发生故障");
      else if (what == 100)
      {
        PelsaBexService.dispatchStatusMessage(this.service, 7, "网络需要进一步认证");
        String ssid = this.service.networkFacade.getSsid();
        // The URL is stored and authenticate runs only for a non-empty ssid that has a pending
        // task.
        if ((!("".equals(ssid))) && (this.service.networkFacade.isSupported(ssid))) {
          String url = msg.getData().getString("url");
          this.service.preferenceStore.putString(PrefKeys.authLoginUrlKey, url);
          this.service.authenticate();
        }
      }
      else if (what == 80)
      {
        this.service.releaseWakeLock();
        String ssid = this.service.networkFacade.getSsid();
        if ((!("".equals(ssid))) && (this.service.networkFacade.isSupported(ssid))) {
          Online online = this.service.sessionStore.getOnline(ssid);
          // With no Online record there is nothing to report as online, so getSession is asked to
          // fetch state through taskHandler instead.
          if (online == null)
          {
            this.service.networkFacade.getSession(ssid, this.service.taskHandler);
          }
          else
          {
            this.service.notifyOnlineSucceeded(ssid, online.getRemainDuration());
            this.service.networkFacade.startHeartBeat(this.service.taskHandler);
          }
        }
      }
    }
  }
}
