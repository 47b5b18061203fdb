package com.vallevio.android.eshangwang.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 设备与安装包信息. 取不到时返回空串（BizService会对结果做URL编码）.
 */
public class AndroidUtil {

	public static String getWifiMacAddress(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String getOperatorName(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/**
	 * 读取AndroidManifest中application下的meta-data值.
	 */
	public static String getMetaDataValue(Context ctx, String key) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getPackageVersion(Context ctx, String pkg) {
		PackageInfo info = getPackageInfo(ctx, pkg);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getPackageVersionCode(Context ctx, String pkg) {
		PackageInfo info = getPackageInfo(ctx, pkg);
		return info == null ? 0 : info.versionCode;
	}

	public static int getPackageVersionCode(Context ctx) {
		return getPackageVersionCode(ctx, ctx.getPackageName());
	}

	private static PackageInfo getPackageInfo(Context ctx, String pkg) {
		try {
			return ctx.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
