/*
 * Logs a device into a captive Wi-Fi portal by trying two flows in turn, and keeps the outcome for
 * later queries. login first runs loginByWeb, a browser-style chain: it fetches the redirect page,
 * follows its frame or redirect URL, and submits the "staticlogin" form with the credentials. It
 * then submits the optional "formForce" form and the "submitForm" form, and derives a logout URL
 * from the result. If that chain does not return 0, loginByLoginForm fetches the page again and
 * uses findLoginForm to walk form and meta-refresh redirects until a login form appears; it posts
 * that form and reads a result code and message from the reply. The flows write the fields
 * logoutUrl, resultCode, resultMessage and host, which the getters read back after login. logout
 * picks its flow by whether the saved URL contains "actiontype=LOGOUT".
 */
package com.pelsabex.android.sdk.portal.cmcc;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.model.HtmlForm;
import com.pelsabex.android.sdk.http.UrlConnectionClient;
import com.pelsabex.android.sdk.auth.AuthProtocol;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import portal.parse.PortalUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmccEduHaProtocol implements AuthProtocol {
	/**
	 * Empty until a flow succeeds; loginByWeb sets it from the logout form, and loginByLoginForm
	 * sets it from the result page's login form.
	 */
	private String logoutUrl = "";
	/**
	 * Stays -1 unless loginByLoginForm parses a code or a rooted device stops a plain-HTTP post,
	 * which sets -100.
	 */
	private int resultCode = -1;
	private String resultMessage = "";
	/**
	 * Host part of a login form's action URL; a malformed action leaves the previous value
	 * unchanged.
	 */
	private String host = "";

	/**
	 * Returns 0 when the chain reaches a page with a "formLogout" form, -100 when a rooted device
	 * would post over plain HTTP, and -98 when a page or form along the chain is missing.
	 */
	private int loginByWeb(String name, String pswd, String redirectUrl) {
		UrlConnectionClient.clearCookies();
		Logger.logVerbose("cmccEDU HA loginByWeb, redriectUrl=" + redirectUrl);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", UserAgent.browserAgent);
        Map<String, String> fetchPage = UrlConnectionClient.get(redirectUrl, headers);
        // A blank status counts as a failed request and is retried once; a second blank status
        // ends the flow with -98.
        if (PortalUtils.isBlank(fetchPage.get("status")))
        {
          fetchPage = UrlConnectionClient.get(redirectUrl, headers);
        }
        if (PortalUtils.isBlank(fetchPage.get("status"))) {
          return -98;
        }
        String page = fetchPage.get("html");
        Logger.logVerbose("redriectUrl page=" + page);

		// The login page is looked for as a frame source first, with a page-level redirect URL as
		// the fallback.
		String frameUrl = PortalUtils.findFrameSrc(page);
		if (PortalUtils.isBlank(frameUrl))
			frameUrl = PortalUtils.findRedirectUrl(page);
		Logger.logVerbose("frameUrl=" + frameUrl);
		if (PortalUtils.isBlank(frameUrl)) {
			return -98;
		}
		frameUrl = frameUrl.trim();
        // This fetch is retried once on a blank status, but a second failure is not checked here;
        // the missing form below then yields -98.
        Map<String, String> resp = UrlConnectionClient.get(frameUrl, headers);
        if (PortalUtils.isBlank(resp.get("status"))) {
        	resp = UrlConnectionClient.get(frameUrl, headers);
        }
		HtmlForm form = PortalUtils.parseFormByName(resp.get("html"),
				"staticlogin");
		if (form == null) {
			return -98;
		}
		
		Logger.logVerbose(form.toString());
		// The relative action is resolved against the frame URL, because that page supplied the
		// form.
		form.formAction = PortalUtils.resolveUrl(form.formAction, frameUrl);
		try {
			URL u = new URL(form.formAction);
			host = u.getHost();
		} catch (MalformedURLException ex) {
		}
		// The credentials overwrite these two fields, and the form's other fields are posted
		// unchanged.
		form.formAttrs.put("userName", name);
		form.formAttrs.put("userPwd", pswd);
		String postParams = PortalUtils.buildQuery(form.formAttrs, true);

		boolean rooted = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted=" + rooted);
		// On a rooted device, credentials go only to an https action; otherwise resultCode becomes
		// -100 and the flow stops before any post.
		if (rooted && !form.formAction.toLowerCase().startsWith("https")) {
			resultCode = -100;
			return -100;
		}
		
		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
		Map<String, String> post = UrlConnectionClient.post(form.formAction, postParams, headers);
		Logger.logVerbose("post1 URL=" + form.formAction);
		// A Location header means the post answered with a redirect, and that redirect is followed
		// once with a GET.
		String redirectUrl2 = post.get("Location");
		if (!PortalUtils.isBlank(redirectUrl2))
			post = UrlConnectionClient.get(redirectUrl2, headers);
		
		PortalHttp.logMap("CMCCEDUHAProtocol post1=", post);
		String html = post.get("html");
		// "formForce" is optional; when present it is posted, retried once on a blank status, and
		// its reply replaces the page searched next.
		HtmlForm formForce = PortalUtils.parseFormByName(html, "formForce");
		if (formForce != null) {
			Logger.logInfo("FormFace=" + formForce.toString());
			String forceParams = PortalUtils.buildQuery(formForce.formAttrs, true);
			Logger.logInfo("formface param=" + forceParams);
			resp = UrlConnectionClient.post(formForce.formAction, forceParams, headers, true);
			if (PortalUtils.isBlank(resp.get("status")))
				resp = UrlConnectionClient.post(formForce.formAction, forceParams, headers, true);
			PortalHttp.logMap("CMCCEDUHAProtocol post2=", resp);
			html = resp.get("html");
		}

		HtmlForm form2 = PortalUtils.parseFormByName(html, "submitForm");

		if (form2 == null) {
			return -98;
		}
		Logger.logVerbose(form2.toString());
		// Unlike the first form, this action is resolved against the original redirect URL, not
		// the frame URL.
		form2.formAction = PortalUtils.resolveUrl(form2.formAction, redirectUrl);

		String postParams2 = PortalUtils.buildQuery(form2.formAttrs, true);

		Logger.logVerbose("post2 URL=" + form2.formAction);
		Map<String, String> post2 = UrlConnectionClient.post(form2.formAction, postParams2, headers);
		String redirectUrl3 = post2.get("Location");
		if (!PortalUtils.isBlank(redirectUrl3))
			post2 = UrlConnectionClient.get(redirectUrl3, headers);

		PortalHttp.logMap("CMCCEDUHAProtocol post3=", post2);
		String html3 = post2.get("html");
		HtmlForm formLogout = PortalUtils.parseFormById(html3, "formLogout");

		// Only the presence of this form marks success; its action is replaced below, so only its
		// fields are reused.
		if (formLogout == null) {
			return -98;
		}
		Logger.logVerbose("logoutForm = " + formLogout.toString());
		
		// The logout endpoint comes from text replacement, e.g. ".../portalLoginRedirect?a=1"
		// becomes ".../portalLogout?a=1"; without that text the action stays unchanged.
		String tmpHref = form2.formAction;
		tmpHref = tmpHref.replace("portalLoginRedirect", "portalLogout");
		
    	formLogout.formAction = tmpHref;
		logoutUrl = formLogout.buildUrl();
		return 0;
	}

	/**
	 * Returns the portal's code (0 on success), -2 for a non-numeric code, -100 for the rooted
	 * plain-HTTP case, -98 for a missing page or result block, and SdkConfig.loginUnknown when no
	 * login form is found.
	 */
	private int loginByLoginForm(String name, String pswd, String redirectUrl) {

		Map<String, String> fetchPage = PortalHttp.fetchPage(redirectUrl);
		// Only an exact "200" passes; any other status, blank included, ends with -98.
		if (!"200".equals(fetchPage.get("status"))) {
			return -98;
		}

		String html = fetchPage.get("html");

		HtmlForm form = findLoginForm(html);

		if (form == null) {
			return SdkConfig.loginUnknown;
		}

		form.formAttrs.put("USER", name);
		form.formAttrs.put("PWD", pswd);
		form.formAttrs.put("clienttype", UserAgent.clientType);
		form.formAttrs.put("actiontype", "LOGIN");

		boolean rooted = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted=" + rooted);
		if (rooted && !form.formAction.toLowerCase().startsWith("https")) {
			resultCode = -100;
			return -100;
		}
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", UserAgent.clientAgent);
		try {
			URL u = new URL(form.formAction);
			host = u.getHost();
		} catch (MalformedURLException ex) {
		}

		String postParams = PortalUtils.buildQuery(form.formAttrs);
		
		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
		Map<String, String> result = UrlConnectionClient.post(form.formAction, postParams, headers);

        // Any non-200 status triggers one retry, and the second result is used whatever its
        // status.
        if (!"200".equals(result.get("status")))
        {
          result = UrlConnectionClient.post(form.formAction, postParams, headers);
        }
        
		PortalHttp.logMap("CMCCEDUHAProtocol", result);
		html = result.get("html");
		Logger.logTrace("login result:" + html);

		if (PortalUtils.isBlank(html)) {
			return -98;
		}

		// The array is used as code at index 0, failure message at 1 and success message at 2.
		String[] code_msg_comment = PortalUtils.parseCmcccComment(html);
		if (code_msg_comment == null) {
			return -98;
		}

		
		// "[0-9]*" also matches an empty string, and Integer.valueOf throws on it; the catch
		// leaves resultCode at its prior value.
		if (code_msg_comment[0].matches("[0-9]*")) {
			try {
				resultCode = Integer.valueOf(code_msg_comment[0]);
			} catch (NumberFormatException e) {
			}
		} else {
			resultCode = -2;
		}
		if (resultCode != 0) {
			resultMessage = code_msg_comment[1];
		} else {
			resultMessage = code_msg_comment[2];
		}
		Logger.logInfo(resultCode + "," + resultMessage);

		if (resultCode == 0) {
			Pattern pattern = Pattern
					.compile(
			                "[\"][{][\"]acip[\"]:[\"]\\d+\\.\\d+\\.\\d+\\.\\d+[\"],[\"]userip[\"]:[\"]\\d+\\.\\d+\\.\\d+\\.\\d+[\"][}][\"]",
							Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(html);
			if (matcher.find()) {
				String matcherValue = matcher.group();
				// substring(1, length - 1) drops the outer double quotes before the single quotes
				// are added.
				String newValue = "'" + matcherValue.substring(1, matcherValue.length() - 1) + "'";
				Logger.logVerbose("format newValue= " + newValue);
				html = html.replace(matcherValue, newValue);
			}
			form = PortalUtils.parseFormByName(html, "loginform");
			if (form == null) {
				form = PortalUtils.parseFormByName(html, "");
			}
			// The password field is removed so the logout URL built from this form does not carry
			// it.
			if (form != null) {
				form.formAttrs.remove("PWD");
				logoutUrl = form.buildUrl();
			}
			Logger.logTrace("logoutUrl:" + logoutUrl);
		}

		return resultCode;
	}

	/**
	 * Follows redirects until a page counts as a login request or response, then returns its
	 * "loginform" form or the form found with an empty name. Returns null when the page turns
	 * blank, a redirect form gives no URL, or no meta refresh is found.
	 */
	private HtmlForm findLoginForm(String html) {
		HtmlForm form = null;
		while (!PortalUtils.isBlank(html)) {
			if (PortalUtils.isLoginRequest(html)) {
				form = PortalUtils.parseFormByName(html, "loginform");
				if (form == null) {
					form = PortalUtils.parseFormByName(html, "");
				}
				break;
			} else if (PortalUtils.isLoginResponse(html)) {
				form = PortalUtils.parseFormByName(html, "loginform");
				if (form == null) {
					form = PortalUtils.parseFormByName(html, "");
				}
				break;
			}

			// A page that is neither request nor response is treated as an intermediate hop, via a
			// form post first and a meta refresh second.
			HtmlForm redirectForm = PortalUtils.parseFormByName(html, "");

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", UserAgent.browserAgent);

			String redirectUrl = null;
			if (redirectForm != null) {
				redirectUrl = redirectForm.buildUrl();
				Logger.logInfo("CMCC redirectUrl= " + redirectUrl);
				String postParam = PortalUtils.buildQuery(redirectForm.formAttrs);
				// buildUrl serves here only as a check; the request posts the form fields to the
				// form's action.
				if (redirectUrl != null) {
					html = UrlConnectionClient.postForHtml(redirectForm.formAction, postParam, headers);
				} else {
					break;
				}
			} else {
				redirectUrl = PortalUtils.findMetaRefresh(html);
				Logger.logInfo("CMCC refreshUrl= " + redirectUrl);
				if (redirectUrl == null || "".equals(redirectUrl)) {
					break;
				} else {
					html = UrlConnectionClient.getForHtml(redirectUrl, headers);
				}
			}
		}

		return form;
	}

	/**
	 * Returns SdkConfig.loginSucceeded when either flow yields 0, loginUnknown when the last flow
	 * returned -98, and loginFailed otherwise. An exception is logged and leaves login at the last
	 * value a flow returned, or at -1 if none did.
	 */
	@Override
	public final int login(String name, String pswd, String redirectUrl,
			String... checkRedirect) {
		Logger.logInfo("use COMMON Protocol");
		Logger.logWarn("CMCCProtocol redirectContent=" + redirectUrl);
		int login = -1;
		int level = SdkConfig.loginFailed;
		UrlConnectionClient.clearCookies();
		try {
			login = loginByWeb(name, pswd, redirectUrl);
			if (login == 0) {
				level = SdkConfig.loginSucceeded;
			} else {
				login = loginByLoginForm(name, pswd, redirectUrl);

				if (login == 0) {
					level = SdkConfig.loginSucceeded;
				}
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		// -98 marks a missing page or form rather than a rejected login, so the outcome is
		// reported as unknown.
		if (login == -98){  //异常情况
		  level = SdkConfig.loginUnknown;
		}
		return level;
	}

	@Override
	public final String getLogoutUrl() {
		return logoutUrl;
	}

	/**
	 * A URL containing "actiontype=LOGOUT" is posted as one form, and succeeds only when the
	 * reply's code is 0. Any other URL goes through a two-post browser flow, which returns true
	 * unless an exception is thrown.
	 */
	@Override
	public final boolean logout(String logoutUrl) {

		if (logoutUrl.contains("actiontype=LOGOUT")) {
			// logout by login form
			try {
				URL u = new URL(logoutUrl);
				Logger.logDebug("logoutUrl:" + logoutUrl);
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", UserAgent.clientAgent);
				String url = logoutUrl.replace("?" + u.getQuery(), "");
				String result = UrlConnectionClient.postForHtml(url, u.getQuery(), headers);
				Logger.logInfo("logoutByForm result:" + result);

				if (!"".equals(result)) {
					String[] code_msg_comment = PortalUtils
							.parseCmcccComment(result);
					if (code_msg_comment == null) {
						return false;
					}
					// An empty code matches this pattern but makes Integer.valueOf throw, and the
					// catch below then returns false.
					if (code_msg_comment[0].matches("[0-9]*")) {
						if (Integer.valueOf(code_msg_comment[0]) == 0) {
							return true;
						}
					}
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
			return false;
		} else {
			// logout by html page
			UrlConnectionClient.clearCookies();
			try {
				URL u = new URL(logoutUrl);
				Logger.logDebug("logoutUrl:" + logoutUrl);
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", UserAgent.browserAgent);
				String url = logoutUrl.replace("?" + u.getQuery(), "");
				Map<String, String> result = UrlConnectionClient.post(url, u.getQuery(), headers);
				String html = result.get("html");
				Logger.logInfo("logoutByForm result 1:" + html);

				// The first reply's "submitForm" fields are posted to finish logout; the second
				// reply's status does not change the result.
				HtmlForm form = PortalUtils.parseFormByName(html, "submitForm");
				String postParams = PortalUtils.buildQuery(form.formAttrs, true);
				
				result = UrlConnectionClient.post(form.formAction, postParams, headers);

				if (!"200".equals(result.get("status"))) {
					result = UrlConnectionClient.post(form.formAction, postParams, headers);
				}
				
				
				html = result.get("html");
				Logger.logInfo("logoutByForm result 2:" + html);
				return true;
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}

		return false;
	}

	@Override
	public final String getOpCode() {
		// Rendered as decimal text, e.g. -100 becomes "-100"; "-1" means no code was recorded.
		return resultCode + "";
	}

	@Override
	public final String getOpReason() {
		return resultMessage;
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
