/*
 * Logs into a captive portal in up to two stages against the same redirect URL. loginByWeb runs
 * first with a wap user agent: it loads the redirect page, posts its myForm form, fills the bpss
 * credential fields of the returned form1, posts that and follows one Location redirect. If that
 * stage does not return 0, loginByForm reloads the redirect URL with a browser agent and posts its
 * loginform with USER and PWD. Both stages write the shared loginCode, reason and logoutUrl fields
 * that the getters return; only loginByWeb records host.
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

/**
 * 广东移动portal对接协议
 */
public class GdLoginProtocol implements AuthProtocol{
	/**
	 * Last portal code: 0 on success, -2 for a non-numeric code, -100 for a rooted device facing a
	 * non-https action; login overwrites it with the final result.
	 */
	private int loginCode = -1;
	private String reason = "";
	private String logoutUrl = "";
	private String host = "";

	/**
	 * 从form登录,此为第2次登录
	 * @param loginUser 用户名
	 * @param loginPwd 密码
	 * @param redirectUrl 重新定向URL
	 * @return 登录结果码
	 */
	private int loginByForm(String loginUser, String loginPwd, String redirectUrl) {
		Logger.logVerbose("GD LoginByForm, redriectUrl=" + redirectUrl);
		
		Map<String,String> header = new HashMap<String,String>();
		header.put("User-Agent", UserAgent.browserAgent);
		header.put("Referer", redirectUrl.split("\\?")[0]);
		
		Map<String,String> aResult = UrlConnectionClient.get(redirectUrl, header, true);
		PortalHttp.logMap("CMCCGDProtocol", aResult);
		
		// A blank status means the page could not be loaded and yields -98, which login reports as
		// unknown.
		boolean isnull = PortalUtils.isBlank(aResult.get("status")); 
		if(isnull) {
			return -98;
		}
		
		String html = aResult.get("html");
		Logger.logVerbose("loginByForm html = " + html);
		
		HtmlForm loginForm = PortalUtils.parseFormByName(html, "loginform");
		if(loginForm == null) {
			return -98;
		}
		
		Logger.logVerbose(loginForm.toString());
		
		//检查是否root，如果root，判断是否https登录
		boolean hasRoot = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted="+hasRoot);
		// On a rooted device the credentials are sent only when the form action is https;
		// otherwise -100 is returned before posting.
		if(hasRoot && !loginForm.formAction.toLowerCase().startsWith("https")){
			loginCode = -100;
			return -100;
		}
		
		
		//登录参数赋值
		loginForm.formAttrs.put("USER", loginUser);
		// USER and PWD overwrite any values the page prefilled, and clienttype carries the client
		// type constant from UserAgent.
		loginForm.formAttrs.put("PWD", loginPwd);
		loginForm.formAttrs.put("clienttype", UserAgent.clientType);
		
		
		String query = PortalUtils.buildQuery(loginForm.formAttrs, true);
		
		
		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
		aResult = UrlConnectionClient.post(loginForm.formAction, query, header);
		
		// A non-200 status gets one repeat post; the second response is used as is.
		if(!"200".equals(aResult.get("status"))) {
			aResult = UrlConnectionClient.post(loginForm.formAction, query, header);
		}
		
		PortalHttp.logMap("CMCCGDProtocol", aResult);
		String result = aResult.get("html");
		
		Logger.logVerbose("GD Form result = " + result);
		String[] codeAndReason = PortalUtils.parseCmcccComment(result);
		
		if(codeAndReason == null) {
			return -98;
		}
		
		if(codeAndReason[0].matches("[0-9]*")) {
			// Only all-digit codes are parsed; an empty code or one beyond int range fails parsing
			// and becomes -2, like any non-digit code.
			try {
				loginCode = Integer.valueOf(codeAndReason[0]);
			} catch(NumberFormatException e) {
				loginCode = -2;
			}
		} else {
			loginCode = -2;
		}
		
		reason = codeAndReason[1];
		
		Logger.logVerbose("opCode = " + loginCode + ",opReason=" + reason);
		
		// On success the reply's loginform, without PWD, becomes the logout URL; if the reply has
		// no such form, logoutUrl keeps its previous value.
		if (loginCode == 0) {
			HtmlForm webLoginForm = PortalUtils.parseFormByName(result,
					"loginform");
			if(webLoginForm != null) {
				webLoginForm.formAttrs.remove("PWD");
				logoutUrl = webLoginForm.buildUrl();
			}
			Logger.logVerbose("logoutUrl:" + logoutUrl);
		}

		return loginCode;
	}
	
	/**
	 * 从web登录,此为首次进行的登录
	 * @param loginUser 用户名
	 * @param loginPwd 密码
	 * @param redirectUrl 重新定向URL
	 * @return 登录结果码
	 */
	private int loginByWeb(String loginUser, String loginPwd, String redirectUrl) {
		Logger.logVerbose("GD loginByWeb, redriectUrl=" + redirectUrl);
		
		Map<String,String> header = new HashMap<String,String>();
		// This stage presents the wap user agent, while loginByForm presents the browser agent.
		header.put("User-Agent", UserAgent.wap);
		header.put("Referer", redirectUrl.split("\\?")[0]);
		
		Map<String,String> aResult = UrlConnectionClient.get(redirectUrl, header);
		PortalHttp.logMap("CMCCGDProtocol", aResult);
		
		if(PortalUtils.isBlank(aResult.get("status"))) {
			return -98;
		}
		
		String html = aResult.get("html");
		HtmlForm redirectForm = PortalUtils.parseFormByName(html, "myForm");
		
		// Without a form named myForm on the first page this stage gives -98, and login then moves
		// on to loginByForm.
		if(redirectForm == null) {
			return -98;
		}
		
		Logger.logVerbose(redirectForm.toString());
		// A relative action is resolved against the redirect URL, so both the host lookup and the
		// post see an absolute address.
		redirectForm.formAction = PortalUtils.resolveUrl(redirectForm.formAction, redirectUrl);
		
		try {
			//记录认证服务器主机名
			URL auUrl = new URL(redirectForm.formAction);
			host = auUrl.getHost();
		} catch (MalformedURLException e) {
		}
		
		String query = PortalUtils.buildQuery(redirectForm.formAttrs, true);
		
		//检查是否root，如果root，判断是否https登录
		boolean hasRoot = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted="+hasRoot);
		// On a rooted device the redirect form is posted only to an https action; otherwise -100
		// ends this stage.
		if(hasRoot && !redirectForm.formAction.toLowerCase().startsWith("https")){
			loginCode = -100;
			return -100;
		}
		
		Map<String,String> dResult = UrlConnectionClient.post(redirectForm.formAction, query, header);
		PortalHttp.logMap("CMCCGDProtocol", dResult);
		String lHtml = dResult.get("html");

		// The reply to myForm must contain form1, the credential form, or this stage ends with
		// -98.
		HtmlForm form = PortalUtils.parseFormByName(lHtml, "form1");

		if(form == null) {
			return -98;
		}
		
		Logger.logVerbose(form.toString());
		// form1's action is resolved against the original redirect URL, not against myForm's
		// action.
		form.formAction = PortalUtils.resolveUrl(form.formAction, redirectUrl);
		
		// The day field is dropped, and the credentials go into bpssUSERNAME and bpssBUSPWD.
		form.formAttrs.remove("day");
		form.formAttrs.put("bpssUSERNAME", loginUser);
		form.formAttrs.put("bpssBUSPWD", loginPwd);
		
		query = PortalUtils.buildQuery(form.formAttrs, true);
		
		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
		dResult = UrlConnectionClient.post(form.formAction, query, header);
		PortalHttp.logMap("CMCCGDProtocol", dResult);
		// A Location header is followed with a single GET carrying the same headers, and the code
		// and reason are read from that page instead of the post's body.
		if(!PortalUtils.isBlank(dResult.get("Location"))) {
			UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
			dResult = UrlConnectionClient.get(dResult.get("Location"), header);
		}
		PortalHttp.logMap("CMCCGDProtocol", dResult);
		
		String result = dResult.get("html");
		
		String[] codeAndReason = PortalUtils.parseCmcccComment(result);

		if(codeAndReason == null) {
			return -98;
		}
		
		if(codeAndReason[0].matches("[0-9]*")) {
			try {
				loginCode = Integer.valueOf(codeAndReason[0]);
			} catch(NumberFormatException e) {
				loginCode = -2;
			}
		} else {
			loginCode = -2;
		}
		
		reason = codeAndReason[1];
		
		Logger.logVerbose("opCode = " + loginCode + ",opReason=" + reason);
		
		if (loginCode == 0) {
			HtmlForm webLoginForm = PortalUtils.parseFormByName(result,
					"loginform");
			if(webLoginForm != null) {
				webLoginForm.formAttrs.remove("PWD");
				logoutUrl = webLoginForm.buildUrl();
			}
			Logger.logVerbose("logoutUrl:" + logoutUrl);
		}
		return loginCode;
	}


	@Override
	public int login(String loginUser, String loginPwd, String redirectUrl, String... extFields) {
		Logger.logVerbose("use GD Protocol");		
		UrlConnectionClient.clearCookies();
		int code = -1;		
		try {
			// Any non-zero result from loginByWeb, including -100 and -98, leads to a second
			// attempt through loginByForm.
			code = loginByWeb(loginUser, loginPwd, redirectUrl);
			if(code == 0){
				return SdkConfig.loginSucceeded;
			}
			code = loginByForm(loginUser, loginPwd, redirectUrl);
			if(code == 0){
				return SdkConfig.loginSucceeded;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		// Holds the last stage's code; if loginByForm threw, this is loginByWeb's code, and -1 if
		// loginByWeb itself threw.
		loginCode = code;
		
		// -98 means a page or reply could not be read and maps to unknown; every other non-zero
		// code maps to failed.
		if(code == -98){
			return SdkConfig.loginUnknown;
		}
		
		return SdkConfig.loginFailed;
	}

	@Override
	public String getExtraInfo() {
		return null;
	}

	@Override
	public String getLogoutUrl() {
		return logoutUrl;
	}

	@Override
	public boolean logout(String logoutUrl) {
		Logger.logVerbose("logoutUrl= " + logoutUrl);
		
		try {
			Map<String,String> header = new HashMap<String,String>();
			header.put("User-Agent", UserAgent.wap);
			// Logout is a plain GET with the wap agent; true only when the reply's code is 0,
			// while an empty reply, a missing pair or a non-numeric code gives false.
			Map<String, String> logoutResult = UrlConnectionClient.get(logoutUrl, header);
			String aResult = logoutResult.get("html");
			
			if("".equals(aResult)) {
				return false;
			}
			
			String[] codeAndReason = PortalUtils.parseCmcccComment(aResult);
			
			if (codeAndReason == null) {
				return false;
			}
			
			Logger.logVerbose(codeAndReason[0]+","+codeAndReason[1]);
			
			if(Integer.valueOf(codeAndReason[0]) == 0) {
				return true;
			}
		}  catch (Exception e) {
			Logger.logException(e);
		}
		
		return false;
	}

	@Override
	public String getOpCode() {
		return "" + loginCode;
	}

	@Override
	public String getOpReason() {
		return reason;
	}


	@Override
	public String getWlanHost() {
		return host;
	}
}
