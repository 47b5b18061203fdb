/*
 * Maps a portal URL to a province code and stores a JSON location record in the service cache
 * under pref_current_location_portal_url.
 */
package com.pelsabex.android.sdk.service.network;

import com.pelsabex.android.sdk.config.RegionCodes;
import com.pelsabex.android.sdk.model.LocationInfo;
import com.pelsabex.android.sdk.net.Logger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

final class LocationLookupTask implements Runnable {

	private final String rawUrl;
	
	LocationLookupTask(WlanService s, String rawUrl) {
		this.rawUrl = rawUrl;
	}
	
	@Override
	public final void run() {
		try {
			URL url = new URL(rawUrl);
			String host = url.getHost();
			String provinceCode = null;
			// For this host the URL path itself is used as the code. For the next host, the name
			// is resolved by DNS and its IP is looked up in ipToCode. Any other host string is
			// looked up directly.
			if("portal.wifi.189.cn".equals(host)) {
				provinceCode = url.getPath();
			} else if("wlan.ct10000.com".equals(host)) {
				InetAddress address = InetAddress.getByName(host);
				String ip = address.getHostAddress();
				provinceCode = RegionCodes.ipToCode.get(ip);
			} else {
				provinceCode = RegionCodes.ipToCode.get(host);
			}
			
			// A null or empty code writes nothing, so any earlier cached value stays in place.
			if(provinceCode != null && !"".equals(provinceCode)) {
				LocationInfo info = new LocationInfo();
				info.province = provinceCode;
				info.provinceCn = RegionCodes.provinceCodeToName.get(provinceCode);
				info.lastUpdated = System.currentTimeMillis();
				String locationJson = info.toJson();
				Logger.logInfo("updateLocationByPortalUrl: locationJson=" + locationJson);
				WlanService.cache.putString("pref_current_location_portal_url", locationJson);
			}
		} catch (final UnknownHostException ex) {
			Logger.logException(ex);
		} catch (final MalformedURLException mex) {
			Logger.logException(mex);
		}
	}

}
