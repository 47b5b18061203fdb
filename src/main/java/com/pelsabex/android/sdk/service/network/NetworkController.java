/*
 * Wraps the system connectivity, telephony and Wi-Fi managers for the SDK. It offers state
 * queries, Wi-Fi scans, a Wi-Fi lock, mobile-data switching through hidden platform methods
 * reached by reflection, and a route keeper. startRouteKeeper sets the shared running flag and
 * starts a MobileDataKeeper thread that calls back into addMobileRoute. stopRouteKeeper clears the
 * flag, releases the enableHIPRI feature and interrupts that thread, so it must follow a start.
 * The Wi-Fi lock lives on the RootDetector singleton, so separate controllers and the static
 * release all act on the same lock.
 */
package com.pelsabex.android.sdk.service.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.telephony.TelephonyManager;

import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 网络控制
 * 
 */
public final class NetworkController {
	private static String WIFI_LOCK_TAG = "wifilock_key";
	/**
	 * 网络连接管理
	 */
	ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;
	/**
	 * 是否运行状态
	 */
	AtomicBoolean running = new AtomicBoolean(false);
	Context context;
	private Thread routingThread = null;

	public NetworkController(Context context) {
		this.context = context;
		connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		telephonyManager = (TelephonyManager) context.getSystemService("phone");
		wifiManager = (WifiManager) context.getSystemService("wifi");
	}

	/**
	 * 等待移动数据连接后，请求经由移动网络到主机的路由
	 * 
	 * @return 是否成功
	 */
	boolean addMobileRoute(String host) {
		if (connectivityManager == null) {
			Logger.logInfo("ConnectivityManager is null, cannot try to force a mobile connection");
			return false;
		}
		int iCount = 0;
		boolean bResult = false;
		try {
			// Polls type 5 once a second for at most 30 tries, stopping early on CONNECTED or when
			// running is cleared. An interrupt jumps past the loop to the checks below.
			while (running.get() && iCount < 30) {
				State state = connectivityManager.getNetworkInfo(5).getState();
				Logger.logDebug("Waiting for mobile data on. State " + state);
				if (state.compareTo(State.CONNECTED) == 0) {
					break;
				}
				Thread.sleep(1000L);
				iCount++;
			}
		} catch (InterruptedException ex) {
		}
		if (!running.get()) {
			Logger.logInfo("Mobile data is turned off while waiting for routing.");
			return false;
		}
		// The state is read again after the wait so that a timeout can be told apart from a late
		// connection.
		if (connectivityManager.getNetworkInfo(5).getState().compareTo(State.CONNECTED) != 0) {
			Logger.logError("Mobile data is still turned off after 30 sec of waiting.");
			return false;
		}
		Logger.logDebug("Adding routing for " + host);
		InetAddress byName = resolveHost(host);
		if (byName == null) {
			Logger.logError("Failed to resolve " + host);
			return false;
		}
		byte[] address = byName.getAddress();
		int iAddress = ((address[0] & 255) | ((address[1] & 255) << 8)) | ((address[2] & 255) << 16)
				| ((address[3] & 255) << 24);
		bResult = connectivityManager.requestRouteToHost(5, iAddress);
		Logger.logInfo("requestRouteToHost result: " + bResult);
		if (!bResult) {
			Logger.logError("Wrong requestRouteToHost result: expected true, but was false");
			return false;
		}
		return bResult;
	}

	/**
	 * Returns null instead of throwing when the name cannot be resolved; addMobileRoute checks for
	 * that.
	 */
	private static InetAddress resolveHost(String host) {
		InetAddress byName = null;
		try {
			byName = InetAddress.getByName(host);
		} catch (UnknownHostException ex) {
		}
		return byName;
	}

	/**
	 * Acts only on the lock already stored in RootDetector, so it does nothing if acquireWifiLock
	 * never ran or the lock is no longer held.
	 */
	public static void releaseWifiLock(Context context) {
		WifiLock wifiLock = RootDetector.getInstance(context).wifiLock;
		if ((wifiLock != null) && (wifiLock.isHeld())) {
			wifiLock.release();
		}
	}

	/**
	 * 获取当前SSID
	 * 
	 * @return 当前SSID
	 */
	public final String getCurrentSsid() {
		String currentSsid = null;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			currentSsid = wifiInfo.getSSID();
		}
		if (currentSsid == null) {
			return "";
		}
		// getSSID can return the name wrapped in double quotes, so every quote character is
		// removed: "\"CMCC\"" becomes "CMCC".
		currentSsid = currentSsid.replace("\"", "");
		return currentSsid;
	}

	/**
	 * 获取WIFI锁
	 * 
	 * @param context
	 */
	public final void acquireWifiLock(Context context) {
		WifiLock wifiLock = RootDetector.getInstance(context).wifiLock;
		if (wifiLock == null) {
			// The lock is created once and kept on the RootDetector singleton, so repeated calls
			// reuse it, and the isHeld check keeps it from being acquired twice.
			wifiLock = wifiManager.createWifiLock(WIFI_LOCK_TAG);
			RootDetector.getInstance(context).wifiLock = wifiLock;
		}
		if (!(wifiLock.isHeld())) {
			wifiLock.acquire();
		}
	}

	/**
	 * 设置移动网络连接
	 * 
	 * @param isEnabled 是否可用
	 */
	public final void setMobileDataEnabled(boolean isEnabled) {
		Logger.logInfo("操作移动数据网络:" + isEnabled);
		// When enabling, the method returns early if type 0 is already connected or connecting;
		// disabling always goes on to the platform call.
		if (isEnabled) {
			NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(0);
			boolean bConnected = (mobileNetworkInfo != null) && mobileNetworkInfo.isConnectedOrConnecting();
			if (bConnected) {
				return;
			}
		}
		try {
			// From SDK version 9 on, the first public method named setMobileDataEnabled is
			// invoked. Below that, the object returned by the hidden getITelephony is asked to
			// enableDataConnectivity or disableDataConnectivity. Any reflection failure is logged
			// and swallowed, so callers get no failure signal.
			if (RootDetector.getSdkVersion() >= 9) {
				Method[] methods = connectivityManager.getClass().getMethods();
				for (Method method : methods) {
					if ("setMobileDataEnabled".equals(method.getName())) {
						method.setAccessible(true);
						method.invoke(connectivityManager, isEnabled);
						break;
					}
				}
				return;
			}
			Method method2 = telephonyManager.getClass().getDeclaredMethod("getITelephony");
			method2.setAccessible(true);
			Object mobileConnect = method2.invoke(telephonyManager);
			mobileConnect.getClass().getMethod((isEnabled ? "enable" : "disable") + "DataConnectivity")
					.invoke(mobileConnect);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.logError("error:mobile connect:" + ex);
		}
	}

	/**
	 * 是否WIFI网络可用
	 * 
	 * @return 是否可用
	 */
	public final boolean isWifiEnabled() {
		boolean wifiEnabled = this.wifiManager.isWifiEnabled();
		return wifiEnabled;
	}

	/**
	 * 获取当前网络信息
	 * 
	 * @return 网络信息
	 */
	public final NetworkInfo getActiveNetworkInfo() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info;
	}

	/**
	 * 是否活动的数据连接
	 * 
	 * @return 是否活动
	 */
	public final boolean isBackgroundDataEnabled() {
		// True only when the background-data setting is on and some network is active.
		boolean bConnected = connectivityManager.getBackgroundDataSetting()
				&& (connectivityManager.getActiveNetworkInfo() != null);
		return bConnected;
	}

	/**
	 * 是否WIFI连接
	 * 
	 * @return 是否已是WIFI连接
	 */
	public final boolean isWifiConnected() {
		boolean bConnected = false;
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Checks the active network for type 1 first, then falls back to whether the type 1 entry
		// reports itself connected.
		if (info != null && info.getType() == 1) {
			bConnected = true;
		} else {
			NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(1);
			bConnected = (wifiNetworkInfo != null) && wifiNetworkInfo.isConnected();
		}
		return bConnected;
	}

	/**
	 * 开始WIFI扫描
	 */
	public final void startWifiScan() {
		wifiManager.startScan();
	}

	/**
	 * 获取扫描结果
	 * 
	 * @return 扫描结果
	 */
	public final List<android.net.wifi.ScanResult> getScanResults() {
		return this.wifiManager.getScanResults();
	}

	/**
	 * 是否移动数据连接
	 * 
	 * @return 是否移动数据连接
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public final boolean isMobileDataEnabled() {
		boolean isEnabled = false;
		try {
			// Calls the hidden getMobileDataEnabled by reflection; any failure, including the
			// method being absent, yields false.
			Class c = Class.forName(connectivityManager.getClass().getName());
			Method m = c.getDeclaredMethod("getMobileDataEnabled");
			m.setAccessible(true);
			isEnabled = ((Boolean) m.invoke(connectivityManager)).booleanValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			isEnabled = false;
		}
		return isEnabled;
	}

	public final void startRouteKeeper() {
		running.set(true);
		routingThread = new Thread(new MobileDataKeeper(this));
		routingThread.start();
	}

	public final void stopRouteKeeper() {
		running.set(false);
		try {
			// Releases the enableHIPRI request that MobileDataKeeper makes; on platforms that
			// throw here, the error is only logged.
			this.connectivityManager.stopUsingNetworkFeature(0, "enableHIPRI");
		} catch (UnsupportedOperationException ex) { // targets from API 23 on
			Logger.logError("error:stop mobile route:" + ex);
		}
		this.routingThread.interrupt();
		this.routingThread = null;
	}

	/**
	 * 是否移动网络连接
	 * 
	 * @return 是否连接
	 */
	public final boolean isMobileConnected() {
		boolean bConnected = false;
		if (connectivityManager == null) {
			Logger.logInfo("ConnectivityManager is null, cannot try to force a mobile connection");
		} else if (connectivityManager.getNetworkInfo(5) != null
				&& connectivityManager.getNetworkInfo(5).getState().compareTo(State.CONNECTED) == 0) {
			bConnected = true;
		}
		return bConnected;
	}

}
