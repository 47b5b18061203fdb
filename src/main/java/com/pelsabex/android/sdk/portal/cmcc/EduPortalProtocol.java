/*
 * Logs into a portal through JSON endpoints on the origin of the redirect URL. loginWithJson
 * visits the redirect, asks /pCheckParams for the client's wlanuserip and wlanacip, and posts them
 * with the credentials to /pLogin. When RESULTCODE is "0" it stores a /pLoginout URL. login wraps
 * it and turns any nonzero result or exception into loginFailed. logout sends a GET to the given
 * URL and always reports true.
 */
package com.pelsabex.android.sdk.portal.cmcc;

import com.pelsabex.android.sdk.auth.AuthProtocol;
import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.model.HtmlForm;
import com.pelsabex.android.sdk.http.UrlConnectionClient;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import portal.parse.PortalUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EduPortalProtocol implements AuthProtocol {

    private String logoutUrl        = "";
    private String resultCode       = "";
    private String host             = "";

    /**
     * Returns 0 on success, -98 for an empty reply body, -99 for a nonzero RESULTCODE (which is
     * kept in resultCode), or -100 from the rooted check. It throws when the redirect is not a URL
     * or a reply is not the expected JSON.
     */
    private int loginWithJson(String redirectContent,
                        String username,
                        String password)
        throws MalformedURLException, JSONException {
        Map<String, String> result = null;
        Map<String, String> header = new HashMap<String, String>();
        header.put("User-Agent", UserAgent.browserAgent);

        result = UrlConnectionClient.get(redirectContent, header, false);
        // A 302 response is followed for one hop with a GET to its Location. That response is
        // discarded; the visit exists only for its session side effects.
        if ("302".equals(result.get("status"))) {
            String location = result.get("Location");
            UrlConnectionClient.get(location, header, false);
        }
        URL url = new URL(redirectContent);
        String host = url.getHost();
        int port = url.getPort();
        String protocol = url.getProtocol();
        String baseUrl = "";
        if (port > 0) {
            baseUrl = protocol + "://" + host + ":" + port;
        } else {
            baseUrl = protocol + "://" + host;
        }

        // These entries join the same header map, so the later /pLogin post also carries them.
        header.put("application/json", "text/javascript, */*");
        header.put("X-Requested-With", "XMLHttpRequest");
        String checkParamsUrl = baseUrl + "/pCheckParams";
        String checkResult = UrlConnectionClient.postForHtml(checkParamsUrl,
                                 "",
                                 header);
        Logger.logInfo(checkResult);
        // getString throws JSONException if either field is missing, which ends the login as
        // loginFailed.
        JSONObject pCheckParam = new JSONObject(checkResult);
        String wlanuserip = pCheckParam.getString("wlanuserip");
        String wlanacip = pCheckParam.getString("wlanacip");

        HtmlForm form = new HtmlForm();
        form.formAttrs.put("username", username);
        form.formAttrs.put("userpwd", password);
        form.formAttrs.put("wlanuserip", wlanuserip);
        form.formAttrs.put("wlanacip", wlanacip);
        form.formAttrs.put("logintype", "2");
        form.formAttrs.put("isautologin", "false");
        form.formAttrs.put("portalMappingCode", "gx");
        form.formAction = baseUrl + "/pLogin";

        try {
            URL url0 = new URL(form.formAction);
            this.host = url0.getHost();
        } catch (MalformedURLException e) { }

        String params = PortalUtils.buildQuery(form.formAttrs);
        
        boolean isRooted = RootDetector.isRooted();
        Logger.logVerbose("phone is rooted=" + isRooted);
        
        if (isRooted && !form.formAction.toLowerCase().startsWith("https")) {
            resultCode = "-100";
            return -100;
        }
        
        UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
        result = UrlConnectionClient.post(form.formAction, params, header);
        if (!"200".equals(result.get("status"))) {
            result = UrlConnectionClient.post(form.formAction, params, header);
        }
        PortalHttp.logMap("CMCCEDUFJProtocol", result);
        String Json = result.get("html");

        Logger.logInfo("result:" + Json);
        // Only an exactly empty body returns -98. Any other body that is not a JSON object makes
        // the parser throw, and login reports loginFailed.
        if ("".equals(Json)) {
            return -98;
        }
        JSONObject res = new JSONObject(Json);
        String resultcode = res.getString("RESULTCODE");
        if (!"0".equals(resultcode)) {
            resultCode = resultcode;
            return -99;
        } else {
            logoutUrl = baseUrl
                + "/pLoginout?isautologin=false&portalMappingCode=gx&wlanacip="
                + wlanacip +"&wlanuserip="
                + wlanuserip;
            Logger.logInfo(logoutUrl);
            return 0;
        }
    }

    @Override
    public final int login(String username,
                     String password,
                     String redirectContent,
                     String... args) {
        UrlConnectionClient.clearCookies();
        try {
            if (0 == loginWithJson(redirectContent, username, password)) {
                return SdkConfig.loginSucceeded;
            }
        } catch (Exception e) {
        	Logger.logException(e);
        }
        return SdkConfig.loginFailed;
    }

    @Override
    public final String getLogoutUrl() {
        return logoutUrl;
    }

    @Override
    public final boolean logout(String logoutUrl) {
        try {
            Map<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", UserAgent.browserAgent);
            UrlConnectionClient.get(logoutUrl, null);
        } catch (Exception e) {
        	Logger.logException(e);
        }
        return true;
    }

    /**
     * Removes every "msg_" from the stored code, e.g. "msg_12" becomes "12". It is empty before
     * any failure has been recorded.
     */
    @Override
    public final String getOpCode() {
        return resultCode.replace("msg_", "");
    }

    @Override
    public final String getOpReason() {
        return "";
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
