/*
 * Logs into a captive portal in up to two attempts. login first loads the redirect page with a wap
 * user agent, and submitLogin posts its loginform with the bpss credential fields, counting
 * success only when the reply holds a logout.do link. Otherwise login reloads the page with the
 * default agent, and loginByForm posts the loginform with USER and PWD, follows a redirect if one
 * comes back, and reads a code and reason pair. Both paths update the shared host, loginCode,
 * reason and logoutUrl fields that the getters return.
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

/**
 * 江西的portal认证协议
 */
public class JxLoginProtocol implements AuthProtocol {
	private String logoutLinkPattern = "(?<=\").*logout.do.*?(?=\")";
	
	private String logoutUrl = "";
	private int loginCode = -1;
	private String reason = "";
	private String host = "";
	

	/**
	 * 提交登录需要的参数(朝登录URL发送form表单)
	 * @param form 表单参数对象
	 * @param loginUser 用户名
	 * @param loginPwd 密码
	 * @return 登录结果码
	 */
	private int submitLogin(HtmlForm form, String loginUser, String loginPwd) {
		//登录参数赋值
		form.formAttrs.put("bpssUSERNAME", loginUser);
		// The wap path fills bpssUSERNAME and bpssBUSPWD and drops isSaveAuthInfo from the post.
		form.formAttrs.put("bpssBUSPWD", loginPwd);
		form.formAttrs.remove("isSaveAuthInfo");
		
		Map<String,String> header = new HashMap<String,String>();
		header.put("User-Agent", UserAgent.wap);
		
		
		try {
			//记录认证服务器主机名
			URL auUrl = new URL(form.formAction);
			// The action's host is kept for getWlanHost; a malformed action leaves the old host.
			host = auUrl.getHost();
		} catch (MalformedURLException e) {
		}
		
		//检查是否root，如果root，判断是否https登录
		boolean hasRoot = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted="+hasRoot);
		// On a rooted device the credentials go only to an https action; otherwise -100 is
		// returned before posting.
		if(hasRoot && !form.formAction.toLowerCase().startsWith("https")){
			loginCode = -100;
			return loginCode;
		}
		
		String query = PortalUtils.buildQuery(form.formAttrs);

		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
		Map<String, String> result = UrlConnectionClient.post(form.formAction, query, header);
		
		// A non-200 status gets one repeat post, and its result is used as is.
		if (!"200".equals(result.get("status"))) {
			result = UrlConnectionClient.post(form.formAction, query, header);
		}
		PortalHttp.logMap("CMCCJXProtocol", result);
		
		String html = result.get("html");
		
		Logger.logInfo(html);
		
		// Success here is judged only by finding a logout.do link, which becomes logoutUrl; reason
		// is not set, and no match returns -98 without changing loginCode.
		if(!"".equals(html)) {
			Matcher m = Pattern.compile(logoutLinkPattern, Pattern.CASE_INSENSITIVE)
					.matcher(html);
			if(m.find()) {
				logoutUrl = m.group();
				loginCode = 0;
				return 0;
			}
		}
		
		return -98;
	}
	
	/**
	 * Second-attempt login: posts the page's loginform with USER, PWD and clienttype under a
	 * browser agent, then reads the code and reason from the final page.
	 */
	private int loginByForm(String loginUser,String loginPwd, HtmlForm webForm) {
		Logger.logInfo("JX LoginByForm, Form=" + webForm.toString());
		
		Map<String,String> header = new HashMap<String,String>();
		header.put("User-Agent", UserAgent.browserAgent);
		
		webForm.formAttrs.put("USER", loginUser);
		webForm.formAttrs.put("PWD", loginPwd);
		webForm.formAttrs.put("clienttype",UserAgent.clientType);
		
		try {
			//记录认证服务器主机名
			URL auUrl = new URL(webForm.formAction);
			host = auUrl.getHost();
		} catch (MalformedURLException e) {
		}
		
		//检查是否root，如果root，判断是否https登录
		boolean hasRoot = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted="+hasRoot);
		if(hasRoot && !webForm.formAction.toLowerCase().startsWith("https")){
			loginCode = -100;
			return loginCode;
		}
		
		String query = PortalUtils.buildQuery(webForm.formAttrs);

		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
		Map<String, String> fResult = UrlConnectionClient.post(webForm.formAction, query, header);
		
		if (!"200".equals(fResult.get("status"))) {
			fResult = UrlConnectionClient.post(webForm.formAction, query, header);
		}
		
		PortalHttp.logMap("CMCCProtocol", fResult);
		
		// Every response field except the page body is logged, including the status and any
		// Location.
		for (String key : fResult.keySet()) {
			if (!"html".equals(key)) {
				Logger.logInfo("loginByForm key=" + key + ", value="+ fResult.get(key));
			}
		}
		String result;
		
		// When the post redirects, the target is fetched by GET and retried once if the body is
		// blank; otherwise the post's own body is parsed.
		if (!PortalUtils.isBlank(fResult.get("Location"))) {
			String locationUrl = fResult.get("Location");
			
			//以GET方式跳转
			result = UrlConnectionClient.getForHtml(locationUrl, header);
			if(PortalUtils.isBlank(result)){
				result = UrlConnectionClient.getForHtml(locationUrl, header);
			}
			
			Logger.logInfo("JX Form And 302 Get result = " + result);
		} else {
			result = fResult.get("html");
			Logger.logInfo("result Form result = " + result);
		}

		String[] codeAndReason = PortalUtils.parseCmcccComment(result);
		
		if(codeAndReason == null) {
			return -98;
		}
		
		if(codeAndReason[0].matches("[0-9]*")) {
			// All-digit codes are parsed; an empty code or one beyond int range becomes -2, as
			// does any non-digit code.
			try {
				loginCode = Integer.valueOf(codeAndReason[0]);
			} catch(NumberFormatException e) {
				loginCode = -2;
			}
		} else {
			loginCode = -2;
		}
		
		reason = codeAndReason[1];
		
		Logger.logInfo("opCode = " + loginCode + ",opReason=" + reason);
		
		// On success the loginform in the final page, without PWD, replaces the logout.do link
		// that submitLogin may have stored.
		if (loginCode == 0) {
			HtmlForm webLoginForm = PortalUtils.parseFormByName(result,
					"loginform");
			if(webLoginForm != null) {
				webLoginForm.formAttrs.remove("PWD");
				logoutUrl = webLoginForm.buildUrl();
			}
			Logger.logInfo("logoutUrl:" + logoutUrl);
		}

		return loginCode;
	}
	
	@Override
	public int login(String loginUser, String loginPwd, String redirectContent, String... extFields) {
		UrlConnectionClient.clearCookies();
		
		/*
		 * 1.以wap方式获取认证页面,提交loginform表单
		 * 2.失败后重新获取认证页面,以普通form表单方式登录
		 */
		
		try {
			// The first attempt uses the wap agent; a page without loginform gives -98 and falls
			// through to the second attempt.
			Map<String, String> aResult = PortalHttp.fetchPage(redirectContent, UserAgent.wap);
			
			// A failed fetch returns -98 as is, not a SdkConfig value; the second fetch does the
			// same.
			if (!"200".equals(aResult.get("status"))) {
				return -98;
			}
			
			HtmlForm loginForm = PortalUtils.parseFormByName(aResult.get("html"), "loginform");
			
			int code = loginForm == null ? -98 : submitLogin(loginForm, loginUser, loginPwd);
			
			if(code == 0){
				return SdkConfig.loginSucceeded;
			}
			
			//获取form表单,提交表单
			Map<String, String> cResult = PortalHttp.fetchPage(redirectContent);
			
			if (!"200".equals(cResult.get("status"))) {
				return -98;
			}
			
			// The second attempt reloads the page with the default agent and hands its loginform
			// to loginByForm.
			HtmlForm webForm = PortalUtils.parseFormByName(cResult.get("html"), "loginform");
			code = loginByForm(loginUser, loginPwd,webForm);
			
			if(code == 0){
				return SdkConfig.loginSucceeded;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		// Every other outcome ends as loginFailed, never unknown; loginCode is not reset here and
		// keeps what the attempts set.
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
		try {
			Map<String,String> header = new HashMap<String,String>();
			header.put("User-Agent", UserAgent.wap);
			String aResult = UrlConnectionClient.getForHtml(logoutUrl, header);
				
			// Logout counts as done when the GET returns any non-empty body; the body is not
			// checked for a code.
			if(aResult == null || "".equals(aResult)){
				return false;
			}
		} catch (Exception e) {
			Logger.logException(e);
			return false;
		}
		
		return true;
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
