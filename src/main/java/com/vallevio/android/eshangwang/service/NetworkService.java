/*
 * Wraps the system connectivity, telephony and Wi-Fi managers, which are fetched once in the
 * constructor, behind queries and toggles for mobile data and Wi-Fi. Most methods read those
 * managers directly, with null checks folded in. The mobile-data toggle, active scan, tethering
 * check and mobile-data query reach hidden framework methods by reflection and swallow any
 * failure. BizService uses isNetworkAvailable to decide whether to send a request at all. No state
 * is kept beyond the three managers, so every answer reflects the system at call time.
 */
package com.vallevio.android.eshangwang.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.vallevio.android.eshangwang.util.WifiUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 处理网络.
 */
public class NetworkService {

	private final String TAG = getClass().getSimpleName();
	/** 锁 */
	private static String WIFILOCK_KEY = "wifilock_key";
	private static String MULTICAST_LOCK_KEY = "multicastLock";
	private Context ctx;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;

	/**
	 * Constructor for network.
	 * 
	 * @param ctx
	 */
	public NetworkService(Context ctx) {
		super();
		this.ctx = ctx;
		connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 获取当前网络状态.
	 */
	public NetworkInfo.State getNetworkStatus() {
		NetworkInfo.State state = null;
		// Only the mobile network is inspected, and null is returned when the device has no mobile
		// NetworkInfo.
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			state = networkInfo.getState();
		}
		return state;
	}

	/**
	 * 获取无线状态.
	 * 
	 * @return Unknown, Disabled, Disabling, Enabling or Enabled.
	 */
	public int getWifiStatus() {
		return wifiManager.getWifiState();
	}

	/**
	 * 获取连接状态(获取ip地址状态).
	 * 
	 * @return
	 */
	public NetworkInfo.DetailedState getWifiConnectStatus() {
		NetworkInfo.DetailedState state = null;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (null != wifiInfo) {
			state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
		}
		// When the supplicant state maps to OBTAINING_IPADDR but the Wi-Fi NetworkInfo already
		// reports connected, CONNECTED is returned. Any other state is returned unchanged, and
		// null is returned when there is no WifiInfo.
		if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
			NetworkInfo networkInfo = getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null && networkInfo.isConnected()) {
				state = NetworkInfo.DetailedState.CONNECTED;
			}
		}
		return state;
	}

	/**
	 * 获取连接的SSID.
	 * 
	 * @return 去掉引号的SSID，未知时为空串
	 */
	public String getConnectingSsid() {
		String ssid = null;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (null != wifiInfo) {
			ssid = wifiInfo.getSSID();
		}
		// For example, a reported "HomeNet" in quotes becomes HomeNet, while the <unknown ssid>
		// placeholder and null both give an empty string.
		return ssid == null || "<unknown ssid>".equals(ssid) ? "" : ssid.replace("\"", "");
	}

	public String getConnectedSsid() {
		String ssid = null;
		NetworkInfo networkInfo = getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Unlike getConnectingSsid, this reads the SSID only while Wi-Fi is connected, and it does
		// not filter out the unknown placeholder.
		if (networkInfo != null && networkInfo.isConnected()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ssid = wifiInfo.getSSID();
		}
		return ssid == null ? "" : ssid.replace("\"", "");
	}

	/**
	 * 获取连接信息.
	 * 
	 * @return
	 */
	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * Set the mobile network state to enabled or disabled.
	 * 
	 * @param enabled
	 */
	public void setMobileNetworkEnabled(boolean enabled) {
		// Enabling is skipped when mobile data is already connected or connecting; disabling
		// always goes ahead.
		if (!enabled || !isNetworkEnabled()) {
			try {
				Method method;
				// From SDK 9 on, the first public ConnectivityManager method named
				// setMobileDataEnabled is invoked with the flag. Older versions fetch the internal
				// telephony object and call its enableDataConnectivity or disableDataConnectivity.
				// Any reflection failure is printed and the call returns quietly.
				if (Build.VERSION.SDK_INT >= 9) {
					Method meths[] = connectivityManager.getClass()
							.getMethods();
					for (int i = 0, l = meths.length; i < l; i++) {
						method = meths[i];
						if ("setMobileDataEnabled"
								.equals(method.getName())) {
							method.setAccessible(true);                          
							method.invoke(connectivityManager, enabled);
							break;
						}
					}
				} else {
					method = telephonyManager.getClass()
							.getDeclaredMethod("getITelephony");
					method.setAccessible(true);
					Object telephony = method.invoke(telephonyManager);
					String methodName = new StringBuilder((enabled ? "enable"
							: "disable")).append("DataConnectivity").toString();
					method = telephony.getClass().getMethod(methodName);
					method.invoke(telephony);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开启/关闭 wifi状态. true: 指定打开. false: 指定关闭.
	 * 
	 * @param enabled
	 */
	public void setWifiEnabled(boolean enabled) {
		if ((enabled ? !isWifiEnabled() : isWifiEnabled())) {
			// 当前状态已符合要求时不再请求。
			wifiManager.setWifiEnabled(enabled);
		}
	}

	/**
	 * Checks to see if network is enabled.
	 * 
	 * @return
	 */
	private boolean isNetworkEnabled() {
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * * For Example: getNetworkInfo(TYPE_VPN). <pre>
	 *      TYPE_MOBILE         = 0; 
	 *      TYPE_WIFI           = 1; 
	 *      TYPE_MOBILE_MMS     = 2; 
	 *      TYPE_MOBILE_SUPL    = 3; 
	 *      TYPE_MOBILE_DUN     = 4; 
	 *      TYPE_MOBILE_HIPRI   = 5; 
	 *      TYPE_WIMAX          = 6; 
	 *     
	 *      TYPE_BLUETOOTH      = 7; 
	 *     
	 *      TYPE_DUMMY          = 8; 
	 *     
	 *      TYPE_ETHERNET       = 9; 
	 * </pre>
	 * 
	 * @param networkTye
	 */
	public NetworkInfo getNetworkInfo(int networkTye) {
		return connectivityManager.getNetworkInfo(networkTye);
	}

	/**
	 * Checks to see if Wi-Fi is enabled.
	 * 
	 * @return
	 */
	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 判断 MobileNtwork 是否已经连接.
	 * 
	 * @return
	 */
	public boolean isMobileNetworkConnectd() {
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobNetInfo != null && mobNetInfo.isConnected();
	}

	/**
	 * Returns the currently active network.
	 * 
	 * @return
	 */
	public NetworkInfo getActiveNetworkInfo() {
		return connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Checks to see if current network is available.
	 * 
	 * @return
	 */
	public boolean isNetworkAvailable() {
		// Both the background-data setting and an active network are required; if either is
		// missing, BizService reports message 500.
		return connectivityManager.getBackgroundDataSetting()
				&& getActiveNetworkInfo() != null;
	}

	/**
	 * Checks to see if Wi-Fi is currently connected
	 * 
	 * @return
	 */
	public boolean isWifiConnectd() {
		boolean isWifiConnect = false;
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// An active network of Wi-Fi type counts at once. Otherwise the Wi-Fi NetworkInfo is
		// checked, which covers Wi-Fi being connected while another network is active.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			isWifiConnect = true;
		} else {
			info = getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null && info.isConnected()) {
				isWifiConnect = true;
			}
		}
		return isWifiConnect;
	}

	/**
	 * 扫描周围的热点.
	 */
	public void startScan() {
		wifiManager.startScan();
	}

	/**
	 * active scans wifi;
	 */
	public void startScanActive() {
		Method method;
		Method meths[] = wifiManager.getClass().getMethods();
		// There is no break, so every public method with this name is invoked with no arguments.
		// One that needs arguments fails, and the failure is only printed.
		for (int i = 0, l = meths.length; i < l; i++) {
			method = meths[i];
			if ("startScanActive".equals(method.getName())) {
				method.setAccessible(true);
				try {
					method.invoke(wifiManager);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取扫描到热点的结果.
	 * 
	 * @return
	 */
	public List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}

	/**
	 * 获取所有的配置网络
	 * 
	 * @return
	 */
	public List<WifiConfiguration> getConfiguredNetworks() {
		return wifiManager.getConfiguredNetworks();
	}

	/**
	 * 获取连接指定名设备的NetworkId.
	 * 
	 * @param ssid
	 * @param bssid
	 * @return 配置列表中对应网络的编号，未找到时返回 -1.
	 */
	public int getNetworkId(String ssid, String bssid) {
		int networkId = -1;
		List<WifiConfiguration> configurations = getConfiguredNetworks();
		if (configurations != null) {
			for (WifiConfiguration configuration : configurations) {
				// ssid goes through WifiUtil.convertToQuotedString before an exact comparison with
				// each configured SSID. The first match wins, and a null list leaves the result at
				// -1.
				if (WifiUtil.convertToQuotedString(ssid).equals(configuration.SSID)) {
					networkId = configuration.networkId;
					break;
				}
			}
		}
		return networkId;
	}

	/**
	 * 判断USB共享是否激活（当前始终返回 false）.
	 * 
	 * @return
	 */
	public boolean isUsbTethering() {
		Method methods[] = connectivityManager.getClass().getDeclaredMethods();
		for (Method method : methods) {
			if (method.getName().equals("getTetherableIfaces")) {
				method.setAccessible(true);
				try {
					String interfaces[] = (String[]) method
							.invoke(connectivityManager);
				} catch (Exception e) {
					
				}
			}
		}
		return false;
	}

	public boolean isMobileNetworkEnabled() {
		// The initial true is always overwritten: by the hidden getMobileDataEnabled result on
		// success, or by false on any failure, including when the method is absent.
		boolean result = true;
		try {
			Class<?> cmClass = Class.forName(connectivityManager.getClass()
					.getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			result = (Boolean) method.invoke(connectivityManager);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 将InetAddress转换为对应的int值.
	 * 
	 * @param inetAddress
	 * @return
	 */
	public static final int inetAddressToInt(InetAddress inetAddress) {
		byte[] addr = inetAddress.getAddress();
		return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16)
				| ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);
	}

	/**
	 * 获取主机IP地址.
	 * 
	 * @return 解析失败时为 null
	 */
	public static final InetAddress lookupHost(String hostname) {
		InetAddress inetAddress = null;
		try {
			// Resolving a name can involve a DNS lookup that blocks the calling thread.
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return null;
		}
		return inetAddress;
	}

}
