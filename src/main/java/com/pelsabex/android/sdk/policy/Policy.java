/*
 * Contract for broadcast handlers created by PolicyFactory; implementations use the handler and
 * service from the setters inside onReceive.
 */
package com.pelsabex.android.sdk.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelsabex.android.sdk.service.NetworkFacade;

public interface Policy {

	public void onReceive(Context context, Intent intent);

	public void setHandler(Handler handler);
	
	void setService(NetworkFacade service);

}
