package standin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;

import com.pelsabex.android.sdk.service.PelsaBexService;
import com.pelsabex.android.sdk.service.ServiceBinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone under Robolectric: its Wi-Fi radio and the system's service runner.
 * - Runs the SDK's service for started intents (Robolectric only records startService): each intent
 *   started for PelsaBexService reaches the bound service's onStartCommand, as on a phone.
 * - Joins a network the app adds and enables through WifiManager: connection info with that SSID,
 *   an IP and MAC, Wi-Fi as the active network, and the network-state and connectivity broadcasts;
 *   leaves it (back to the previous network) when its configuration is removed.
 * - Turning Wi-Fi on or off sends the Wi-Fi state broadcast; alarms fire when their time comes; background data is on.
 * - Scan results are fed with {@link #scan(String...)}; a Wi-Fi scan then reports them.
 * - {@link Wifi}: updating a saved network with a configuration that holds no SSID (only the id and a priority)
 *   changes only those fields, as on a phone; the stored SSID and security stay (registered in robolectric.properties).
 * - {@link Tasks}: the system's Up (Activity.navigateUpTo, which Robolectric leaves undone) returns to the parent
 *   activity already in the task: it is asked for with FLAG_ACTIVITY_CLEAR_TOP and the source activity finishes.
 * Entry: {@code Device.install()} on the main thread, before or after the app starts its service
 * (binding creates the real service: robolectric.bindRealServices).
 */
public final class Device {

	private static Device current;

	/** The phone's WifiManager under a partial update: Robolectric's replaces the whole stored configuration. */
	@Implements(WifiManager.class)
	public static class Wifi extends ShadowWifiManager {
		@Implementation
		@Override
		protected int updateNetwork(WifiConfiguration config) {
			WifiConfiguration stored = config == null || config.SSID != null ? null : getWifiConfiguration(config.networkId);
			if (stored != null) {
				stored = new WifiConfiguration(stored);
				stored.priority = config.priority;
				config = stored;
			}
			return super.updateNetwork(config);
		}
	}

	/** The system's answer to Activity.navigateUpTo. */
	@Implements(Activity.class)
	public static class Tasks extends ShadowActivity {
		@Implementation
		protected boolean navigateUpTo(Intent upIntent) {
			realActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			realActivity.finish();
			return true;
		}
	}

	private final Application app;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ShadowWifiManager wifi;
	private final ShadowConnectivityManager connectivity;
	private final NetworkInfo previous;
	private PelsaBexService service;
	private boolean binding;
	private int startId;
	private int joinedId = -1;
	private Pair<Integer, Boolean> lastEnabled;
	private Boolean radioOn;

	private Device() {
		app = RuntimeEnvironment.getApplication();
		wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivity = shadowOf(cm);
		connectivity.setBackgroundDataSetting(true);
		previous = cm.getActiveNetworkInfo();
		ShadowAlarmManager.setAutoSchedule(true);
	}

	/** Installs the device for the current application and starts it running on the main looper. */
	public static synchronized Device install() {
		System.setProperty("robolectric.bindRealServices", "true");
		current = new Device();
		current.main.post(current::tick);
		return current;
	}

	/** Feeds the nearby hotspots (strongest first; "NAME:WPA" is a locked one) and reports a finished scan. */
	public void scan(String... ssids) {
		List<ScanResult> results = new ArrayList<>();
		for (int i = 0; i < ssids.length; i++) {
			boolean locked = ssids[i].endsWith(":WPA");
			results.add(ShadowScanResult.newInstance(ssids[i].replace(":WPA", ""), "02:00:00:00:01:0" + i,
					locked ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]", -40 - 5 * i, 2412));
		}
		wifi.setScanResults(results);
		broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	private void tick() {
		if (current != this)
			return;
		runStartedServices();
		followWifi();
		main.postDelayed(this::tick, 100);
	}

	private void runStartedServices() {
		if (service == null) {
			if (!binding && shadowOf(app).peekNextStartedService() != null) {
				binding = true;
				app.bindService(new Intent(app, PelsaBexService.class), new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder binder) {
						service = ((ServiceBinder) binder).getService();
						// the sticky connectivity broadcast a receiver gets when it registers
						NetworkInfo active = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
						broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, active));
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						service = null;
					}
				}, Context.BIND_AUTO_CREATE);
			}
			return;
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null && PelsaBexService.class.getName().equals(intent.getComponent().getClassName()))
				service.onStartCommand(intent, 0, ++startId);
		}
	}

	private void followWifi() {
		boolean on = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
		if (radioOn != null && on != radioOn)
			app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
					on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
		radioOn = on;
		Pair<Integer, Boolean> enabled = wifi.getLastEnabledNetwork();
		if (enabled != null && enabled != lastEnabled) {
			lastEnabled = enabled;
			WifiConfiguration conf = wifi.getWifiConfiguration(enabled.first);
			if (conf != null && enabled.first != joinedId)
				join(conf);
		} else if (joinedId != -1 && wifi.getWifiConfiguration(joinedId) == null) {
			leave();
		}
	}

	private void join(WifiConfiguration conf) {
		joinedId = conf.networkId;
		PortalStandIn.joined(conf.SSID.replace("\"", ""));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(conf.SSID.replace("\"", ""));
		shadowOf(info).setBSSID("02:00:00:00:01:00");
		shadowOf(info).setNetworkId(conf.networkId);
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(info).setRssi(-45);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		wifi.setConnectionInfo(info);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(net).setExtraInfo(conf.SSID);
		announce(net, net);
	}

	private void leave() {
		joinedId = -1;
		wifi.setConnectionInfo(ShadowWifiInfo.newInstance());
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		announce(net, previous);
	}

	private void announce(NetworkInfo net, NetworkInfo active) {
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		connectivity.setActiveNetworkInfo(active);
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, net)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
	}

	/** Delivers like the system: each registered receiver gets its own copy (Robolectric hands all one object). */
	private void broadcast(Intent intent) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.intentFilter.matchAction(intent.getAction())) {
				Intent copy = new Intent(intent);
				main.post(() -> w.broadcastReceiver.onReceive(w.context, copy));
			}
		}
	}
}
