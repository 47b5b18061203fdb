package com.pelsabex.android.sdk.service.network;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.model.LocationInfo;
import com.pelsabex.android.sdk.net2.HttpRequester;

import portal.prefs.PrefStore;
import portal.parse.PortalUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络服务基础
 * 
 */
public class BaseWlanService {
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
		long currentTime = System.currentTimeMillis();
		String strInfo = cache.getString("pref_current_location_cmccacname", "");
		if (PortalUtils.isBlank(strInfo)) {
			info3 = null;
		} else {
			info3 = new LocationInfo();
			info3.parse(strInfo);
			// 过期时间
			if (currentTime - info3.timestamp < SdkConfig.maxSessionDurationMs && !PortalUtils.isBlank(info3.location)) {
				return info3.location;
			}
		}
		String str2 = cache.getString("pref_current_location_portal_url", "");
		if (PortalUtils.isBlank(str2)) {
			info4 = null;
		} else {
			LocationInfo info2 = new LocationInfo();
			info4 = info2;
			info4.parse(str2);
			if (currentTime - info2.timestamp < SdkConfig.maxSessionDurationMs && !PortalUtils.isBlank(info2.location)) {
				return info2.location;
			}
		}
		String strDefault = cache.getString("pref_current_location_sina", "");
		if (PortalUtils.isBlank(strDefault)) {
			info5 = null;
		} else {
			LocationInfo info = new LocationInfo();
			info5 = info;
			info5.parse(strDefault);
			if (currentTime - info.timestamp < SdkConfig.maxSessionDurationMs && !PortalUtils.isBlank(info.location)) {
				return info.location;
			}
		}
		if (info3 != null && !PortalUtils.isBlank(info3.location)) {
			return info3.location;
		}
		if (info4 != null && !PortalUtils.isBlank(info4.location)) {
			return info4.location;
		}
		if (info5 != null && !PortalUtils.isBlank(info5.location)) {
			return info5.location;
		}
		return cache.getString("pref_current_location_manual", "qg");
	}

	public static String getStoredUrl() {
		return cache.getString(PrefKeys.appCurrentUserIdKey, "");
	}
}
