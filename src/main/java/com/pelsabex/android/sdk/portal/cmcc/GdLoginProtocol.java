package com.pelsabex.android.sdk.portal.cmcc;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.model.HtmlForm;
import com.pelsabex.android.sdk.net2.HttpClient2;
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
		header.put("User-Agent", UserAgent.browser);
		header.put("Referer", redirectUrl.substring(0, redirectUrl.indexOf("?")));
		
		Map<String,String> aResult = HttpClient2.get(redirectUrl, header, true);
		PortalFetcher.logMap("CMCCGDProtocol", aResult);
		
		boolean isnull = PortalUtils.isBlank((CharSequence) aResult.get("status")); 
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
		if(hasRoot && !loginForm.action.toLowerCase().startsWith("https")){
			loginCode = -100;
			return -100;
		}
		
		
		//登录参数赋值
		loginForm.params.put("USER", loginUser);
		loginForm.params.put("PWD", loginPwd);
		loginForm.params.put("clienttype", UserAgent.clientType);
		
		
		String query = PortalUtils.buildQuery(loginForm.params, true);
		
		
		HttpClient2.setSession(HttpClient2.getSession());
		aResult = HttpClient2.post(loginForm.action, query, header);
		
		if(!"200".equals(aResult.get("status"))) {
			aResult = HttpClient2.post(loginForm.action, query, header);
		}
		
		PortalFetcher.logMap("CMCCGDProtocol", aResult);
		String result = aResult.get("html");
		
		Logger.logVerbose("GD Form result = " + result);
		String[] issueToken = PortalUtils.parseCmcccComment(result);
		
		if(issueToken == null) {
			return -98;
		}
		
		if(issueToken[0].matches("[0-9]*")) {
			try {
				loginCode = Integer.valueOf(issueToken[0]);
			} catch(NumberFormatException e) {
				
			}
		} else {
			loginCode = -2;
		}
		
		reason = issueToken[1];
		
		Logger.logVerbose("opCode = " + loginCode + ",opReason=" + reason);
		
		if (loginCode == 0) {
			HtmlForm webLoginForm = PortalUtils.parseFormByName(result,
					"loginform");
			if(webLoginForm != null) {
				webLoginForm.params.remove("PWD");
				logoutUrl = webLoginForm.toUrl();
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
		header.put("User-Agent", UserAgent.wap);
		header.put("Referer", redirectUrl.substring(0, redirectUrl.indexOf("?")));
		
		Map<String,String> aResult = HttpClient2.get(redirectUrl, header);
		PortalFetcher.logMap("CMCCGDProtocol", aResult);
		
		if(PortalUtils.isBlank((CharSequence) aResult.get("status"))) {
			return -98;
		}
		
		String html = aResult.get("html");
		HtmlForm redirectForm = PortalUtils.parseFormByName(html, "myForm");
		
		if(redirectForm == null) {
			return -98;
		}
		
		Logger.logVerbose(redirectForm.toString());
		redirectForm.action = PortalUtils.resolveUrl(redirectForm.action, redirectUrl);
		
		try {
			//记录认证服务器主机名
			URL auUrl = new URL(redirectForm.action);
			host = auUrl.getHost();
		} catch (MalformedURLException e) {
		}
		
		String query = PortalUtils.buildQuery(redirectForm.params, true);
		
		//检查是否root，如果root，判断是否https登录
		boolean hasRoot = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted="+hasRoot);
		if(hasRoot && !redirectForm.action.toLowerCase().startsWith("https")){
			loginCode = -100;
			return -100;
		}
		
		Map<String,String> dResult = HttpClient2.post(redirectForm.action, query, header);
		PortalFetcher.logMap("CMCCGDProtocol", dResult);
		String lHtml = dResult.get("html");

		HtmlForm form = PortalUtils.parseFormByName(lHtml, "form1");

		if(form == null) {
			return -98;
		}
		
		Logger.logVerbose(form.toString());
		form.action = PortalUtils.resolveUrl(form.action, redirectUrl);
		
		form.params.remove("day");
		form.params.put("bpssUSERNAME", loginUser);
		form.params.put("bpssBUSPWD", loginPwd);
		
		query = PortalUtils.buildQuery(form.params, true);
		
		HttpClient2.setSession(HttpClient2.getSession());
		dResult = HttpClient2.post(form.action, query, header);
		PortalFetcher.logMap("CMCCGDProtocol", dResult);
		if(!PortalUtils.isBlank((CharSequence) dResult.get("Location"))) {
			HttpClient2.setSession(HttpClient2.getSession());
			dResult = HttpClient2.post(form.action, query, header);
		}
		PortalFetcher.logMap("CMCCGDProtocol", dResult);
		
		String result = dResult.get("html");
		
		String[] issueToken = PortalUtils.parseCmcccComment(result);

		if(issueToken == null) {
			return -98;
		}
		
		if(issueToken[0].matches("[0-9]*")) {
			try {
				loginCode = Integer.valueOf(issueToken[0]);
			} catch(NumberFormatException e) {
				
			}
		} else {
			loginCode = -2;
		}
		
		reason = issueToken[1];
		
		Logger.logVerbose("opCode = " + loginCode + ",opReason=" + reason);
		
		if (loginCode == 0) {
			HtmlForm webLoginForm = PortalUtils.parseFormByName(result,
					"loginform");
			logoutUrl = webLoginForm.toUrl();
			Logger.logVerbose("logoutUrl:" + logoutUrl);
		}
		return loginCode;
	}


	@Override
	public int login(String loginUser, String loginPwd, String redirectUrl, String... extFields) {
		Logger.logVerbose("use GD Protocol");		
		HttpClient2.reset();
		int code = -1;		
		try {
			code = loginByWeb(loginUser, loginPwd, redirectUrl);
			if(code == 0){
				return SdkConfig.connectRetryLimit;
			}
			code = loginByForm(loginUser, loginPwd, redirectUrl);
			if(code == 0){
				return SdkConfig.connectRetryLimit;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		loginCode = code;
		
		if(code == -98){
			return SdkConfig.unknownLevel;
		}
		
		return SdkConfig.loginRetryLimit;
	}

	@Override
	public String getLoginUrl() {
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
			Map<String, String> logoutResult = HttpClient2.get(logoutUrl, header);
			String aResult = logoutResult.get("html");
			
			if("".equals(aResult)) {
				return false;
			}
			
			String[] issueToken = PortalUtils.parseCmcccComment(aResult);
			
			if (issueToken == null) {
				return false;
			}
			
			Logger.logVerbose(issueToken[0]+","+issueToken[1]);
			
			if(Integer.valueOf(issueToken[0]) == 0) {
				return true;
			}
		}  catch (Exception e) {
			Logger.logException(e);
		}
		
		return false;
	}

	@Override
	public String getLoginCode() {
		return "" + loginCode;
	}

	@Override
	public String getReason() {
		return reason;
	}


	@Override
	public String getHost() {
		return host;
	}
}
