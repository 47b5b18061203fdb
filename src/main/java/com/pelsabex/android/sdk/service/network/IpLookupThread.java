/*
 * Fetches the device's IP-based location as JSON on its own thread and announces it with a
 * broadcast carrying the ActionNames.sinaLocationReceived action.
 */
package com.pelsabex.android.sdk.service.network;

import android.content.Intent;

import com.pelsabex.android.sdk.config.ActionNames;
import com.pelsabex.android.sdk.http.HttpRequester;

/**
 * IP查询线程
 * 
 */
final class IpLookupThread extends Thread {
	private IpLookupLauncher owner;
	private final HttpRequester httpClient;

	IpLookupThread(IpLookupLauncher owner, HttpRequester httpClient) {
		super();
		this.owner = owner;
		this.httpClient = httpClient;
	}

	@Override
	public final void run() {
		String strResult;
		String url = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";
		strResult = httpClient.get(url, null);
		Intent intent = new Intent(ActionNames.sinaLocationReceived);
		// The broadcast is sent even when the response is empty; receivers then find no "result"
		// extra.
		if (!(("").equals(strResult))) {
			intent.putExtra("result", strResult);
		}
		this.owner.context.sendBroadcast(intent);
	}
}
