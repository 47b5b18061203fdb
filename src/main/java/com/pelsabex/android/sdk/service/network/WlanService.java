/*
 * Drives captive-portal sessions on known operator SSIDs. It starts login, logout and delayed
 * status checks on background threads, records login outcomes in the RootDetector singleton's
 * loginInfo map, and keeps per-SSID logout URLs in the shared cache. It also builds a location
 * record from the wlanacname value in a portal URL or page and stores it under the key that
 * getCurrentLocation reads first. Timeout alarms are scheduled and cancelled through PortalUtils,
 * with one action name for each recognised SSID.
 */
package com.pelsabex.android.sdk.service.network;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.auth.AuthProtocol;
import com.pelsabex.android.sdk.config.ActionNames;
import com.pelsabex.android.sdk.config.RegionCodes;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.model.LocationInfo;
import com.pelsabex.android.sdk.model.HtmlForm;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.portal.cmcc.LoginState;

import portal.parse.PortalUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WLAN服务
 * 
 */
public final class WlanService extends BaseWlanService {

	long timeoutMillis;

	public WlanService(Context context) {
		super(context);
		timeoutMillis = 3000L;
	}

	/**
	 * 从认证地址或认证页面中提取wlanacname，并据此保存当前位置
	 * 
	 * @param service
	 * @param context
	 * @param content 认证地址或页面内容
	 */
	static void updateLocationFromAcName(WlanService service, Context context, String content) {
		if (content != null && !"".equals(content)) {
			try {
				String acName = "";
				// A URL is searched for wlanacname; any other content is parsed as an HTML form
				// and its wlanacname attribute is taken.
				if (content.startsWith("http")) {
					// The lookbehind and lookahead capture the shortest non-space run between
					// "wlanacname=" and the next "&", so "?wlanacname=a.b.c&x=1" yields "a.b.c". A
					// value at the end of the URL with no "&" after it does not match.
					Matcher matcher = Pattern.compile("(?<=wlanacname=)\\S*?(?=&)", Pattern.CASE_INSENSITIVE)
							.matcher(content);
					if (matcher.find()) {
						acName = matcher.group();
					} else {
						// With no match, a LocationLookupTask is started on its own thread with
						// the whole URL, and this call stores nothing.
						new Thread(new LocationLookupTask(service, content)).start();
					}
				} else {
					HtmlForm form = PortalUtils.parseFormByName(content, "");
					if (form != null) {
						acName = (String) form.formAttrs.get("wlanacname");
					}
				}
				if (!PortalUtils.isBlank(acName) && !PortalUtils.isBlank(acName)) {
					// The name is split on dots and needs at least three parts. For "a.b.c",
					// parts[2] "c" is looked up in cardPrefixToCode for the province code and
					// parts[1] "b" in cityCodeMap for the city; a missing key leaves that field
					// null.
					String[] parts = acName.split("[.]");
					if (parts.length >= 3) {
						String location = (String) RegionCodes.cardPrefixToCode.get(parts[2]);
						String area = (String) RegionCodes.cityCodeMap.get(parts[1]);
						LocationInfo info = new LocationInfo();
						info.province = location;
						info.city = area;
						info.provinceCn = (String) RegionCodes.provinceCodeToName.get(location);
						info.cityCn = area;
						// The timestamp lets getCurrentLocation treat this record as fresh until
						// SdkConfig.locationMaxAgeMs has passed.
						info.lastUpdated = System.currentTimeMillis();
						String stored = info.toJson();
						Logger.logInfo("wlanacname= " + stored);
						cache.putString("pref_current_location_cmccacname", stored);
					}
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	/**
	 * 按SSID分派对应动作
	 * 
	 * @param ssid
	 */
	public static void cancelTimeoutAlarm(String ssid) {
		// Only the five SSIDs listed have alarms; any other SSID is ignored.
		if (ssid.equals("CMCC")) {
			PortalUtils.cancelAlarm(context, ActionNames.timingUsedWlanTimeoutCmcc, ssid);
		} else if (ssid.equals("CMCC-WEB")) {
			PortalUtils.cancelAlarm(context, ActionNames.timingUsedWlanTimeoutCmccWeb, ssid);
		} else if (ssid.equals("CMCC-EDU")) {
			PortalUtils.cancelAlarm(context, ActionNames.timingUsedWlanTimeoutCmccEdu, ssid);
		} else if (ssid.equals("ChinaNet")) {
			PortalUtils.cancelAlarm(context, ActionNames.timingUsedWlanTimeoutChinanet, ssid);
		} else if (ssid.equals("ChinaNet-Edu")) {
			PortalUtils.cancelAlarm(context, ActionNames.timingUsedWlanTimeoutChinanetEdu, ssid);
		}
	}

	public static void scheduleTimeoutAlarm(String ssid, int duration) {
		// Uses the same SSID-to-action mapping as cancelTimeoutAlarm and passes duration to
		// PortalUtils.scheduleAlarm unchanged.
		if (ssid.equals("CMCC")) {
			PortalUtils.scheduleAlarm(context, ActionNames.timingUsedWlanTimeoutCmcc, ssid, duration);
		} else if (ssid.equals("CMCC-WEB")) {
			PortalUtils.scheduleAlarm(context, ActionNames.timingUsedWlanTimeoutCmccWeb, ssid, duration);
		} else if (ssid.equals("CMCC-EDU")) {
			PortalUtils.scheduleAlarm(context, ActionNames.timingUsedWlanTimeoutCmccEdu, ssid, duration);
		} else if (ssid.equals("ChinaNet")) {
			PortalUtils.scheduleAlarm(context, ActionNames.timingUsedWlanTimeoutChinanet, ssid, duration);
		} else if (ssid.equals("ChinaNet-Edu")) {
			PortalUtils.scheduleAlarm(context, ActionNames.timingUsedWlanTimeoutChinanetEdu, ssid, duration);
		}
	}

	/**
	 * 使用已保存的注销地址注销，成功后清除该地址
	 * 
	 * @param wlanType Wlan Type
	 * @return 是否成功
	 */
	public static boolean logoutWithSavedUrl(String wlanType) {
		boolean ret = false;
		// The key is PrefKeys.logoutUrlPrefixKey followed by the argument, the same key login
		// writes with the SSID, so a saved URL is found only when the value passed here equals
		// that SSID.
		String logoutUrl = cache.getString((new StringBuilder(PrefKeys.logoutUrlPrefixKey)).append(wlanType).toString(),
				"");
		if (!PortalUtils.isBlank(logoutUrl)) {
			AuthProtocol proto;
			// The protocol is chosen from the type and the URL. If none matches or the logout
			// fails, the URL stays saved so that a later call can retry.
			proto = PortalUtils.findProtocol(wlanType, logoutUrl);
			if (proto != null) {
				ret = proto.logout(logoutUrl);
				if (ret) {
					cache.putString((new StringBuilder(PrefKeys.logoutUrlPrefixKey)).append(wlanType).toString(), "");
				}
			}
		}
		return ret;
	}

	/**
	 * 延时验证网络状态
	 * 
	 * @param delay
	 * @param checkHandler
	 * @param login
	 */
	public final void checkByDelay(long delay, Handler checkHandler, boolean... login) {
		Logger.logInfo("wlanService: checkByDelay");
		// The checkRunning flag on the RootDetector singleton lets only one delayed check start at
		// a time; calls made while it is set are dropped without telling the handler.
		if (!RootDetector.getInstance(context).checkRunning) {
			// 验证
			RootDetector.getInstance(context).checkRunning = true;
			DelayedCheckTask task = new DelayedCheckTask(this, delay, login, checkHandler);
			Thread checktask = new Thread(task);
			// Priority 10 is Thread.MAX_PRIORITY.
			checktask.setPriority(10);
			checktask.start();
		}
	}

	/**
	 * 注销
	 * 
	 * @param taskId
	 * @param ssid
	 * @param logoutUrl
	 * @param logoutHandler
	 */
	public final void doLogout(String taskId, String ssid, String logoutUrl, Handler logoutHandler) {
		Logger.logInfo("Debug: doLogoutTask");
		LogoutTask task = new LogoutTask(this, ssid, logoutUrl, taskId, logoutHandler);
		// Logout runs on the shared cached pool, unlike checks and authentication, which each get
		// a dedicated thread.
		executor.submit(task);
	}

	/**
	 * 授权
	 * 
	 * @param ssid
	 * @param province
	 * @param loginUrl
	 * @param loginHandler
	 */
	public final void authenticate(String ssid, String province, String loginUrl, String username, String password,
			Handler loginHandler) {
		Logger.logInfo("wlanService: authenticate");
		// Cleared before the task starts so that values from an earlier attempt are not read as
		// this attempt's result.
		RootDetector.getInstance(context).loginInfo.clear();
		AuthTask task = new AuthTask(this, ssid, province, loginUrl, loginHandler, username, password);
		Thread authTask = new Thread(task);
		authTask.setPriority(10);
		authTask.start();
	}

	/**
	 * 登录
	 * 
	 * @param ssid
	 * @param loginState
	 * @param username
	 * @param password
	 * @return 是否成功
	 */
	public final boolean login(String ssid, LoginState loginState, String username, String password) {
		Logger.logInfo("wlanService: login");
		boolean bSuccess = false;
		Logger.logDebug("perfer client proto");
		// The protocol inside loginState performs the request with the portal message; its
		// accessors then supply the details copied into loginInfo.
		int iLoginCode = loginState.protocol.login(username, password, loginState.message);
		Logger.logDebug((new StringBuilder("loginCode:")).append(iLoginCode).toString());
		Logger.logDebug((new StringBuilder("opCode:")).append(loginState.protocol.getOpCode()).toString());
		Logger.logDebug((new StringBuilder("opReason:")).append(loginState.protocol.getOpReason()).toString());
		Logger.logDebug((new StringBuilder("wlanHost:")).append(loginState.protocol.getWlanHost()).toString());
		Logger.logDebug((new StringBuilder("extraInfo:")).append(loginState.protocol.getExtraInfo()).toString());
		// loginInfo gets the SSID, the code as a string and the protocol details on every outcome.
		// Success adds the logout URL and province; failure adds the portal message as
		// redirectContent.
		RootDetector.getInstance(context).loginInfo.put("ssid", ssid);
		RootDetector.getInstance(context).loginInfo.put("status", (new StringBuilder(String.valueOf(iLoginCode)))
				.toString());
		RootDetector.getInstance(context).loginInfo.put("opCode", loginState.protocol.getOpCode());
		RootDetector.getInstance(context).loginInfo.put("opReason", loginState.protocol.getOpReason());
		RootDetector.getInstance(context).loginInfo.put("wlanHost", loginState.protocol.getWlanHost());
		RootDetector.getInstance(context).loginInfo.put("extraInfo", loginState.protocol.getExtraInfo());
		if (iLoginCode == SdkConfig.loginSucceeded) {
			RootDetector.getInstance(context).loginInfo.put("logoutUrl", loginState.protocol.getLogoutUrl());
			RootDetector.getInstance(context).loginInfo.put("province", getCurrentLocation());
			// logoutWithSavedUrl later reads the URL saved under this SSID key. The stub holds the
			// SSID, a "|" and the same URL, for example "CMCC|" followed by the URL.
			cache.putString((new StringBuilder(PrefKeys.logoutUrlPrefixKey)).append(ssid).toString(),
					loginState.protocol.getLogoutUrl());
			cache.putString(PrefKeys.loginStubKey, (new StringBuilder(ssid)).append("|")
					.append(loginState.protocol.getLogoutUrl()).toString());
			bSuccess = true;
		} else {
			RootDetector.getInstance(context).loginInfo.put("redirectContent", loginState.message);
			bSuccess = false;
		}
		return bSuccess;
	}

}
