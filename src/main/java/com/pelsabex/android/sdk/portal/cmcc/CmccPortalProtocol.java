/*
 * Logs a device into a Wi-Fi captive portal by scraping and posting HTML forms, and logs it out
 * again. login tries two form flows in an order set by its first extra argument. loginViaForm
 * walks redirects through findLoginForm and posts a client-style form whose reply carries a status
 * in an embedded comment. loginViaStaticForm follows a frame page and posts its "staticlogin"
 * form. Both flows write the shared fields that the getters return, so the getters only reflect a
 * login after one has run. logout posts the query of a stored URL and can fall back to
 * logoutByEclient.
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

public class CmccPortalProtocol implements AuthProtocol {

    private String logoutUrl             = "";
    /**
     * Starts at -1, and getOpCode reports it as text. It is set to the portal's numeric status, to
     * -2 when that status is not digits, or to -100 when the rooted check blocks the post.
     */
    private int    resultCode            = -1;
    private String message               = "";
    private String host                  = "";
    private String extraInfo             = "";

    /**
     * Fetches the redirect page, walks to the login form, fills in the credentials and client
     * fields, and posts it. Returns the parsed portal status (0 on success), -98 when a page or
     * reply is missing, SdkConfig.loginUnknown when no form is found, or -100 from the rooted
     * check.
     */
    private int loginViaForm(String username,
                             String password,
                             String redirectContent) {
        int res = -1;

        Map<String, String> resultMap = PortalHttp.fetchPage(redirectContent);
        // Any status other than "200", including an absent one, ends this flow with -98, which
        // login maps to loginUnknown.
        if (!"200".equals(resultMap.get("status"))) {
            res = -98;
        } else {
            String html = resultMap.get("html");
            HtmlForm form = findLoginForm(html);
            if (form == null)  {
                res = SdkConfig.loginUnknown;
            } else {
                Logger.logVerbose("login Form:" + form.toString());

                // These puts add to or overwrite the form's parsed inputs, so its hidden fields
                // are still sent and these values win on a clash.
                form.formAttrs.put("USER", username);
                form.formAttrs.put("PWD", password);
                form.formAttrs.put("forceflag", "1");
                form.formAttrs.put("clienttype", UserAgent.clientType);
                form.formAttrs.put("actiontype", "LOGIN");
            
                String params = PortalUtils.buildQuery(form.formAttrs);

                Map<String, String> header = new HashMap<String, String>();
                header.put("User-Agent", UserAgent.clientAgent);
                
                // host is updated only when the action parses as a URL; a malformed action leaves
                // the value from any earlier call.
                try {
                    URL url = new URL(form.formAction);
                    host = url.getHost();
                } catch (MalformedURLException e) { }
                
                boolean isRooted = RootDetector.isRooted();
                Logger.logVerbose("phone is rooted=" + isRooted);
                
                // On a rooted device the credentials are posted only to an action that starts with
                // https, checked case-insensitively; otherwise the flow stops with -100 and
                // records it in resultCode.
                if (isRooted && !form.formAction.toLowerCase().startsWith("https")) {
                    res = -100;
                    resultCode = res;
                } else {
                    UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
                    
                    // A non-"200" reply is retried once with the same request, and the second
                    // result is used whatever its status.
                    resultMap = UrlConnectionClient.post(form.formAction, params, header);
                    if (!"200".equals(resultMap.get("status"))) {
                        resultMap = UrlConnectionClient.post(form.formAction, params, header);
                    }
                    PortalHttp.logMap("CMCCProtocol", resultMap);
                    html = resultMap.get("html");

                    // A blank reply returns -98 at once and leaves resultCode and message as they
                    // were.
                    if (PortalUtils.isBlank(html)) {
                        return -98;
                    } else {
                        // Item 0 of the embedded comment is read as the status; item 1 becomes the
                        // message on failure and item 2 on success.
                        String[] items = PortalUtils.parseCmcccComment(html);
                        if (items == null) {
                            res = -98;
                        } else {
                            // The pattern needs at least one digit. A digit string too large for
                            // an int fails Integer.valueOf, which leaves resultCode at its
                            // previous value.
                            if (items[0].matches("[0-9]+")) {
                                try {
                                    resultCode = Integer.valueOf(items[0]);
                                } catch (NumberFormatException e) { }
                            } else {
                                resultCode = -2;
                            }
        
                            if (resultCode != 0) {
                                message = items[1];
                            } else {
                                message = items[2];
                            }
        
                            Logger.logVerbose(resultCode + "," + message);
                            // On success the reply page holds a form whose URL, built without PWD,
                            // becomes the logout URL. If there is no such form, logoutUrl keeps
                            // its previous value.
                            if (resultCode == 0) {
                                HtmlForm httpForm =
                                    PortalUtils.parseFormByName(html, "loginform");
                                if (httpForm == null) {
                                    httpForm =
                                        PortalUtils.parseFormByName(html, "");
                                }
                                if (httpForm != null) {
                                    httpForm.formAttrs.remove("PWD");
                                    logoutUrl = httpForm.buildUrl();
                                }
                                Logger.logTrace("logoutUrl:" + logoutUrl);
                            }
                            res = resultCode;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Loads the redirect page with a browser agent, follows its frame source, fills in the
     * "staticlogin" form and posts it. A reply that contains a "portal" form counts as success
     * (0). That form's fields build an eclient logout URL, and the page's self-service link is
     * stored in extraInfo.
     */
    private int loginViaStaticForm(String username,
                                   String password,
                                   String redirectContent) {
        int res = -1;
        // Clears cookies so that this flow does not reuse a session left by loginViaForm when
        // login runs it second.
        UrlConnectionClient.clearCookies();

        Map<String, String> httpResult =
                PortalHttp.fetchPage(redirectContent, UserAgent.browserAgent);
        PortalHttp.logMap("CMCCProtocol1", httpResult);
        // Only the presence of a status is checked, not its value, so an error page still goes on
        // to the frame lookup.
        if (!httpResult.containsKey("status")) {
            res = -98;
        } else {
            String html = httpResult.get("html");
            String frameSrcUrl =
                    PortalUtils.findFrameSrc(html);

            Map<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", UserAgent.browserAgent);

            try {
                URL url = new URL(frameSrcUrl);
                // The port is appended only when the URL names one. For example, a frame URL on
                // port 8090 gives "host:8090", while a default port gives the bare host. A
                // malformed frame URL leaves only User-Agent in the header.
                header.put("Host", url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort()));
            } catch (MalformedURLException e) { }

            Map<String, String> result = UrlConnectionClient.get(frameSrcUrl,
                                                         header,
                                                         true);
            // failed to get result for the first try, re-send the same
            // request once more
            if (!result.containsKey("status")) {
                result = UrlConnectionClient.get(frameSrcUrl,
                                         header,
                                         true);
            }
            HtmlForm httpForm = PortalUtils.parseFormByName(result.get("html"),
                                                            "staticlogin");
            // A missing "staticlogin" form returns -98 before the host or resultCode are touched.
            if (httpForm == null) {
                return -98;
            }
            httpForm.formAttrs.put("staticusername", username);
            httpForm.formAttrs.put("staticpassword", password);
            httpForm.formAttrs.remove("staticsaveuserinfo");
            try {
                URL url = new URL(httpForm.formAction);
                host = url.getHost();
            } catch (MalformedURLException e) { }
            
            boolean isRooted = RootDetector.isRooted();
            Logger.logVerbose("phone is rooted=" + isRooted);
            
            if (isRooted && !httpForm.formAction.toLowerCase().startsWith("https")) {
                res = -100;
                resultCode = res;
            } else {
                String params = PortalUtils.buildQuery(httpForm.formAttrs, true);
    
                UrlConnectionClient.setCookieStore(UrlConnectionClient.getCookieStore());
                
                result = UrlConnectionClient.post(httpForm.formAction, params, header);
                if (!"200".equals(result.get("status"))) {
                    result = UrlConnectionClient.post(httpForm.formAction, params, header);
                }
                html = result.get("html");
                httpForm = PortalUtils.parseFormByName(html, "portal");
                if (httpForm == null) {
                    res = -98;
                } else {
                    // The URL contains "eclient", so a later logout with it goes straight to
                    // logoutByEclient.
                    logoutUrl =
                        "https://221.176.1.140:8090/wlan/eclient.do?wlanuserip=" + httpForm.formAttrs.get("wlanuserip") + "&wlanacname=" + httpForm.formAttrs.get("wlanacname") + "&wlanacip=" + httpForm.formAttrs.get("wlanacname") + "&clienttype=UE%2CAndroid%2C6.6.0806&actiontype=LOGOUT&forceflag=1&logonsessid=0&";
    
                    Logger.logInfo("logoutUrl=" + logoutUrl);
                    res = 0;
                    resultCode = res;
                    message = "";
                    extraInfo = PortalUtils.findSelfServiceUrl(html);
                }
            }
        }
        return res;
    }

    /**
     * Splits the URL into a base and a query, posts the query as the body with the client agent,
     * and reports success only when the reply's embedded status parses to 0. A blank reply, a
     * missing comment or any exception gives false.
     */
    private boolean logoutByEclient(String logoutUrl) {
        boolean isSuccess = false;
        try {
            URL url = new URL(logoutUrl);
            Logger.logVerbose("eclient logoutUrl:" + logoutUrl);
            Map<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", UserAgent.clientAgent);

            String data = url.getQuery();
            String baseUrl = logoutUrl.replace("?" + data, "");

            String result = UrlConnectionClient.postForHtml(baseUrl, data, header);
            Logger.logVerbose("logoutByForm result:" + result);
            if (!PortalUtils.isBlank(result)) {
                String[] itemArray = PortalUtils.parseCmcccComment(result);
                if (itemArray != null && itemArray[0].matches("[0-9]*")) {
                    try {
                        resultCode = Integer.valueOf(itemArray[0]);
                    } catch (NumberFormatException e) { }
                    if (resultCode == 0) {
                        isSuccess = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Follows page-to-page redirects until it reaches a login request or response page, then
     * returns that page's "loginform" form, or the result of an empty-name lookup. An intermediate
     * page with a form is posted; otherwise its meta refresh is followed with a GET. It returns
     * null when the chain ends in a blank page or a page with neither. There is no hop limit, so
     * the loop runs as long as each page yields a next target.
     */
    private HtmlForm findLoginForm(String html) {
        HtmlForm form = null;
        String refreshUrl = "";
        String redirectUrl = "";

        while (!PortalUtils.isBlank(html)) {
            if (PortalUtils.isLoginRequest(html)) {
                form = PortalUtils.parseFormByName(html, "loginform");
                if (form == null) {
                    form = PortalUtils.parseFormByName(html, "");
                }
                break;
            } else if (PortalUtils.isLoginResponse(html)) {
                form = PortalUtils.parseFormByName(html, "loginform");
                if (form == null) {
                    form = PortalUtils.parseFormByName(html, "");
                }
                break;
            } else {
                HtmlForm mhform = PortalUtils.parseFormByName(html, "");

                Map<String, String> header = new HashMap<String, String>();
                header.put("User-Agent", UserAgent.browserAgent);
                if (mhform != null) {
                    redirectUrl = mhform.buildUrl();
                    Logger.logInfo("CMCC redirectUrl= " + redirectUrl);
                    String params = PortalUtils.buildQuery(mhform.formAttrs);
                    // A form that cannot build a URL stops the walk with form still null.
                    if (redirectUrl == null) {
                        break;
                    }
                    html = UrlConnectionClient.postForHtml(mhform.formAction, params, header);
                } else {
                    refreshUrl = PortalUtils.findMetaRefresh(html);
                    Logger.logInfo("CMCC refreshUrl= " + refreshUrl);
                    
                    if (refreshUrl != null && !"".equals(refreshUrl)) {
                        html = UrlConnectionClient.getForHtml(refreshUrl, header);
                    } else {
                        break;
                    }
                }
            }
        }
        return form;
    }

    /**
     * Clears cookies, then runs the two flows in order: "web" as the first extra argument puts the
     * static form first, otherwise the client form goes first. The first flow that returns 0 wins.
     * A thrown exception is logged, and if it came from the first flow the second is skipped. In
     * the final mapping, a last result of -98 gives loginUnknown and anything else, including the
     * initial -1, gives loginFailed.
     */
    @Override
    public final int login(String username,
                           String password,
                           String redirectContent,
                           String... args) {
        Logger.logVerbose("CMCCCenterProtocol redirectContent=" + redirectContent);

        UrlConnectionClient.clearCookies();
        int res = -1;
        try {
            if (args.length > 0 && "web".equals(args[0])) { 
                //直接使用web方式登陆
                res = loginViaStaticForm(username, password, redirectContent);
                if (res == 0) {
                    return SdkConfig.loginSucceeded;
                }
                res = loginViaForm(username, password, redirectContent);
                if (res == 0) {
                    return SdkConfig.loginSucceeded;
                }
            } else {
                res = loginViaForm(username, password, redirectContent);
                if (res == 0) {
                    return SdkConfig.loginSucceeded;
                }
                res = loginViaStaticForm(username, password, redirectContent);
                if (res == 0) {
                    return SdkConfig.loginSucceeded;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return res == -98 ? SdkConfig.loginUnknown : SdkConfig.loginFailed;
    }

    @Override
    public final String getLogoutUrl() {
        return logoutUrl;
    }

    /**
     * Clears cookies. Non-eclient URLs are split into a base and a query and posted with the
     * browser agent. A blank reply rebuilds an eclient URL from the query's wlanuserip and
     * wlanacname and retries through logoutByEclient. Otherwise success requires the reply to
     * contain a fixed marker text, and any exception gives false.
     */
    @Override
    public final boolean logout(String logoutUrl) {
        UrlConnectionClient.clearCookies();
        if (logoutUrl.contains("eclient")) {  //使用eclient方式logout
            return logoutByEclient(logoutUrl);
        }
        
        boolean isSuccess = false;
        try {
            URL url = new URL(logoutUrl);
            Logger.logVerbose("logoutUrl:" + logoutUrl);
            Map<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", UserAgent.browserAgent);

            String params = url.getQuery();
            String baseUrl = logoutUrl.replace("?" + params, "");

            String result = UrlConnectionClient.postForHtml(baseUrl, params, header);
            Logger.logVerbose("logoutByWeb result:" + result);
            if (PortalUtils.isBlank(result)) {
                //使用web方式logout失败，使用eclient方式logout
                Map<String,String> paramMap = PortalUtils.parseQuery(params);
                StringBuilder builder = new StringBuilder();
                builder.append("https://221.176.1.140:8090/wlan/eclient.do?");
                builder.append("wlanuserip=");
                builder.append(paramMap.get("wlanuserip"));
                builder.append('&');
                builder.append("wlanacname=");
                builder.append(paramMap.get("wlanacname"));
                builder.append('&');
                builder.append("wlanacip=");
                builder.append(paramMap.get("wlanacname"));
                builder.append('&');
                builder.append("clienttype=");
                builder.append("UE%2CAndroid%2C6.6.0806");
                builder.append('&');
                builder.append("actiontype=");
                builder.append("LOGOUT");
                builder.append('&');
                builder.append("forceflag=");
                builder.append("1");
                builder.append('&');
                builder.append("logonsessid=");
                builder.append("0");
                builder.append('&');
                return logoutByEclient(builder.toString());
            } else if (logoutUrl.contains("eclient")) {
            } else {
                if (result.contains("下线成功")) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
            }
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Returns resultCode as decimal text, which is "-1" before any login has run.
     */
    @Override
    public final String getOpCode() {
        return String.valueOf(resultCode);
    }

    @Override
    public final String getOpReason() {
        return message;
    }

    @Override
    public final String getWlanHost() {
        return host;
    }

    @Override
    public final String getExtraInfo() {
        return extraInfo;
    }
}
