/*
 * Logs a user into a captive Wi-Fi portal, and out again, by scraping and submitting its HTML
 * forms. login runs two strategies, in an order set by its first extra argument. The client-form
 * strategy follows redirect forms and meta refreshes to the login form, then reads a result
 * comment for a numeric code and reason. The web strategy posts a browser-style form and treats a
 * returned "logoutForm" as success. Both write the shared fields below, so the getters report
 * whichever attempt, or logout, ran last.
 */
package com.pelsabex.android.sdk.portal.cmcc;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.model.HtmlForm;
import com.pelsabex.android.sdk.http.UrlConnectionClient;
import com.pelsabex.android.sdk.auth.AuthProtocol;
import com.pelsabex.android.sdk.net.Logger;
import portal.parse.PortalUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * CMCC认证协议：表单登录与web登录
 */
public class CmccStandardProtocol implements AuthProtocol {
	/**
	 * Filled only on a successful login; logout takes its URL as a parameter instead.
	 */
	private String logoutUrl = "";
	/**
	 * Stays -1 until a portal response is parsed; getOpCode returns it as a decimal string.
	 */
	private int code = -1;
	private String reason = "";
	private String host = "";
	private String message = "";

	@Override
	public final int login(String userId, String password, String targetUrl, String... as) {
		Logger.logVerbose("CMCCProtocol redirectContent=" + targetUrl);

		UrlConnectionClient.clearCookies();
		int result = -1;
		try {
            // "web" as the first extra argument tries the web strategy first; anything else, or no
            // argument, tries the client form first. In both cases the other strategy is the
            // fallback.
            if (as.length > 0 && "web".equals(as[0])) { //先尝试web登录
                if ((result = loginWithWebForm(userId, password, targetUrl)) == 0) {
					return SdkConfig.loginSucceeded;
				} else if ((result = loginWithForm(userId, password, targetUrl)) == 0) {
					return SdkConfig.loginSucceeded;
				}
			} else {
                if ((result = loginWithForm(userId, password, targetUrl)) == 0) {
					return SdkConfig.loginSucceeded;
				} else if ((result = loginWithWebForm(userId, password, targetUrl)) == 0)
					return SdkConfig.loginSucceeded;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		// -98 means neither strategy reached a usable page or form, which maps to unknown. Any
		// other nonzero result, such as a portal code 3, maps to failed, and so does an exception,
		// which leaves result at its last value.
		return result == -98 ? SdkConfig.loginUnknown :SdkConfig.loginFailed;
	}

	@Override
	public final String getLogoutUrl() {
		return logoutUrl;
	}

	@Override
	public final boolean logout(String logoutUrl) {
		boolean result = false;
		UrlConnectionClient.clearCookies();
		try {
			URL url = new URL(logoutUrl);
			Logger.logVerbose("eclient logoutUrl:" + logoutUrl);
			Map headers = new HashMap();
			headers.put("User-Agent",UserAgent.clientAgent);
			String params = url.getQuery();
			String logoutContent = UrlConnectionClient.postForHtml(
					logoutUrl.replace("?" + params, ""), params,headers);
			Logger.logVerbose("logoutByForm result:" + logoutContent);
			if(!PortalUtils.isBlank(logoutContent)){
				String[] loginContentwithComment = PortalUtils.parseCmcccComment(logoutContent);
				if(loginContentwithComment != null){
					String codeStr = loginContentwithComment[0];
					// Only all-digit codes count, and success requires code 0; otherwise result
					// stays false and code keeps its previous value.
					if(codeStr.matches("[0-9]+")){
						try{
							code = Integer.valueOf(codeStr);
						}catch (NumberFormatException ne){
						}
						result = (code == 0);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return result;
	}

	@Override
	public final String getOpCode() {
		return code+"";
	}

	@Override
	public final String getOpReason() {
		return reason;
	}

	@Override
	public final String getWlanHost() {
		return host;
	}

	@Override
	public final String getExtraInfo() {
		return message;
	}

	private int loginWithForm(String userId, String password, String targetUrl) {
		HtmlForm form = null;
		// Returned unchanged when the first page is not status 200, the reply is blank, or no
		// result comment is found.
		int loginResult = -98;
		Map pageMap = PortalHttp.fetchPage(targetUrl);
		if (("200".equals(pageMap.get("status")))) {
			String html = (String) pageMap.get("html");
			form = followRedirectsToForm(html);
			if (form != null) {
				Logger.logVerbose("login Form:" + form.toString());
				// These puts overwrite any hidden inputs of the same name that the portal form
				// supplied.
				form.formAttrs.put("forceflag", "1");
				form.formAttrs.put("clienttype", UserAgent.clientType);
				form.formAttrs.put("actiontype", "LOGIN");
				form.formAttrs.put("USER", userId);
				form.formAttrs.put("PWD", password);
				String params = PortalUtils.buildQuery(form.formAttrs, new boolean[] { true });
				Map headers = new HashMap();
				headers.put("User-Agent", UserAgent.clientAgent);
				try{
					URL tUrl = new URL(form.formAction);
					// The portal host comes from the form action; a malformed action leaves the
					// previous host in place.
					host = tUrl.getHost();
				}catch (MalformedURLException me){}
				UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
				Map loginmap = UrlConnectionClient.post(form.formAction,params,headers,new boolean[0]);
				PortalHttp.logMap("CMCCProtocol", loginmap);
				String loginContent = (String) loginmap.get("html");

				if(!PortalUtils.isBlank(loginContent)){
					String loginInfoWithComment[] = PortalUtils.parseCmcccComment(loginContent);
					if(loginInfoWithComment!=null){
						String codeStr = loginInfoWithComment[0];
						if(codeStr.matches("[0-9]*")){
							try{
								code = Integer.valueOf(codeStr);
							}catch (NumberFormatException ne){
							}
						}else{
							// Non-numeric codes are recorded as -2, so they count as failure.
							code = -2;
						}
						// The parsed comment holds a failure reason at index 1 and a success
						// message at index 2.
						if(code!=0){
							reason = loginInfoWithComment[1];
						}else{
							reason = loginInfoWithComment[2];
						}

						Logger.logVerbose(code + "," + reason);
						if(code == 0) {
							loginResult = 0;
							//parse logout url
							HtmlForm logoutForm = PortalUtils.parseFormByName(loginContent, "loginform");
							if(logoutForm == null){
								logoutForm = PortalUtils.parseFormByName(loginContent,"");
							}
							if(logoutForm != null){ //去掉Logout Form的用户名和密码
								logoutForm.formAttrs.remove("USER");
								logoutForm.formAttrs.remove("PWD");
								logoutUrl = logoutForm.buildUrl();
							}
							Logger.logTrace("logoutUrl:"+logoutUrl);
						}else
							loginResult = code;
					}
				}
			} else {
				loginResult = SdkConfig.loginUnknown;
			}
		}
		return loginResult;

	}

	private int loginWithWebForm(String userId, String password, String targetUrl){
		// Cookies are cleared again so a fallback attempt does not reuse the client-form session.
		UrlConnectionClient.clearCookies();
		Map loginMap = PortalHttp.fetchPage(targetUrl,UserAgent.browserAgent);
		PortalHttp.logMap("CMCCProtocol", loginMap);
		// A missing status key means the fetch produced no response, which login reports as
		// unknown.
		if (!loginMap.containsKey("status")) {
			return -98;
		}
		String loginContent = (String) loginMap.get("html");
		Map headers = new HashMap();
		headers.put("User-Agent", UserAgent.browserAgent);
		HtmlForm form = PortalUtils.parseFormByName(loginContent,"loginform");
		if (form != null) {
			form.formAttrs.put("username", userId);
			form.formAttrs.put("password", password);
			String params = PortalUtils.buildQuery(form.formAttrs,new boolean[] { true });
			Logger.logVerbose("params=" + form.formAttrs.keySet());
			UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
			loginMap = UrlConnectionClient.post(form.formAction, params, headers,new boolean[] {});
			loginContent = (String) loginMap.get("html");
			//parse logout url
			HtmlForm logoutForm = PortalUtils.parseFormByName(loginContent,"logoutForm");
			if (logoutForm != null) {
				Logger.logInfo("Login By web success:" + logoutForm.toString());
				logoutUrl = PortalUtils.findScriptUrl(loginContent,logoutForm.formAction);
				Logger.logInfo("logoutUrl=" + logoutUrl);
				code = 0;
				reason = "";
				message = PortalUtils.findSelfServiceUrl(loginContent);
				return code;
			}
		}
		// Reached when either the login form or the logout form is absent.
		return -98;
	}

	/**
	 * 跟随表单和meta refresh跳转，直到出现登录页面，返回其登录表单
	 */
	private HtmlForm followRedirectsToForm(String loginUrl) {
		HtmlForm form = null;
		String nextHtml = loginUrl;
		// The parameter holds page HTML. Each pass returns a login form, submits an auto-posting
		// form, or follows a meta refresh, and it ends when a page comes back blank.
		while (!PortalUtils.isBlank(nextHtml)) {
			if (PortalUtils.isLoginRequest(nextHtml)) {
				form = PortalUtils.parseFormByName(nextHtml,"loginform");
				if(form == null){
					form = PortalUtils.parseFormByName(nextHtml,"");
				}
				return form;
			} else if (PortalUtils.isLoginResponse(nextHtml)) {
				form = PortalUtils.parseFormByName(nextHtml,"loginform");
				if(form == null){
					form = PortalUtils.parseFormByName(nextHtml,"");
				}
				return form;
			} else {
				HtmlForm redirectForm = PortalUtils.parseFormByName(nextHtml,"");
				String params = null;
				Map headers = new HashMap();
				headers.put("User-Agent", UserAgent.browserAgent);
				if (redirectForm != null) {
					String redirectUrl = redirectForm.buildUrl();
					Logger.logInfo("CMCC redirectUrl= " + redirectUrl);
					params = PortalUtils.buildQuery(redirectForm.formAttrs, new boolean[0]);
					// buildUrl serves only as a null check and log entry; the request itself goes
					// to formAction with the fields as the body.
					if (redirectUrl != null)
						nextHtml = UrlConnectionClient.postForHtml(redirectForm.formAction,params, headers);
					else
						break;
				} else {
					String redirectUrl = PortalUtils.findMetaRefresh(nextHtml);
					Logger.logInfo("CMCC refreshUrl= " + redirectUrl);
					if (redirectUrl != null && !"".equals(redirectUrl)) {
						nextHtml = UrlConnectionClient.getForHtml(redirectUrl,headers);
					} else
						break;
				}
			}
		}
		// Reaching here means no login page was found, so form is still null, which loginWithForm
		// turns into loginUnknown.
		return form;
	}
}
