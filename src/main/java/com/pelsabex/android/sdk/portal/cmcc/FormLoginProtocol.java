/*
 * Logs a user into a captive portal: login fetches the redirect page, findLoginForm submits
 * intermediate forms until a login page appears, and submitLogin posts the credentials and reads a
 * code and reason pair from the reply. Those steps write the shared fields loginCode, reason, host
 * and logoutUrl, so the getters report whatever the most recent login left there.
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
 * 模拟form表单登录的协议
 */
public class FormLoginProtocol implements AuthProtocol {
	
	private String logoutUrl = "";
	/**
	 * Portal code of the last attempt: -1 before any login, 0 on success, -100 when a rooted
	 * device meets a non-https form, -2 when the code is not all digits.
	 */
	private int loginCode = -1;
	private String reason = "";
	private String host = "";
	
	/**
	 * 提交登录需要的参数
	 * @param form 登录表单
	 * @param loginUser 用户名
	 * @param loginPwd 密码
	 * @return 登录结果码
	 */
	private int submitLogin(HtmlForm form, String loginUser, String loginPwd) {
		//登录参数赋值
		form.formAttrs.put("USER", loginUser);
		form.formAttrs.put("PWD", loginPwd);
		form.formAttrs.put("actiontype", "LOGIN");
		Map<String,String> header = new HashMap<String,String>();
		header.put("User-Agent", UserAgent.browserAgent);
		
		// The action's host is kept for getWlanHost; a malformed action leaves the previous host
		// in place.
		try {
			//记录认证服务器主机名
			URL auUrl = new URL(form.formAction);
			host = auUrl.getHost();
		} catch (MalformedURLException e) {
		}
		
		//检查是否root，如果root，判断是否https登录
		boolean hasRoot = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted="+hasRoot);
		// On a rooted device the password is sent only to an https action; otherwise the attempt
		// stops with -100 before any request.
		if(hasRoot && !form.formAction.toLowerCase().startsWith("https")){
			loginCode = -100;
			return loginCode;
		}
		
		String query = PortalUtils.buildQuery(form.formAttrs);
		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
		Map<String, String> result = UrlConnectionClient.post(form.formAction, query, header);
		
		// A non-200 status gets exactly one more identical post, and the second response is used
		// whatever its status.
		if (!"200".equals(result.get("status"))) {
			result = UrlConnectionClient.post(form.formAction, query, header);
		}
		PortalHttp.logMap("CMCCEDUZJProtocol", result);
		
		String html = result.get("html");
		if("".equals(html)) {
			return -1; //返回内容为空
		}
		
		Logger.logDebug("login result:"+html);
		
		// Index 0 of the pair is the code and index 1 the reason; a reply without the pair gives
		// -98, which login reports as unknown.
		String[] pair = PortalUtils.parseCmcccComment(html);
		if(pair == null) {
			return -98;
		}
		
		//获取错误码
		if(pair[0].matches("[0-9]*")) {
			// An empty code matches the pattern but fails parsing, as do digits beyond int range,
			// so loginCode keeps its earlier value.
			try {
				loginCode = Integer.valueOf(pair[0]);
			} catch(NumberFormatException e) {
				
			}
		} else {
			loginCode = -2;
		}
		
		//获取错误信息
		reason = pair[1];
		Logger.logInfo(loginCode+","+reason);
		
		//如果登录成功，提取注销URL地址
		if(loginCode == 0) {
			// The logout URL is built from a form in the success page with PWD removed, so the
			// password never appears in it.
			HtmlForm logoutForm = PortalUtils.parseFormByName(html, null);
			if(logoutForm != null) {
				//注销地址中去掉密码
				logoutForm.formAttrs.remove("PWD");
				logoutUrl = logoutForm.buildUrl();
				Logger.logDebug("logoutUrl:"+logoutUrl);
			}
		}
		
		return loginCode;
	}
	
	
	/**
	 * 根据首页获取需要提交的登录表单
	 * @param html 首页内容
	 * @return 登录表单，找不到时为null
	 */
	private HtmlForm findLoginForm(String html) {
		HtmlForm loginForm = null;
		
		//如果首页已经是带登录表单的，直接解析
		while(!PortalUtils.isLoginRequest(html)) {
			//如果首页不是带登录表单的,提交重定向form并循环处理，最后获取最终的认证页面
			HtmlForm notLoginForm = PortalUtils.parseFormByName(html, "");
			// Each pass posts the page's unnamed form and loads the reply; the loop ends at a
			// login page, or returns null when a page has no form whose URL can be built.
			if(notLoginForm==null || notLoginForm.buildUrl()==null) {
				return loginForm;
			}
			
			Map<String,String> header = new HashMap<String,String>();
			header.put("User-Agent", UserAgent.browserAgent);
			
			String query = PortalUtils.buildQuery(notLoginForm.formAttrs);
			html = UrlConnectionClient.postForHtml(notLoginForm.formAction, query, header);
		}
		
		// The form named loginform is preferred, with the unnamed form as fallback.
		loginForm = PortalUtils.parseFormByName(html, "loginform");
		if (loginForm == null) {
			loginForm = PortalUtils.parseFormByName(html, "");
		}
		
		return loginForm;
	}

	@Override
	public int login(String loginUser, String loginPwd, String redirectContent, String... extFields) {
		UrlConnectionClient.clearCookies();
		int code = -1;
		
		try {
			Map<String, String> auPageResult = PortalHttp.fetchPage(redirectContent);
			
			if(!"200".equals(auPageResult.get("status"))){
				return -98;
			}
			
			//从首页获取需要提交的登录表单
			HtmlForm loginForm = findLoginForm(auPageResult.get("html"));
			
			if(loginForm == null) {
				reason = "auth:login form is null";
				return SdkConfig.loginUnknown;
			}
			
			Logger.logVerbose("login from:"+loginForm.toString());

			code = submitLogin(loginForm, loginUser, loginPwd);
			if(code == 0) {
				return SdkConfig.loginSucceeded;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		// Holds submitLogin's code, or -1 if an exception came before it returned.
		loginCode = code;
		
		// Only -98 maps to unknown; an empty reply's -1 and every other non-zero code map to
		// failed.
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
	
	/**
	 * 发送注销请求
	 */
	@Override
	public boolean logout(String logoutUrl) {
		boolean result = false;
		try {
			URL auUrl = new URL(logoutUrl);
			Logger.logDebug("logoutUrl:" + logoutUrl);
			
			Map<String, String> header = new HashMap<String, String>();
			header.put("User-Agent", UserAgent.browserAgent);
			
			String aResult = UrlConnectionClient.postForHtml(
					logoutUrl.replace("?" + auUrl.getQuery(), ""),
					auUrl.getQuery(), header);
			
			Logger.logInfo("logoutByForm result:" + aResult);
			
			String[] pair = PortalUtils.parseCmcccComment(aResult);
			if(pair != null) {
				// Only a reply code of 0 gives true; a missing pair, or a non-numeric code that
				// throws here and is caught, gives false.
				int opCode = Integer.valueOf(pair[0]);
				if (opCode == 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		return result;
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
