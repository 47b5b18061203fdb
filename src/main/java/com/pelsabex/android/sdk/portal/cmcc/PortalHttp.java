/*
 * Fetches portal pages and logs response maps. A URL is fetched by GET with redirects followed,
 * and any other string is parsed as an HTML form and posted. A missing status causes one retry,
 * and a 404 from the fixed proxy host is refetched with its configured port.
 */
package com.pelsabex.android.sdk.portal.cmcc;

import portal.parse.PortalUtils;

import com.pelsabex.android.sdk.model.HtmlForm;
import com.pelsabex.android.sdk.http.UrlConnectionClient;
import com.pelsabex.android.sdk.net.Logger;

import java.util.HashMap;
import java.util.Map;

public final class PortalHttp {
	private static String proxyHost = "221.176.1.140";
	private static String proxyPort ="8080";

	/**
	 * userAgentArray[0] overrides UserAgent.browserAgent; the map from the last request made is
	 * returned.
	 */
	public static Map<String, String> fetchPage(final String pageUrl, String... userAgentArray) {
		final Map<String, String> headers = new HashMap<String, String>();
		if (0 < userAgentArray.length) {
			headers.put("User-Agent", userAgentArray[0]);
		} else {
			headers.put("User-Agent", UserAgent.browserAgent);
		}
		Map<String, String> getResult = null;
		if (pageUrl.startsWith("http") || pageUrl.startsWith("HTTP")) {
			getResult = UrlConnectionClient.getFollowingRedirects(pageUrl, headers);
			logMap("getNextHtml", getResult);
			String status = getResult.get("status");
			if (status == null) {
				getResult = UrlConnectionClient.get(pageUrl, headers, true);
				logMap("getNextHtml", getResult);
			}
			// The 404 check uses the first response's status: "host/page" is refetched as
			// "host:port/page".
			if ("404".equals(status) && pageUrl.contains(proxyHost + "/")) {
				getResult = UrlConnectionClient.get(pageUrl.replace(proxyHost, proxyHost + ":" + proxyPort), headers, true);
			}
		} else {
			// The form's action becomes the POST target and its fields become the body.
			final HtmlForm htmlForm = PortalUtils.parseForm(pageUrl);
			final String parameters = PortalUtils.buildQuery(htmlForm.formAttrs, new boolean[0]);
			getResult = UrlConnectionClient.post(htmlForm.formAction, parameters, headers, true);
			logMap("getNextHtml", getResult);
			String status = getResult.get("status");
			if (status == null) {
				getResult = UrlConnectionClient.post(htmlForm.formAction, parameters, headers, true);
				logMap("getNextHtml", getResult);
			}
			if ("404".equals(status) && htmlForm.formAction.contains(proxyHost)) {
				htmlForm.formAction = htmlForm.formAction.replace(proxyHost, proxyHost + ":" + proxyPort);
				getResult = UrlConnectionClient.post(htmlForm.formAction, parameters, headers, true);
			}
		}
		return getResult;
	}

	/**
	 * Logs each entry as "method: key=k, value"; a null map logs nothing.
	 */
	public static void logMap(final String method, final Map<String, String> map) {
		if (map != null) {
			for (String key : map.keySet()) {
				Logger.logVerbose(new StringBuilder().append(method).append(": key=").append(key).append(", ").append(map.get(key)).toString());
			}
		}
	}
}
