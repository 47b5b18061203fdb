/*
 * Logs a device into a captive portal through one of two form flows, and keeps the outcome for
 * later queries. login fetches the redirect page, and if it holds a "loginform" form,
 * loginWithForm posts the credentials, reads a result code from the reply and rebuilds a logout
 * URL from the returned form. When that does not yield 0, login fetches the page again with a
 * browser user agent and posts the credentials to a "loginForm" or "staticForm" form. It counts a
 * reply mentioning "LogoutServlet" as success and builds the logout URL from values pulled out of
 * that reply. The fields logoutUrl, resultCode, resultMessage and host are read back through the
 * getters, and logout sends a GET to the given URL.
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

public class CmccEduHbProtocol implements AuthProtocol {
	private String logoutUrl = "";
	private int resultCode = -1;
	private String resultMessage = "";
	private String host = "";
	
	/**
	 * Returns the portal's code (0 on success), -2 for a non-numeric code, -100 when a rooted
	 * device would post over plain HTTP, and -98 for a blank reply or a missing result block.
	 * USER, PWD, clienttype and actiontype=LOGIN overwrite the form's own fields.
	 */
	private int loginWithForm(HtmlForm form, String name, String pswd) {
		form.formAttrs.put("USER", name);
		form.formAttrs.put("PWD", pswd);
		form.formAttrs.put("clienttype", UserAgent.clientType);
		form.formAttrs.put("actiontype", "LOGIN");

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", UserAgent.clientAgent);
		
		// host is recorded before the rooted check, so it is kept even when that check stops the
		// post.
		try {
			URL u = new URL(form.formAction);
			host = u.getHost();
		} catch (MalformedURLException ex) {
		}

		String postParams = PortalUtils.buildQuery(form.formAttrs);
		
		boolean rooted = RootDetector.isRooted();
		Logger.logVerbose("phone is rooted=" + rooted);
		if (rooted && !form.formAction.toLowerCase().startsWith("https")) {
			resultCode = -100;
			return -100;
		}
		
		UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
		Map<String, String> result = UrlConnectionClient.post(form.formAction, postParams, headers);

		// A blank status counts as a failed request and is retried once.
		if (PortalUtils.isBlank(result.get("status")))
        {
          result = UrlConnectionClient.post(form.formAction, postParams, headers);
        }
		
		// A 302 reply is followed once with a GET to its Location.
		if ("302".equals(result.get("status"))){
			String redirectUrl = result.get("Location");
			result = UrlConnectionClient.get(redirectUrl, headers,true);
		}
		
		PortalHttp.logMap("CMCCEDUHBProtocol", result);
		String html = result.get("html");
		Logger.logTrace("login result:" + html);

		if (PortalUtils.isBlank(html)) {
			return -98;
		}

		String[] code_msg_comment = PortalUtils.parseCmcccComment(html);
		if (code_msg_comment == null) {
			return -98;
		}

		
		// An empty code matches "[0-9]*" but makes Integer.valueOf throw; the catch leaves
		// resultCode at its prior value.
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

		// On success, the reply's login form without PWD becomes the logout URL.
		if (resultCode == 0) {
			form = PortalUtils.parseFormByName(html, "loginform");
			if (form == null) {
				form = PortalUtils.parseFormByName(html, "");
			}
			if (form != null) {
				form.formAttrs.remove("PWD");
				logoutUrl = form.buildUrl();
			}
			Logger.logTrace("logoutUrl:" + logoutUrl);
		}

		return resultCode;
	}
	
	
	/**
	 * Returns a SdkConfig level on most paths, but a fetch whose status is not "200" returns the
	 * raw value -98. Exceptions are logged and leave the level at loginFailed.
	 */
	@Override
	public final int login(String name, String pswd, String redirectUrl,
			String... checkRedirect) {
		// Starting at -98 lets a page without a "loginform" form fall through to the second flow.
		int login = -98;
		int level = SdkConfig.loginFailed;
		UrlConnectionClient.clearCookies();
		try {
			UrlConnectionClient.clearCookies();
			Map<String, String> fetchPage = PortalHttp.fetchPage(redirectUrl);
			if (!"200".equals(fetchPage.get("status"))) {
				return -98;
			}
			String html = fetchPage.get("html");
			HtmlForm form = PortalUtils.parseFormByName(html, "loginform");
			if (form != null)
				login= loginWithForm(form,name,pswd);
			if (login == 0) {
				level = SdkConfig.loginSucceeded;
				return level; 
			} 
			
			// The second flow fetches the page again with the browser user agent and looks for
			// differently named forms.
			fetchPage = PortalHttp.fetchPage(redirectUrl, UserAgent.browserAgent);
			if (!"200".equals(fetchPage.get("status"))) {
				return -98;
			}
			html = fetchPage.get("html");
			form = PortalUtils.parseFormByName(html, "loginForm");
			if (form == null) {
				form = PortalUtils.parseFormByName(html, "staticForm");
			}
			
			form.formAttrs.put("bpssUSERNAME", name);
			form.formAttrs.put("bpssBUSPWD", pswd);
			form.formAttrs.put("bpssLoginType", "1");
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", UserAgent.browserAgent);
			String postParams = PortalUtils.buildQuery(form.formAttrs);
			boolean rooted = RootDetector.isRooted();
			Logger.logVerbose("phone is rooted=" + rooted);
			// The rooted plain-HTTP case sets -100 and skips the post, so the level stays
			// loginFailed.
			if (rooted && !form.formAction.toLowerCase().startsWith("https")) {
				resultCode = -100;
				login = -100;
			} else {
				UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
				Map<String, String> result = UrlConnectionClient.post(form.formAction, postParams, headers);
				if (!"200".equals(result.get("status"))) {
					result = UrlConnectionClient.post(form.formAction, postParams, headers);
				}
				PortalHttp.logMap("CMCCEDUHBProtocol", result);
				html = result.get("html");
					
				// This flow judges success only by "LogoutServlet" appearing past index 0, and
				// parses no result code or message.
				if(!"".equals(html) && html.indexOf("LogoutServlet")>0){
					String needLogoutStr = "";
					//从之前的元素中得到所需要的值

					Pattern pattern1 = Pattern.compile("(?<=wlanacname=).*?(?=&)",Pattern.CASE_INSENSITIVE);
					// Each lookbehind/lookahead pattern takes the text between "name=" and the
					// next "&" (or a quote for ATTRIBUTE_UUID). For example, "wlanacname=ac01&x"
					// yields "ac01"; a parameter that is absent is left out of the query.
					Matcher matcher1 = pattern1.matcher(html);
					boolean isMatch = matcher1.find(); 
					if(isMatch){
						needLogoutStr += "wlanacname="+ matcher1.group() + "&";
					}
					pattern1 = Pattern.compile("(?<=ssidType=).*?(?=&)",Pattern.CASE_INSENSITIVE);
					matcher1 = pattern1.matcher(html);
					isMatch = matcher1.find(); 
					if(isMatch){
						needLogoutStr += "ssidType="+ matcher1.group() + "&";
					}
					pattern1 = Pattern.compile("(?<=ATTRIBUTE_UUID=).*?(?=(&|\"|'))",Pattern.CASE_INSENSITIVE);
					matcher1 = pattern1.matcher(html);
					isMatch = matcher1.find(); 
					if(isMatch){
						needLogoutStr += "ATTRIBUTE_UUID="+ matcher1.group() + "&";
					}
					pattern1 = Pattern.compile("(?<=bpssUSERNAME=).*?(?=&)",Pattern.CASE_INSENSITIVE);
					matcher1 = pattern1.matcher(html);
					isMatch = matcher1.find(); 
					if(isMatch){
						needLogoutStr += "bpssUSERNAME="+ matcher1.group() + "&";
					}
					pattern1 = Pattern.compile("(?<=ATTRIBUTE_IPADDRESS=).*?(?=&)",Pattern.CASE_INSENSITIVE);
					matcher1 = pattern1.matcher(html);
					isMatch = matcher1.find(); 
					if(isMatch){
						needLogoutStr += "ATTRIBUTE_IPADDRESS="+ matcher1.group() + "&";
					}
					// The collected pairs, each ending in "&", sit before the fixed trailing
					// parameters of the logout query.
					logoutUrl = "http://120.202.164.10:8080/portal/servlets/LogoutServlet?"+needLogoutStr+"cancelAutomatismLogin=true&flagSms=2&wlanparameter_1=null&usertype_1=tm";
					Logger.logInfo(logoutUrl);
					login = 0;
				}
			}
			
			if (login == 0) {
				level = SdkConfig.loginSucceeded;
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		return level;
	}

	@Override
	public final String getLogoutUrl() {
		return logoutUrl;
	}

	/**
	 * Sends a GET with the browser user agent; it returns true whatever the outcome and only logs
	 * exceptions.
	 */
	@Override
	public final boolean logout(String logoutUrl) {
		try {
            Map<String, String> logoutHeader = new HashMap<String, String>();
            logoutHeader.put("User-Agent", UserAgent.browserAgent);
            UrlConnectionClient.getForHtml(logoutUrl, logoutHeader);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
		return true;
	}

	@Override
	public final String getOpCode() {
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
