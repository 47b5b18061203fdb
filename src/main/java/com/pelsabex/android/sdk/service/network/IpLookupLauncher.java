/*
 * Starts an IpLookupThread with a new HttpRequester on the stored context; lookupIp returns at
 * once and the result arrives later as a broadcast.
 */
package com.pelsabex.android.sdk.service.network;

import android.content.Context;

import com.pelsabex.android.sdk.http.HttpRequester;

/**
 * IP查询
 * 
 */
public final class IpLookupLauncher {
	public Context context;

	public IpLookupLauncher(Context context) {
		this.context = context;
	}

	public final void lookupIp() {
		HttpRequester httpClient = new HttpRequester(this.context);
		new IpLookupThread(this, httpClient).start();
	}
}
