/*
 * Logs a device into a captive Wi-Fi portal by fetching its redirect page, filling the form named
 * staticform with the user's credentials and posting it, then building a logout URL from session
 * parameters found in the reply. login drives the sequence and calls doLogin, which stores the
 * portal host, the logout URL and, for a refused rooted phone, the result code in instance fields
 * that the getters expose afterwards. getLogoutUrl returns the empty string until a reply
 * containing logout.do has been parsed, and logout requests whatever URL it is given.
 */
package com.pelsabex.android.sdk.portal.cmcc;

import portal.parse.PortalUtils;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.model.HtmlForm;
import com.pelsabex.android.sdk.http.UrlConnectionClient;
import com.pelsabex.android.sdk.auth.AuthProtocol;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmccEduHlProtocol implements AuthProtocol
{
  /**
   * Host part of the form action, returned by getWlanHost; a malformed action leaves the previous
   * value, which starts empty.
   */
  private String host;
  private String info;
  private String mLogoutUrl;
  /**
   * Starts at -1 and changes only to -100 when doLogin refuses a rooted phone; getOpCode reports
   * it as text.
   */
  private int mResultCode;

  public CmccEduHlProtocol()
  {
    this.mLogoutUrl = "";
    this.mResultCode = -1;
    this.info="";
    this.host="";
  }

  /**
   * Returns 0 when the reply carries a logout link, -98 when the body is empty or lacks one, and
   * -100 when the root rule blocks the request; login treats only 0 as success.
   */
  private int doLogin(HtmlForm form, String username, String password)
  {
    int code = -100;
    HashMap<String,String> headers = new HashMap<String, String>();
    // Overwrites any same-named fields the page supplied, so the query built below carries the
    // credentials together with the portal's hidden fields.
    form.formAttrs.put("username", username);
    form.formAttrs.put("password", password);
    headers.put("User-Agent", UserAgent.browserAgent);
    try {
      host = new URL(form.formAction).getHost();
    } catch (MalformedURLException e) {}
    
    String	params =PortalUtils.buildQuery(form.formAttrs, new boolean[0]);
    // root手机只允许通过https登录
    boolean rooted = RootDetector.isRooted();
    Logger.logVerbose("phone is rooted=" + rooted);
    // The refusal happens before any request is sent and also records -100 in mResultCode.
    if (rooted && !form.formAction.toLowerCase().startsWith("https")) {
      mResultCode = -100;
      return mResultCode;
    } else {
    
    UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
    Map resp = UrlConnectionClient.post(form.formAction, params, headers, new boolean[0]);
    // A non-200 reply gets exactly one retry with the same parameters, and the second reply is
    // used whatever its status.
    if (!"200".equals(resp.get("status"))) {
    	resp = UrlConnectionClient.post(form.formAction, params, headers, new boolean[0]);
     }
    PortalHttp.logMap("CMCCEDUHLProtocol", resp);
    String html = (String)resp.get("html"); 
    Logger.logVerbose(html);

    if("".equals(html)){
    	code=-98;
    } else {

          // Success means logout.do appears somewhere after the first character of the reply.
          if(html.indexOf("logout.do")>0) {
        	  String logoutParam = "";
              String CSRFToken_HW = null;
              String ATTRIBUTE_USERNAME = null;
              String uuid = null;
              String wlanuserip = null;
              String wlanacname = null;
              String wlanusermac = null;
              String flowID = null;
              // Each pattern takes the text after the first case-insensitive key= up to the next
              // &, without crossing a line break; a value not followed by & on its line is not
              // found and is left out of the logout URL.
              String REGEX_CSRFToken_HW = "(?<=CSRFToken_HW=).*?(?=&)";
              String REGEX_ATTRIBUTE_USERNAME = "(?<=ATTRIBUTE_USERNAME=).*?(?=&)";
              String REGEX_uuid = "(?<=uuid=).*?(?=&)";
              String REGEX_wlanuserip = "(?<=wlanuserip=).*?(?=&)";
              String REGEX_wlanacname = "(?<=wlanacname=).*?(?=&)";
              String REGEX_flowID = "(?<=flowID=).*?(?=&)";
              String REGEX_wlanusermac = "(?<=wlanusermac=).*?(?=&)";
              Pattern patternCSRFToken_HW = Pattern.compile(REGEX_CSRFToken_HW,Pattern.CASE_INSENSITIVE);	
          		Matcher matchCSRFToken_HW = patternCSRFToken_HW.matcher(html);
          		if(matchCSRFToken_HW.find()){
          			CSRFToken_HW =	matchCSRFToken_HW.group();
          			logoutParam +="CSRFToken_HW="+CSRFToken_HW+"&";
          		}
          		Pattern patternATTRIBUTE_USERNAME = Pattern.compile(REGEX_ATTRIBUTE_USERNAME,Pattern.CASE_INSENSITIVE);
      			Matcher matchATTRIBUTE_USERNAME = patternATTRIBUTE_USERNAME.matcher(html);
      			if(matchATTRIBUTE_USERNAME.find()){
      				ATTRIBUTE_USERNAME = matchATTRIBUTE_USERNAME.group();
      				logoutParam +="ATTRIBUTE_USERNAME="+ATTRIBUTE_USERNAME+"&";
      			}
      			Pattern patternuuid = Pattern.compile(REGEX_uuid,Pattern.CASE_INSENSITIVE);
      	    	Matcher matchuuid = patternuuid.matcher(html);
      	    	if(matchuuid.find()){
      	    		uuid = matchuuid.group();
      	    		logoutParam += "uuid="+uuid+"&";
      	    	}
      	    	Pattern patternwlanuserip = Pattern.compile(REGEX_wlanuserip,Pattern.CASE_INSENSITIVE);
      	    	Matcher matchwlanuserip = patternwlanuserip.matcher(html);
      	    	if(matchwlanuserip.find()){
      	    		wlanuserip = matchwlanuserip.group();
      	    		logoutParam += "wlanuserip="+wlanuserip+"&";
      	    	}
      	    	Pattern patternwlanacname = Pattern.compile(REGEX_wlanacname,Pattern.CASE_INSENSITIVE);
      			Matcher matchwlanacname = patternwlanacname.matcher(html);
      			if(matchwlanacname.find()){
      				wlanacname = matchwlanacname.group();
      				logoutParam +="wlanacname="+wlanacname+"&";
      			}
      			Pattern patternwlanusermac = Pattern.compile(REGEX_wlanusermac,Pattern.CASE_INSENSITIVE);
      	    	Matcher matchwlanusermac = patternwlanusermac.matcher(html);
      	    	if(matchwlanusermac.find()){
      	    		wlanusermac = matchwlanusermac.group();
      	    		logoutParam += "wlanusermac="+wlanusermac+"&";
      	    	}
      	    	Pattern patternflowID = Pattern.compile(REGEX_flowID,Pattern.CASE_INSENSITIVE);
      	    	Matcher matchflowID = patternflowID.matcher(html);
      	    	if(matchflowID.find()){
      	    		flowID = matchflowID.group();
      	    		logoutParam += "flowID="+flowID+"&";
      	    	}

      	    	// Found parameters keep the lookup order, each ending in &, so the fixed suffix
      	    	// follows directly; for example with only uuid=ab12 and flowID=7 found, the query
      	    	// reads uuid=ab12&flowID=7&removeAuthInfo=1&authType=01 and so on.
      	    	mLogoutUrl = "http://111.40.229.120:8080/logout.do?"+logoutParam+"removeAuthInfo=1&authType=01&terminalType=pc&ssid=cmcc-edu" ;
              	Logger.logInfo(mLogoutUrl);
              	code = 0;
          } else {
          	code =-98;
          }
    }
    }
    return code;
  }

	@Override
	public final int login(String username, String password, String redirectContent, String... args) {
		try {
			Map resp = PortalHttp.fetchPage(redirectContent, UserAgent.browserAgent);
			String statusCode = (String) resp.get("status");
			if (!"200".equals(statusCode))
				return -98;
			String html = (String) resp.get("html");
			HtmlForm form = PortalUtils.parseFormByName(html, "staticform");
			int code = this.doLogin(form, username, password);
			if (code == 0)
				return SdkConfig.loginSucceeded;
		} catch (Exception e) {
			Logger.logException(e);
		}
		return SdkConfig.loginFailed;
	}

  @Override
  public final String getLogoutUrl()
  {
    return this.mLogoutUrl;
  }

  @Override
  public final boolean logout(String logoutUrl)
  {
    try
    {
      HashMap<String, String> headers = new HashMap<String, String>();
      headers.put("User-Agent", UserAgent.browserAgent);
      UrlConnectionClient.get(logoutUrl, headers);
    }
    catch (Exception e)
    {
      Logger.logException(e);
    }
    // Returns true even when the request threw, so the result does not show whether the portal
    // processed the logout.
    return true;
  }



  @Override
  public final String getOpCode()
  {
    return String.valueOf(this.mResultCode);
  }

  @Override
  public final String getOpReason()
  {
    // Nothing in this class reassigns info, so this is the empty string set by the constructor.
    return this.info;
  }

  @Override
  public final String getWlanHost(){
      return host;
  }
 
  @Override
  public final String getExtraInfo() {
	  return null;
  }

}
