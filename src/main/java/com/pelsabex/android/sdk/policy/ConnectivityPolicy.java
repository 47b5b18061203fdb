/*
 * Reacts to connectivity and Wi-Fi state broadcasts by posting numbered messages to a handler and
 * updating the shared RootDetector login state. For a connectivity change it builds a summary
 * string from the network type, connection flag and SSID or extra info, and drops any broadcast
 * whose summary matches the previous one. A connected supported Wi-Fi network gets a Wi-Fi lock
 * and cancels scheduled task 40. Any other connection, or a Wi-Fi disconnect, resets the shared
 * state. Both setHandler and setService must run before onReceive, since both fields are
 * dereferenced without null checks.
 */
package com.pelsabex.android.sdk.policy;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.service.NetworkFacade;
import com.pelsabex.android.sdk.task.TaskScheduler;

import portal.prefs.PrefStore;

public final class ConnectivityPolicy implements Policy {

	private Handler handler;

	/**
	 * 上次网络信息, 避免同一个网络连接广播多次进入
	 */
	private String lastNetworkInfo = "";

	private NetworkFacade service;
	
	private PrefStore prefs;

	/**
	 * The AUTHENTICATED check must run before the state is overwritten with INITIAL, so 132 is
	 * posted only when leaving an authenticated session. Clearing lastNetworkInfo makes the next
	 * broadcast count as new even if its summary matches.
	 */
	private void resetConnectionState(final Context context) {
		lastNetworkInfo = "";
		RootDetector.getInstance(context).loginStep = 0;
		if (RootDetector.getInstance(context).connectionState == ConnectionState.AUTHENTICATED) {
			handler.sendEmptyMessage(132);
		}
		RootDetector.getInstance(context).connectionState = ConnectionState.INITIAL;
		service.releaseWifiLock(context);
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		if (prefs == null)
			prefs = new PrefStore(context);

    	final String action = intent.getAction();
        // 监听网络连接的变化
    	if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
    		final NetworkInfo networkInfo = service.getNetworkInfo();
    		// Clearing the summary here stops a later reconnect to the same network from being
    		// dropped as a duplicate.
    		if (networkInfo == null) {
    			lastNetworkInfo = "";
                Logger.logWarn("OnConnectivityChanged event: networkInfo is null");
    		} else {
                int networkType = networkInfo.getType();
        		// Other network types return early without touching lastNetworkInfo, so they do
        		// not break duplicate detection for Wi-Fi or mobile.
        		if ((networkType != ConnectivityManager.TYPE_WIFI) &&
        				(networkType != ConnectivityManager.TYPE_MOBILE)) {
	                Logger.logWarn("Other OnConnectivityChanged event: networkInfo=" + networkInfo);
	                return;
        		}
                Logger.logInfo(networkInfo.toString());
    			// 网络信息摘要: 类型-是否连接[-ssid或extraInfo]
    			final StringBuilder sb = new StringBuilder();
    			// With TYPE_WIFI being 1, a connected Wi-Fi network gives "1-true-" followed by
    			// the SSID, and a disconnected one gives just "1-false".
    			sb.append(networkType).append('-').append(networkInfo.isConnected());
    			if (networkInfo.isConnected()) {
					// Message 180 is posted for any connected Wi-Fi or mobile network before the
					// duplicate check, so repeated broadcasts still send it.
					handler.sendEmptyMessage(180);
    				if (networkType == ConnectivityManager.TYPE_WIFI) {
						sb.append('-').append(service.getSsid());
    				} else {
    					sb.append('-').append(networkInfo.getExtraInfo());
    				}
    			}
                Logger.logDebug("lastNetworkInfo=" + lastNetworkInfo);
                Logger.logDebug("currentNetworkInfo=" + sb.toString());
                if (sb.toString().equals(lastNetworkInfo)) {
                    Logger.logWarn("Duplicate OnConnectivityChanged event: networkInfo=" + networkInfo);
        			return;
    			}
				// The summary is stored before acting, so a broadcast arriving during the handling
				// below is treated as a duplicate.
				lastNetworkInfo = sb.toString();
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo.isConnected()) {
                        RootDetector.getInstance(context).loginStep = 0;
                        handler.sendEmptyMessage(130);
						// The SSID is read again after the status check, and isSupported decides
						// between holding the lock and a full reset.
						service.checkNetworkStatus(handler);
                        final String ssid = service.getSsid();
						boolean hasTask = service.isSupported(ssid);
                        if (hasTask) {
                            Logger.logError("in supportedWlanConnected");
							service.acquireWifiLock(context);
							TaskScheduler.cancel(context, 40);
						} else {
                            resetConnectionState(context);
                        }
                    } else {
                        Logger.logInfo("in wifiDisconnected");
                        handler.sendEmptyMessage(131);
                        resetConnectionState(context);
                    }
                } else {
                    // A connected mobile network resets the Wi-Fi login state. A disconnected
                    // mobile network only updates the stored summary.
                    if (networkInfo.isConnected())
                        resetConnectionState(context);
                }
    		}
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra yields -1 and falls to default, as does every state other than
            // disabled.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)) {
            case WifiManager.WIFI_STATE_DISABLED: // 在后台被关闭
            	// Only the disabled state posts anything: 1015 first, then 129.
            	handler.sendEmptyMessage(1015);
            	handler.sendEmptyMessage(129);
                break;
            default:
            	break;
            }

    	}
    }

    @Override
    public void setHandler(Handler h) {
		this.handler = h;
	}

	@Override
	public void setService(NetworkFacade s) {
		this.service = s;
	}

}
