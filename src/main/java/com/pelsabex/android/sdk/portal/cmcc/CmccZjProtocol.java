/*
 * Logs into a captive web portal through a chain of HTML forms: "loginForm" receives the
 * credentials, an optional "formForce" is submitted when present, and "submitForm" is then posted.
 * Success is decided only by whether a "formLogout" form appears in the final page, with no result
 * code read. login wraps loginByZjForm, which fills the shared fields host and logoutUrl that the
 * getters return. The field code changes only on the rooted-phone refusal. logout replays the
 * stored logout URL as a post and then submits the "submitForm" it gets back.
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

public class CmccZjProtocol implements AuthProtocol {
	private String logoutUrl = "";
	private int code = -1;
	private String reason = "";
	private String host = "";

	@Override
	public final int login(String userId, String password, String targetUrl, String... as) {
		UrlConnectionClient.clearCookies();
		int result = -1;
		try{
			if((result = loginByZjForm(userId,password,targetUrl))==0)
				return SdkConfig.loginSucceeded;	
		}catch (Exception e) {
			Logger.logException(e);
		}

		// -98 maps to unknown; -100 and the -1 left by an exception map to failed.
		return result == -98 ? SdkConfig.loginUnknown : SdkConfig.loginFailed;
	}

	@Override
	public final String getLogoutUrl() {
		return logoutUrl;
	}

	@Override
	public final boolean logout(String logoutUrl) {

		// Cookies are cleared before logout as well, so it relies only on the parameters carried
		// in the URL.
		UrlConnectionClient.clearCookies();
		try {
			URL url = new URL(logoutUrl);
			Logger.logDebug("logoutUrl:" + logoutUrl);
			Map headers = new HashMap();
			headers.put("User-Agent",UserAgent.browserAgent);
			String params = url.getQuery();
			Map resultMap = UrlConnectionClient.post(logoutUrl.replace("?" + params, ""),	params,headers,new boolean[0]);
			String logoutContent = (String) resultMap.get("html");
			Logger.logInfo("logoutByForm result 1:" + logoutContent);
			HtmlForm logoutForm = PortalUtils.parseFormByName(logoutContent, "submitForm");	//get real logout url
			// If the reply has no "submitForm", logoutForm is null, the exception is caught and
			// logout returns false.
			params = PortalUtils.buildQuery(logoutForm.formAttrs,new boolean[] { true });
			resultMap = UrlConnectionClient.post(logoutForm.formAction, params, headers,new boolean[0]);
			String status = (String) resultMap.get("status");
			if(!"200".equals(status)){	//非200时重新提交一次
				resultMap = UrlConnectionClient.post(logoutForm.formAction, params, headers,new boolean[0]);
			}
			logoutContent = (String) resultMap.get("html");
			Logger.logInfo("logoutByForm result 2:" + logoutContent);
			// True once both posts finish without an exception, whatever the second body contains.
			return true;
		} catch (Exception e) {
			Logger.logException(e);
		}

		return false;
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
		return null;
	}
	
	private int loginByZjForm(String userId, String password, String redirectUrl) {
		int ret = -98;
		Logger.logVerbose("zj loginByWeb, redriectUrl=" + redirectUrl);
		Map loginMap ;
		Map headers = new HashMap();
		headers.put("User-Agent",UserAgent.browserAgent);
		headers.put("Referer", redirectUrl.split("\\?")[0]);	//去掉get参数就是referer
		loginMap = UrlConnectionClient.get(redirectUrl, headers,new boolean[] {});		
		PortalHttp.logMap("CMCCZJProtocol", loginMap);

		// A missing status means no usable reply, so the result is -98 and is reported as unknown.
		if (PortalUtils.isBlank((String) loginMap.get("status"))) {
			return ret;
		}
		String loginFormStr = (String) loginMap.get("html");
		HtmlForm form = PortalUtils.parseFormByName(loginFormStr, "loginForm");
		if (form == null) 
			return ret;
		Logger.logVerbose(form.toString());
		// Resolving the action against the redirect URL lets relative actions be posted and still
		// yield a host.
		form.formAction = PortalUtils.resolveUrl(form.formAction, redirectUrl);

		try{
			URL tUrl = new URL(form.formAction);
			host = tUrl.getHost();
		}catch (MalformedURLException me){}

		// Credentials overwrite any USER and PWD values the form already carried; all other hidden
		// fields are posted unchanged.
		form.formAttrs.put("USER", userId);
		form.formAttrs.put("PWD", password);
		String params = PortalUtils.buildQuery(form.formAttrs,new boolean[] { true });

		boolean rooted = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted=" + rooted);
		// The refusal comes after host is set and the query is built, but before any credentials
		// are sent.
		if(rooted && (!form.formAction.toLowerCase().startsWith("https"))){
			this.code = -100;
			return -100;
		}

		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
		Map resultMap = UrlConnectionClient.post(form.formAction,params, headers,new boolean[0]);
		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());

		Logger.logVerbose("post1 URL=" + form.formAction);

		// When the post returns a Location, one GET follows it; otherwise the post body itself is
		// searched for the next forms.
		String redirectContent = (String) resultMap.get("Location");
		if(!PortalUtils.isBlank(redirectContent)){
			resultMap = UrlConnectionClient.get(redirectContent,	headers,new boolean[0]);
		}
		PortalHttp.logMap("CMCCZJProtocol post1=", resultMap);
		redirectContent = (String) resultMap.get("html");
		HtmlForm forceForm = PortalUtils.parseFormByName(redirectContent, "formForce");
		// The force form appears only on some replies; its post is repeated once if the response
		// has no status key at all.
		if(forceForm != null){
			String forceUrlParam = PortalUtils.buildQuery(forceForm.formAttrs,new boolean[] { true });
			resultMap = UrlConnectionClient.post(forceForm.formAction,	forceUrlParam,headers,new boolean[0]);
			if(!resultMap.containsKey("status")){
				resultMap = UrlConnectionClient.post(forceForm.formAction, forceUrlParam, headers, new boolean[0]);
			}
			PortalHttp.logMap("CMCCZJProtocol post2=", resultMap);
			redirectContent = (String) resultMap.get("html");
		}

		HtmlForm submitForm = PortalUtils.parseFormByName(redirectContent, "submitForm");
		if(submitForm == null)
			return -98;
		Logger.logVerbose(submitForm.toString());
		// Resolved against the original redirect URL, not against the page that contained the
		// form.
		submitForm.formAction = PortalUtils.resolveUrl(submitForm.formAction, redirectUrl);
		params = PortalUtils.buildQuery(submitForm.formAttrs,new boolean[] { true });
		Logger.logVerbose("post2 URL=" + submitForm.formAction);
		resultMap = UrlConnectionClient.post(submitForm.formAction,	params,headers,new boolean[0]);
		redirectContent = (String) resultMap.get("Location");
		if(!PortalUtils.isBlank(redirectContent)){
			resultMap = UrlConnectionClient.get(redirectContent,	headers,new boolean[0]);
		}
		PortalHttp.logMap("CMCCZJProtocol post3=", resultMap);
		String loginContent = (String)resultMap.get("html");
		//target logout url
		HtmlForm logoutForm = PortalUtils.parseFormByName(loginContent, "formLogout");	//get real logout url
		if(logoutForm!=null){
			Logger.logVerbose("logoutForm = " + logoutForm.toString());
			logoutForm.formAction = submitForm.formAction.replace("portalLoginRedirect", "portalLogout");

			logoutUrl = logoutForm.buildUrl();
			return 0;
		}

		// Credentials may already have been posted here, yet with no logout form found the outcome
		// is reported as unknown.
		return -98;
	}
}
