package com.pelsabex.android.sdk.net;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.pelsabex.android.sdk.service.PelsaBexService;

public final class WakeLockHelper {
	
	private static String tag = "wakeLock";

	public static void startService(Context context, Intent src, boolean createWakeLock) {

		Intent intent = new Intent(context, PelsaBexService.class);
		intent.putExtra("intent", src);
		if (createWakeLock) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			WakeLock wakeLock = RootDetector.getInstance(context).wakeLock;
			if (wakeLock == null) {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
				RootDetector.getInstance(context).wakeLock = wakeLock;
			}
			wakeLock.acquire();
		}
		context.startService(intent);
	}
	
	public static void releaseWakeLock(Context context){
		WakeLock wakeLock = RootDetector.getInstance(context).wakeLock;
		if(wakeLock!=null && wakeLock.isHeld()){
			wakeLock.release();
		}
	}
}
