/*
 * Performs a WISPr-based portal login and logout. login clears cookies and calls loginByForm,
 * which reads the start page's WISPr XML for a login URL, posts the credentials there, and parses
 * the WISPr reply; code 50 maps to SdkConfig.loginSucceeded. logoutUrl, resultCode, loginMessage
 * and host are set during login and exposed by the getters. Subclasses override login and logout
 * and reuse the protected fields.
 */
package com.pelsabex.android.sdk.portal.cmcc;

import portal.parse.PortalUtils;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.model.WisprResponse;
import com.pelsabex.android.sdk.http.HttpClient;
import com.pelsabex.android.sdk.auth.AuthProtocol;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.net.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ChinaNetProtocol implements AuthProtocol {
	/**
	 * Set from the WISPr logoff URL only when the response code is 50.
	 */
	protected String logoutUrl = "";
	/**
	 * Stays -1 until a type-2 WISPr reply arrives, and becomes -100 when a rooted device would log
	 * in over plain http.
	 */
	protected int resultCode = -1;
	private String loginMessage = "";
	protected String host = "";

	/**
	 * Returns -98 when no http URL is available, -100 for the rooted case, the WISPr response code
	 * when a type-2 reply parses, and -1 otherwise.
	 */
	private int loginByForm(String finalUrl, String username, String password) {
		int code = -1;
		Logger.logVerbose("loginByForm url:" + finalUrl);
		// Input that is not a URL is parsed as HTML, and the action of its form (name "") becomes
		// the URL.
		if (!finalUrl.startsWith("http")) {
			finalUrl = PortalUtils.parseFormByName(finalUrl, "").formAction;
		}
		if (finalUrl.startsWith("http")) {
			// Plain http to one specific portal host is upgraded by replacing the first "http"
			// with "https".
			if (!finalUrl.startsWith("https") && finalUrl.contains("wlan.ct10000.com")) {
				finalUrl = finalUrl.replaceFirst("http", "https");
			}

			final Map<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", UserAgent.chinaNet);
			Map<String, String> getResult = HttpClient.httpGetWithResponseMap(finalUrl, headers, true);
			if (!getResult.containsKey("status")) {
				getResult = HttpClient.httpGetWithResponseMap(finalUrl, headers, true);
			}
			PortalHttp.logMap("ChinaNetProtocol", getResult);
			String html = getResult.get("html");
			if (!"".equals(html)) {
				Logger.logVerbose("get result:" + html);
				WisprResponse wispr = PortalUtils.parseResponse(PortalUtils.extractWispXml(html));
				// A type-1 reply carries the login URL, whose "&amp;" entities are decoded to "&".
				if (wispr.replyType == 1) {
					wispr.loginUrl = wispr.loginUrl.replace("&amp;", "&");
					// 补全登录认证页地址
					if (!wispr.loginUrl.startsWith("http") && !wispr.loginUrl.startsWith("HTTP")) {
						// A relative login URL is completed only for one portal host; for other
						// hosts it stays relative.
						if (finalUrl.contains("portal.wifi.189.cn")) {
							wispr.loginUrl = "https://portal.wifi.189.cn/login" + wispr.loginUrl;
						}
					}
					Logger.logVerbose("WisprParam:" + wispr);

					try {
						host = new URL(wispr.loginUrl).getHost();
					} catch (MalformedURLException e) {
					}

					final Map<String, String> map = new HashMap<String, String>();
					map.put("button", "Login");
					map.put("UserName", username);
					map.put("Password", password);
					map.put("FNAME", "0");
					map.put("OriginatingServer", "http://www.baidu.com");

					final String parameters = PortalUtils.buildQuery(map, new boolean[] { true });
					// 防Root检测
					boolean isRoot = RootDetector.isRooted();
					Logger.logVerbose("phone is rooted" + "=" + isRoot);
					// A rooted device may post credentials only to an https login URL; otherwise
					// nothing is sent and -100 is returned.
					if (isRoot && !wispr.loginUrl.toLowerCase().startsWith("https")) {
						resultCode = -100;
						code = -100;
					} else {
						getResult = HttpClient.httpPostWithResponseMap(wispr.loginUrl, parameters, headers, true);
						if (!getResult.containsKey("status")) {
							getResult = HttpClient.httpPostWithResponseMap(wispr.loginUrl, parameters, headers, true);
						}
						PortalHttp.logMap("ChinaNetProtocol", getResult);

						html = getResult.get("html");
						Logger.logVerbose("post result:" + html);
						if (!PortalUtils.isBlank(html)) {
							String wisprString = PortalUtils.extractWispXml(html);
							if (!PortalUtils.isBlank(wisprString)) {
								Logger.logVerbose("login wispr result:" + wisprString);
								WisprResponse wisprResponse = PortalUtils.parseResponse(wisprString);
								// Only a type-2 reply updates code, resultCode and loginMessage; a
								// blank or non-WISPr reply leaves code at -1.
								if (wisprResponse.replyType == 2) {
									code = wisprResponse.responseCode;
									resultCode = code;
									loginMessage = wisprResponse.replyMessage;
									Logger.logVerbose("chinaNet code:" + wisprResponse.responseCode);
									if (wisprResponse.responseCode == 50) {
										logoutUrl = wisprResponse.logoffUrl;
									}
								}
							}
						}
					}
				}
			}
		} else {
			code = -98;
		}

		return code;
	}

	@Override
	public int login(String username, String password, String finalUrl, String... aspUrlArray) {
		HttpClient.clearCookies();

		int code = -1;
		try {
			code = loginByForm(finalUrl, username, password);
		} catch (Exception e) {
			Logger.logException(e);
			code = -1;
		}

		if (code == 50) {
			return SdkConfig.loginSucceeded;
		} else {
			return SdkConfig.loginFailed;
		}
	}

	@Override
	public final String getLogoutUrl() {
		return logoutUrl;
	}

	@Override
	public boolean logout(String logoutUrl) {
		Logger.logVerbose("logoutUrl:" + logoutUrl);

		boolean success = false;

		HttpClient.clearCookies();
		try {

			final Map<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", UserAgent.chinaNet);
			Map<String, String> getResult = HttpClient.httpGetWithResponseMap(logoutUrl, headers, true);
			if (!getResult.containsKey("status")) {
				getResult = HttpClient.httpGetWithResponseMap(logoutUrl, headers, true);
			}
			final String html = getResult.get("html");

			Logger.logVerbose("logout result:" + html);
			if ("".equals(html)) {
				success = false;
			} else {
				String parameters = PortalUtils.extractWispXml(html);
				Logger.logVerbose("Logout wispr:" + parameters);
				WisprResponse wisprParameters = parameters == null ? null : PortalUtils.parseResponse(parameters);
				success = wisprParameters != null && wisprParameters.responseCode == 150;
			}
		} catch (Exception e) {
			Logger.logException(e);
			success = false;
		}

		return success;
	}

	@Override
	public final String getOpCode() {
		// Returns resultCode as text, for example "-1" before any login.
		return Integer.valueOf(this.resultCode).toString();
	}

	@Override
	public final String getOpReason() {
		return loginMessage;
	}

	@Override
	public final String getWlanHost() {
		return host;
	}

	@Override
	public final String getExtraInfo() {
		return null;
	}
}
