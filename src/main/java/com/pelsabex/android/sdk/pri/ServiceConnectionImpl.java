/*
 * Bridges Android's bind callbacks to the manager: on connection it takes the service from the
 * binder and pushes the manager's listener list to it.
 */
package com.pelsabex.android.sdk.pri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelsabex.android.sdk.service.ServiceBinder;

final class ServiceConnectionImpl implements ServiceConnection {
    private PelsaBexManager owner;

    ServiceConnectionImpl(PelsaBexManager manager) {
        owner = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        owner.pelsaBexService = ((ServiceBinder) service).getService();
        // Covers every listener added before binding, since those adds could not reach the
        // service.
        owner.notifyWifiServiceListeners();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
