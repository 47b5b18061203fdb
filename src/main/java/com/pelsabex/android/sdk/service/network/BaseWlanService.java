/*
 * Holds process-wide state that every service subclass shares: the first Context passed in, a
 * preference-backed cache, device and subscriber IDs read from the TelephonyManager, a cached
 * thread pool and an HTTP client. Each static is filled only while it is still null or blank, so
 * later constructors reuse the first instances. getCurrentLocation reads location records that
 * other code writes into the cache and picks a province code from them.
 */
package com.pelsabex.android.sdk.service.network;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.model.LocationInfo;
import com.pelsabex.android.sdk.http.HttpRequester;

import portal.prefs.PrefStore;
import portal.parse.PortalUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络服务基础
 * 
 */
public class BaseWlanService {
	/**
	 * Set by the first constructor call only; any Context passed later is ignored.
	 */
	public static Context context;
	/**
	 * 缓存
	 */
	protected static PrefStore cache;
	public static HttpRequester httpClient;

	protected static ExecutorService executor;
	public static String imei;
	public static String imsi;

	public BaseWlanService(Context context) {
		if (BaseWlanService.context == null) {
			BaseWlanService.context = context;
		}
		if (cache == null) {
			cache = new PrefStore(context);
		}
		// 初始化ID配置
		if (PortalUtils.isBlank(imei) || PortalUtils.isBlank(imsi)) {
			// Runs whenever either ID is blank, so each new instance queries the system service
			// again until both IDs are non-blank.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
			imei = telephonyManager.getDeviceId();
			imsi = telephonyManager.getSubscriberId();
		}
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		if (httpClient == null) {
			httpClient = new HttpRequester(context);
		}
		PortalUtils.isBlank(cache.getString(PrefKeys.pref1Key));
	}

	/**
	 * Lets callers pass a null handler when they want no reply; the message is then dropped
	 * without notice.
	 */
	public static void sendEmptyMessageSafely(Handler mHandler, int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * 获取当前区域
	 * 
	 * @return 省份
	 */
	public static String getCurrentLocation() {
		LocationInfo info3;
		LocationInfo info4 = null;
		LocationInfo info5;
		// Three cached JSON records are tried in a fixed order, and the first one younger than
		// SdkConfig.locationMaxAgeMs with a non-blank province wins. Failing that, the first
		// non-blank province in the same order is used whatever its age, then the manual pref,
		// which defaults to "qg". Example: if the first record is stale and the second is fresh,
		// the second's province is returned.
		long currentTime = System.currentTimeMillis();
		String strInfo = cache.getString("pref_current_location_cmccacname", "");
		if (PortalUtils.isBlank(strInfo)) {
			info3 = null;
		} else {
			info3 = new LocationInfo();
			info3.fromJson(strInfo);
			// 过期时间
			if (currentTime - info3.lastUpdated < SdkConfig.locationMaxAgeMs && !PortalUtils.isBlank(info3.province)) {
				return info3.province;
			}
		}
		String str2 = cache.getString("pref_current_location_portal_url", "");
		if (PortalUtils.isBlank(str2)) {
			info4 = null;
		} else {
			LocationInfo info2 = new LocationInfo();
			info4 = info2;
			info4.fromJson(str2);
			if (currentTime - info2.lastUpdated < SdkConfig.locationMaxAgeMs && !PortalUtils.isBlank(info2.province)) {
				return info2.province;
			}
		}
		String strDefault = cache.getString("pref_current_location_sina", "");
		if (PortalUtils.isBlank(strDefault)) {
			info5 = null;
		} else {
			LocationInfo info = new LocationInfo();
			info5 = info;
			info5.fromJson(strDefault);
			if (currentTime - info.lastUpdated < SdkConfig.locationMaxAgeMs && !PortalUtils.isBlank(info.province)) {
				return info.province;
			}
		}
		if (info3 != null && !PortalUtils.isBlank(info3.province)) {
			return info3.province;
		}
		if (info4 != null && !PortalUtils.isBlank(info4.province)) {
			return info4.province;
		}
		if (info5 != null && !PortalUtils.isBlank(info5.province)) {
			return info5.province;
		}
		return cache.getString("pref_current_location_manual", "qg");
	}

	public static String getStoredUrl() {
		return cache.getString(PrefKeys.appCurrentUserIdKey, "");
	}
}
