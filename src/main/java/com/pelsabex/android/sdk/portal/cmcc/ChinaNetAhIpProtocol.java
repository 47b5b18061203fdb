/*
 * Logs in to a frame-based portal. It fetches the start page, follows its mainFrame frame, fills
 * and posts that page's form1 with the split account and the password, then builds a logout URL
 * from the page the portal redirects to. login maps loginByForm's 50 to SdkConfig.loginSucceeded
 * and every other result to loginFailed. The inherited logoutUrl, host and resultCode fields are
 * written during login and read back through the parent's getters. logout posts URLs containing
 * logoutServlet itself and hands any other URL to the inherited logout.
 */
package com.pelsabex.android.sdk.portal.cmcc;

import portal.parse.PortalUtils;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.model.HtmlForm;
import com.pelsabex.android.sdk.http.HttpClient;
import com.pelsabex.android.sdk.net.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChinaNetAhIpProtocol extends ChinaNetProtocol {
	public ChinaNetAhIpProtocol() {
		Logger.logVerbose("ChinaNetAHProtocol constructor");
	}

	/**
	 * Returns 50 once a logout URL is stored and -1 otherwise. Relative frame, form and logout
	 * paths get the fixed portal base prepended. Any exception, such as from a null page or
	 * Location, reaches login, which logs it and reports failure.
	 */
	private int loginByForm(String username, String password, final String finalUrl) {
		HttpClient.clearCookies();
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", UserAgent.chinaNet);

		// Each request here is repeated once when the response map has no "status" key.
		Map<String, String> getResult = HttpClient.httpGetWithResponseMap(finalUrl, headers, true);
		if (!getResult.containsKey("status")) {
			getResult = HttpClient.httpGetWithResponseMap(finalUrl, headers, true);
		}
		PortalHttp.logMap("ChinaNetAHProtocol", getResult);
		do {
			String nextUrl = PortalUtils.findFrameSrc(getResult.get("html"), new String[] { "mainFrame" });
			// A relative src such as "/a.jsp" becomes base + "/a.jsp"; a src starting with http in
			// any case is kept as is.
			if (!nextUrl.toLowerCase().startsWith("http")) {
				nextUrl = "http://61.166.150.114" + nextUrl;
			}

			Logger.logVerbose("frameSrc=" + nextUrl);
			getResult = HttpClient.httpGetWithResponseMap(nextUrl, headers, true);
			if (!getResult.containsKey("status")) {
				getResult = HttpClient.httpGetWithResponseMap(nextUrl, headers, true);
			}
			PortalHttp.logMap("ChinaNetAHProtocol", getResult);

			final String html = getResult.get("html");

			HtmlForm loginForm = PortalUtils.parseFormByName(html, "form1");
			if (!loginForm.formAction.toLowerCase().startsWith("http")) {
				loginForm.formAction = "http://61.166.150.114" + loginForm.formAction;
			}

			// The account must contain "@". For example, "user@xx" sends "user" in both user-name
			// fields and "xx" as province; without "@", usernameArray[1] throws and login fails.
			final String[] usernameArray = username.split("@");
			loginForm.formAttrs.put("UserName", usernameArray[0]);
			loginForm.formAttrs.put("UserName1", usernameArray[0]);

			loginForm.formAttrs.put("PassWord", password);
			loginForm.formAttrs.put("PassWord1", password);

			loginForm.formAttrs.put("UserType", "1");
			loginForm.formAttrs.put("province", usernameArray[1]);

			Logger.logVerbose("ChinaNetAH loginForm=" + loginForm.formAction);

			try {
				// Stores the form's host for getWlanHost; a malformed action leaves the previous
				// host.
				host = new URL(loginForm.formAction).getHost();
			} catch (MalformedURLException e) {
			}

			// This POST passes false where the page fetches pass true, and the reply is expected
			// to be a 302 whose Location drives the next step; any other status gets one repeat
			// POST.
			final String loginParameters = PortalUtils.buildQuery(loginForm.formAttrs, new boolean[] { true });
			getResult = HttpClient.httpPostWithResponseMap(loginForm.formAction, loginParameters, headers, false);
			// 只处理了Location，看看还有无其他特殊情况
			if (!"302".equals(getResult.get("status"))) {
				getResult = HttpClient.httpPostWithResponseMap(loginForm.formAction, loginParameters, headers, false);
			}
			PortalHttp.logMap("ChinaNetAHProtocol", getResult);
			final String location = getResult.get("Location");
			Logger.logVerbose("Location=" + location);
			// A Location containing "login_fail" sets resultCode to 255 and returns -1; a null
			// Location throws here instead.
			if (location.contains("login_fail")) {
				resultCode = 255;
				return -1;
			} else {
				getResult = HttpClient.httpGetWithResponseMap(location, headers, true);
				if (!getResult.containsKey("status")) {
					getResult = HttpClient.httpGetWithResponseMap(location, headers, true);
				}
				final String locationHtml = getResult.get("html");
				Logger.logVerbose(locationHtml);

				// When the landing page has a form1, only an action containing logoutServlet is
				// accepted, and buildUrl turns the absolute action plus fields into the logout
				// URL.
				final HtmlForm locationForm = PortalUtils.parseFormByName(locationHtml, "form1");
				if (locationForm != null) {
					Logger.logVerbose("logout Form =" + locationForm.toString());
					if (locationForm.formAction.contains("logoutServlet")) {
						if (!locationForm.formAction.toLowerCase().startsWith("http")) {
							locationForm.formAction = "http://61.166.150.114" + locationForm.formAction;
						}
						logoutUrl = locationForm.buildUrl();
						return 50;
					} else {
						return -1;
					}
				} else {
					// Without form1 the URL is built by hand, and paramStr is everything after the
					// first "=" in the Location: "...?paramStr=abc" gives "abc".
					String paramStr = location.substring(location.indexOf("=") + 1);
					// Captures the text after "unload" up to the last ";" on that line, with a dot
					// somewhere in between.
					String p = "(?<=unload).*[.].*(?=;)";
					Pattern linkPattern = Pattern.compile(p,
							Pattern.CASE_INSENSITIVE);
					Matcher linkMatcher = linkPattern.matcher(locationHtml == null ? "" : locationHtml);

					String ip = "";
					String realIp = "";
					String logoutArgs = "";
					if (linkMatcher.find()) {
						logoutArgs = linkMatcher.group();
					}

					// For example, "('a.b','c.d')" loses its parentheses and quotes to become
					// "a.b,c.d", giving ip "a.b" and realIp "c.d"; at least one comma is needed or
					// index 1 throws.
					if (!PortalUtils.isBlank(logoutArgs)) {
						logoutArgs = logoutArgs.replace("(", "");
						logoutArgs = logoutArgs.replace(")", "");
						logoutArgs = logoutArgs.replace("'", "");

						String[] logoutArgsArray = logoutArgs.split("[,]");
						ip = logoutArgsArray[0];
						realIp = logoutArgsArray[1];
					}
					// With no match, ip and realIp stay empty, while bOffline=true is always
					// appended.
					logoutUrl = "http://61.166.150.114/logoutServlet?paramStr=" + paramStr + "&ip=" + ip + "&realIp="
							+ realIp + "&bOffline=true";
					return 50;
				}
			}
		} while (true);
	}

	/**
	 * Posts the URL's query string as the body to the URL without its query, follows one Location
	 * with a GET and logs the reply. It returns true whenever no exception occurs, whatever the
	 * status.
	 */
	private static boolean requestLogout(String logoutUrl) {
		boolean success = false;
		try {
			URL url = new URL(logoutUrl);
			String query = url.getQuery();
			logoutUrl = logoutUrl.replace("?" + query, "");

			final Map<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", UserAgent.chinaNet);
			Map<String, String> getResult = HttpClient.httpPostWithResponseMap(logoutUrl, query, headers, false);
			if (!getResult.containsKey("status")) {
				getResult = HttpClient.httpPostWithResponseMap(logoutUrl, query, headers, false);
			}
			if (getResult.containsKey("Location")) {
				getResult = HttpClient.httpGetWithResponseMap(getResult.get("Location"), headers, true);
			}
			for (String key : getResult.keySet()) {
				Logger.logVerbose(key + "=" + getResult.get(key));
			}
			success = true;
		} catch (Exception e) {
		}

		return success;
	}

	@Override
	public final int login(String username, String password, String finalUrl, String... aspUrlArray) {
		int code = -1;
		Logger.logVerbose("ChinaNetAHProtocol super.login code=" + code);
		try {
			// loginByForm runs only when SdkConfig.loginSucceeded is not -1; otherwise code stays
			// -1 and failure is returned.
			code = SdkConfig.loginSucceeded != -1 ? loginByForm(username, password, finalUrl) : -1;
		} catch (Exception e) {
			Logger.logException(e);
		}
		if (code == 50) {
			return SdkConfig.loginSucceeded;
		} else {
			return SdkConfig.loginFailed;
		}
	}

	@Override
	public final boolean logout(String logoutUrl) {
		// URLs containing logoutServlet, the kind loginByForm builds, take the POST path.
		if (logoutUrl.contains("logoutServlet")) {
			return requestLogout(logoutUrl);
		}

		return super.logout(logoutUrl);
	}
}
