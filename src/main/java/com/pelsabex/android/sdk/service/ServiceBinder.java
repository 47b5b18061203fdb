/*
 * Binder whose getService returns the PelsaBexService it was built with.
 */
package com.pelsabex.android.sdk.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    private PelsaBexService service;

    public ServiceBinder(PelsaBexService service) {
        this.service = service;
    }

    public final PelsaBexService getService() {
        return this.service;
    }
}
