/*
 * Handles the service's general replies. A SdkConfig.logoutResultWhat message stores a true result
 * flag under its taskId, and what 1510040 saves the renewed network's remaining duration and then
 * reports renewal success to the listeners.
 */
package com.pelsabex.android.sdk.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.SdkConfig;

final class MainHandler extends Handler
{
  private PelsaBexService service;

  MainHandler(PelsaBexService service)
  {
    this.service = service;
  }

  @Override
  public final void handleMessage(Message msg) {
    int what = msg.what;
    Bundle data = msg.getData();
    if (what == SdkConfig.logoutResultWhat)
    {
      String taskId = data.getString("taskId");
      boolean result = data.getBoolean("result");
      // A false result is dropped, so logoutFinish only ever receives true.
      if (result)
        this.service.networkFacade.logoutFinish(taskId, result);
    }
    else if (what == 1510040)
    {
      this.service.networkFacade.scheduleTimeoutAlarm(data.getString("ssid"), data.getInt("remainDuration"));
      PelsaBexService.notifyRenewResult(this.service, true, msg);
    }
  }
}
