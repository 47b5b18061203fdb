/*
 * Logs a user into a captive web portal by fetching the portal page, filling in its first HTML
 * form with the credentials and reading a numeric result code and reason from the reply. It also
 * logs out, through either a servlet URL or a form URL. login drives loginBySdForm, which ends in
 * parseOpResult. Both write the shared fields code, reason, host and logoutUrl, which the getters
 * only return, so the getters reflect the most recent login attempt. Cookies are cleared at the
 * start of every login.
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

public class CmccSdProtocol implements AuthProtocol {
	/**
	 * Stays -1 until a login sets it; -98 marks an unusable portal reply, -100 a refusal on a
	 * rooted phone, and other values come from the portal's own result comment.
	 */
	private int code = -1;
	private String reason = "";
	private String logoutUrl = "";
	private String host = "";

	@Override
	public final int login(String userId, String password, String targetUrl, String... as) {
		Logger.logVerbose("sd html = " + targetUrl);
		UrlConnectionClient.clearCookies();
		int result = -1;
		try {
			// If the form flow throws, result keeps its initial -1, which is reported as failed
			// rather than unknown.
			if ((result = loginBySdForm(userId, password, targetUrl)) == 0) {
				return SdkConfig.loginSucceeded;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		code = result;
		// Only -98 (no status, no form or no result comment) maps to unknown; every other nonzero
		// code, -100 included, maps to failed.
		return (result == -98)?SdkConfig.loginUnknown:SdkConfig.loginFailed;
	}

	@Override
	public final String getLogoutUrl() {
		return logoutUrl;
	}

	@Override
	public final boolean logout(String orgUrl) {
		boolean result = false;
		Logger.logInfo("logoutUrl:" + orgUrl);
		String logoutUrl = PortalUtils.stripNonAscii(orgUrl);
		try {
			// Servlet-style URLs succeed only when the trimmed body is exactly [SUCCESS]; any
			// other URL is split into path and query and posted as a form.
			if(logoutUrl.contains("LogoutServlet")){
				Map headers = new HashMap();
				headers.put("User-Agent",UserAgent.browserAgent);
				Map resultMap = UrlConnectionClient.get(logoutUrl, headers, new boolean[0]);
				String logoutContent = (String) resultMap.get("html");
				Logger.logInfo("LogoutServlet result:" + logoutContent);
				if(!PortalUtils.isBlank(logoutContent) && "[SUCCESS]".equals(logoutContent.trim()))
					result =  true;
				else
					result = false;
			}else{
				URL url = new URL(logoutUrl);
				Map headers = new HashMap();
				headers.put("User-Agent",UserAgent.clientAgent);
				String params = url.getQuery();
				Map resultMap = UrlConnectionClient.post(logoutUrl.replace("?" + params, ""),params,headers,new boolean[0]);
				String logoutContent;
				Map redirectMap = null;
				// Only one 302 is followed, and the redirect target's body replaces the post
				// response.
				if("302".equals(resultMap.get("status"))){
					String location = PortalUtils.stripNonAscii((String)resultMap.get("Location"));
					redirectMap = UrlConnectionClient.get(location,	headers,new boolean[0]);
					resultMap = redirectMap;
				}
				logoutContent = (String)resultMap.get("html");
				Logger.logInfo("logoutByForm result:" + logoutContent);
				String loginContentwithComment[] = PortalUtils.parseCmcccComment(logoutContent);
				if(loginContentwithComment == null)
					return false;
				String codeStr = loginContentwithComment[0];
				// Element 0 of the parsed comment is the result code; a non-numeric code throws,
				// is logged and leaves result false.
				result = Integer.valueOf(codeStr) == 0;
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
		return null;
	}

	/**
	 * Returns -98 when the page has no status after one retry or has no form, and returns -100 on
	 * the rooted-phone refusal; otherwise it returns the code parsed from the final page.
	 */
	private int loginBySdForm(String userId, String password, String redirectUrl) {
		int result = -98;
		HtmlForm form = null;
		Map headers = new HashMap();
		headers.put("User-Agent",UserAgent.clientAgent);
		Logger.logVerbose("SD redriectUrl=" + redirectUrl);
		Map resultMap = UrlConnectionClient.get(redirectUrl, headers, new boolean[0]);
		String code = (String)resultMap.get("status");
		if(PortalUtils.isBlank(code)) //无状态时重试一次
			resultMap = UrlConnectionClient.get(redirectUrl, headers, new boolean[0]);
		code = (String)resultMap.get("status");
		if(PortalUtils.isBlank(code))
			return -98;
		PortalHttp.logMap("getNextHtml", resultMap);
		// A single 302 from the portal entry URL is followed to reach the page holding the login
		// form.
		if("302".equals(resultMap.get("status"))){
			String location = PortalUtils.stripNonAscii((String)resultMap.get("Location"));
			resultMap = UrlConnectionClient.get(location, headers,new boolean[0]);
		}
		PortalHttp.logMap("CMCCSDProtocol", resultMap);
		String html = (String) resultMap.get("html");
		Logger.logVerbose("loginByForm html = " + html);
		form = PortalUtils.parseFormByName(html,"");
		if (form == null)
			return -98;
		
		Logger.logVerbose(form.toString());
		form.formAttrs.remove("USER");
		form.formAttrs.remove("PWD");
		form.formAttrs.put("clienttype", UserAgent.clientType);
		form.formAttrs.put("USER", userId);
		form.formAttrs.put("PWD", password);
		try{
			URL tUrl = new URL(form.formAction);
			// A relative or malformed action leaves host at its previous value because the
			// exception is swallowed.
			host = tUrl.getHost();
		}catch (MalformedURLException me){}
		boolean rooted = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted=" + rooted);
		// host is already recorded before this check, and the field code is set here directly
		// because parseOpResult is never reached on this path.
		if(rooted && (!form.formAction.toLowerCase().startsWith("https"))){
			this.code = -100;
			return -100;
		}

		String params = PortalUtils.buildQuery(form.formAttrs,new boolean[] { true });
		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
		resultMap = UrlConnectionClient.post(form.formAction, params, headers,new boolean[0]);
		PortalHttp.logMap("CMCCSDProtocol", resultMap);

		// Only the presence of a Location key is checked; the GET of that URL then replaces the
		// post response that is parsed.
		if (resultMap.containsKey("Location")) {
			String loginUrl = (String) resultMap.get("Location");
			UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
			resultMap = UrlConnectionClient.get(loginUrl, headers,new boolean[0]);
		} else {
			Logger.logVerbose("CMCCSDProtocol: Location is null");
		}
		PortalHttp.logMap("CMCCSDProtocol 2", resultMap);

		String loginContent = (String) resultMap.get("html");
		result = parseOpResult(loginContent);	
		
		return result;
	}

	/**
	 * 根据返回信息，看是否登录了
	 */
	private int parseOpResult(String loginContent){
		// parseCmcccComment yields the code in element 0 and the reason in element 1; a
		// digits-only code is parsed, a code with any other character becomes -2, and an empty or
		// too-large digit string throws NumberFormatException, which is swallowed and leaves code
		// at its previous value.
		String loginInfoWithComment[] = PortalUtils
				.parseCmcccComment(loginContent);		
		if(loginInfoWithComment == null)
			return -98;
		String codeStr = loginInfoWithComment[0];
		if(codeStr.matches("[0-9]*")){
			try{
				code = Integer.valueOf(codeStr);
			}catch (NumberFormatException ne){
			}
		}else{
			code = -2;
		}
		reason = loginInfoWithComment[1];

		Logger.logVerbose("opCode = " + code+ ",opReason="+ reason);
		// On success the "loginform" form in the same page, minus PWD, becomes the logout URL; if
		// that form is missing, logoutUrl keeps its earlier value.
		if(code == 0){
			//parse logout url
			HtmlForm logoutForm = PortalUtils.parseFormByName(loginContent, "loginform");
			if (logoutForm != null) {
				//去掉密码字段
				logoutForm.formAttrs.remove("PWD");
				logoutUrl =logoutForm.buildUrl();
			}
			Logger.logInfo("logoutUrl:" + logoutUrl);
		}
		return code;
	}
}
