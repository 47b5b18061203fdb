/*
 * Helpers for a captive-portal login flow: they pick the portal URL out of a redirect page, find
 * the AuthProtocol class registered for that SSID and portal, and parse the HTML forms, HTML
 * comments and WISPr XML that portals return. resolveProtocol is the main entry point. It calls
 * resolveRedirect, which tries findForm, findMetaRefresh and findRedirectUrl in an order that
 * depends on the SSID prefix. It then looks up a class name in PortalHandlerRegistry, first by the
 * portal's resolved IP and then by its host name, and creates the handler by reflection. The
 * remaining methods are stateless parsing, query-string, alarm-scheduling, session-check and
 * argument-check helpers.
 */
package portal.parse;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pelsabex.android.sdk.config.PortalHandlerRegistry;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.model.HtmlForm;
import com.pelsabex.android.sdk.model.WisprResponse;
import com.pelsabex.android.sdk.auth.AuthProtocol;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.Md5;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.portal.cmcc.LoginState;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import portal.prefs.PrefStore;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 门户功能公共方法
 */
public class PortalUtils {

    /**
     * Parses only the first form in the page and returns null when there is none. Its action,
     * name, id and every input that has a usable name are copied into an HtmlForm.
     */
    @SuppressWarnings("unchecked")
    public static HtmlForm parseForm(String html) {
        Document document = parseHtml(html);
        String action = "";
        String name = "";
        String id = "";
        HtmlForm form = null;
        Elements elements = document.getElementsByTag("form");
        if (elements.isEmpty())
            return null;
        Element element = elements.get(0);

        form = new HtmlForm();
        action = element.attr("action");
        name = element.attr("name");
        id = element.attr("id");
        form.formAction = action;
        form.formName = name;
        form.formId = id;
        Elements inputs = element.getElementsByTag("input");
        for (Element input : inputs) {
            String finalName = input.attr("name");
            // Inputs with no name, an empty name, or the literal text "null" as a name are
            // skipped, so they never show up in formAttrs.
            if (finalName == null || "".equals(finalName) || "null".equals(finalName))
                continue;
            String value = input.attr("value");
            form.formAttrs.put(finalName, value);
        }
        return form;
    }

    /**
     * Returns a handler for the portal URL without the result wrapping that resolveProtocol adds.
     * ssid must not be null. A malformed initUrl, or any other exception, is logged and gives
     * null.
     */
    public static AuthProtocol findProtocol(String ssid, String initUrl) {
        try {
            URL url = new URL(initUrl);
            String host = url.getHost();
            if (isBlank(host))
                return null;

            String clazzName = "";
            if (ssid.startsWith("ChinaNet")) {
                try {
                    InetAddress address = InetAddress.getByName(host);
                    String ipAddress = address.getHostAddress();
                    clazzName = (String) PortalHandlerRegistry.portalHandlerByNetwork.get(ssid + ":" + ipAddress);
                } catch (UnknownHostException e) {
                    clazzName = "";
                }
            }
            // This runs both when the IP key found nothing and when DNS failed, so a handler
            // registered under "ssid:host" still matches.
            if (isBlank(clazzName)) {
                clazzName = (String) PortalHandlerRegistry.portalHandlerByNetwork.get(ssid + ":" + host);
            }

            if (isBlank(clazzName))
                return null;
            AuthProtocol protocol = instantiateProtocol(clazzName);
            return protocol;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * The message and protocol are set only for CODE_SUCCESS. Error results carry just the code,
     * whatever content was passed in.
     */
    private static LoginState buildResult(int code, String content,
                                          AuthProtocol protocol) {
        LoginState state = new LoginState();
        state.code = code;
        if (LoginState.CODE_SUCCESS == state.code) {
            state.message = content;
            state.protocol = protocol;
        }
        return state;
    }

    /**
     * Result codes: 102 when no portal URL could be found in redirectContent, 104 when no handler
     * is registered for the SSID and portal, 108 when the handler class could not be created, and
     * 101 when any exception occurs while handling the URL. On success the message is the portal
     * form HTML or URL that resolveRedirect found.
     */
    public static LoginState resolveProtocol(Context context, String ssid,
                                             String location, String redirectContent) {
        LoginState state;

        Logger.logVerbose("getProtocolWapper ssid=" + ssid + ", location="
                + location);
        Logger.logVerbose("redirectContent=" + redirectContent);

        // Element 0 is the form HTML (or the URL again), and element 1 is the URL used for the
        // registry lookup.
        String[] portal = resolveRedirect(ssid, redirectContent);
        String portalForm = portal[0];
        String initUrl = portal[1];

        if (isBlank(initUrl)) {
            // no portal URL found in the redirect content
            state = buildResult(LoginState.CODE_ERROR_102, "", null);
        } else {
            try {
                RootDetector detector = RootDetector.getInstance(context);
                // The portal IP and URL are written into this map held by the RootDetector
                // instance. They are stored only when the host resolves, and unlike findProtocol,
                // the IP lookup here is tried for every SSID.
                HashMap extras = detector.loginInfo;
                URL url = new URL(initUrl);
                String host = url.getHost();
                String clazzName = "";
                try {
                    InetAddress address = InetAddress.getByName(host);
                    String ipAddress = address.getHostAddress();
                    clazzName = (String) PortalHandlerRegistry.portalHandlerByNetwork.get(ssid + ":"
                            + ipAddress);
                    extras.put("portalIp", ipAddress);
                    extras.put("portalUrl", initUrl);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

                // Falls back to the "ssid:host" key when the IP key has no entry or DNS resolution
                // failed.
                if (isBlank(clazzName)) {
                    clazzName = (String) PortalHandlerRegistry.portalHandlerByNetwork.get(ssid + ":" + host);
                }
                if (isBlank(clazzName)) {
                    // no handler registered for this portal
                    state = buildResult(LoginState.CODE_ERROR_104, "", null);
                } else {
                    Logger.logVerbose(ssid + ":" + host + " clazzName="
                            + clazzName);
                    AuthProtocol protocol = instantiateProtocol(clazzName);
                    if (protocol == null) {
                        state = buildResult(LoginState.CODE_ERROR_108, "", null);
                    } else {
                        state = buildResult(LoginState.CODE_SUCCESS,
                                portalForm, protocol);
                    }
                }
            } catch (Exception e) {
                // the portal URL could not be used
                e.printStackTrace();
                state = buildResult(LoginState.CODE_ERROR_101, "", null);
            }
        }
        return state;
    }

    /**
     * Returns the digest of str with the device ID appended, so the same input yields different
     * values on different devices. If the digest algorithm is missing, it logs the error and
     * returns an empty string.
     */
    public static String hashWithDeviceId(Context context, String str) {
        try {
            String did = RootDetector.getDeviceId(context);
            String hash = Md5.encode(str + did);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            Logger.logDebug(e.toString());
            return "";
        }
    }

    /**
     * Joins non-empty values as key=value pairs, each followed by "&", in the map's iteration
     * order. Example: {a:"1 2", b:""} with encode true gives "a=1+2&", because the trailing "&" is
     * kept and b is dropped.
     */
    public static String buildQuery(Map params, boolean... encode) {
        String query = "";
        for (String key : (Set<String>) params.keySet()) {
            Object value = params.get(key);
            // Null values, and values whose string form is empty, are left out of the query
            // entirely.
            if (value != null && !"".equals(value.toString())) {
                try {
                    // Values are URL-encoded as UTF-8 only when the first vararg is true. With no
                    // flag they are appended raw. A pair whose encoding fails is skipped without
                    // any log.
                    if (encode.length > 0 && encode[0]) {
                        String string = URLEncoder.encode(value.toString(),
                                "UTF-8");
                        query += key + "=" + string + "&";
                    } else
                        query += (key + "=" + value.toString() + "&");
                } catch (UnsupportedEncodingException ex) {

                }
            }
        }
        return query;
    }

    /**
     * Builds a PendingIntent with the same request code (0) and action as scheduleAlarm. Intent
     * matching ignores extras, so this refers to the alarm scheduled for that action whatever SSID
     * it carried.
     */
    public static void cancelAlarm(Context context, String action, String ssid) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Logger.logDebug("cancel: action:" + action + ", ssid:" + ssid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(action),
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Schedules one broadcast of action after delay seconds. The intent carries the stored app ID
     * and the SSID. FLAG_CANCEL_CURRENT replaces any earlier pending alarm for the same action, so
     * only the latest schedule stays active.
     */
    public static void scheduleAlarm(Context context, String action,
                                     String ssid, int delay) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        int delaySec = delay;
        // Delays are raised to a minimum of 5 seconds. For example, a delay of 2 becomes 5 and
        // fires 5000 ms from now.
        if (delaySec < 5)
            delaySec = 5;
        String appId = new PrefStore(context).getString(PrefKeys.appIdKey, "");
        Logger.logDebug("schedule: action:" + action + ", ssid:" + ssid
                + ", delay:" + delaySec + " seconds.");
        Intent intent = new Intent(action);
        intent.putExtra("appID", appId);
        intent.putExtra("ssid", ssid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Elapsed-realtime time keeps counting while the device sleeps, and the WAKEUP type wakes
        // the device when the alarm fires.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delaySec * 1000, pendingIntent);
    }

    /**
     * Each of these argument guards throws IllegalArgumentException. checkFalse throws when its
     * value is true.
     */
    public static void checkNotNull(Object object) {
        if (object == null)
            throw new IllegalArgumentException("Object must not be null");
    }

    public static void checkNotNullMsg(Object object, String msg) {
        if (object == null)
            throw new IllegalArgumentException(msg);
    }

    public static void checkTrue(boolean value) {
        if (!value)
            throw new IllegalArgumentException("Must be true");
    }

    public static void checkFalse(boolean value, String msg) {
        if (value)
            throw new IllegalArgumentException(msg);
    }

    /**
     * Returns false for null or empty input, so "" and "-1" both fail. Character.isDigit also
     * accepts non-ASCII Unicode digits.
     */
    public static boolean isDigits(final CharSequence cs) {
        if (cs == null || cs.length() == 0)
            return false;
        final int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isDigit(cs.charAt(i)) == false)
                return false;
        }
        return true;
    }

    /**
     * Returns {action, outer HTML} for the first form, or for the first form whose name matches
     * formName[0] exactly. Returns null when no form matches, and exceptions (such as null
     * content) are logged and also give null.
     */
    public static String[] findForm(String content, String... formName) {
        try {
            String[] form = {"", ""};

            // The lazy regex cuts out each <form>...</form> block, then the joined blocks are
            // parsed, so Jsoup sees only the form markup.
            Pattern pattern = Pattern.compile("<form([\\s\\S]*?)</form>",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(content);
            String html = "";
            while (matcher.find()) {
                html += matcher.group() + "\n";
            }
            if ("".equals(html))
                return null;

            Document document = PortalUtils.parseHtml(html);
            Elements elements = document.getElementsByTag("form");
            if (elements == null || elements.size() == 0)
                return null;

            // With no name given, or a blank one, the first form is returned.
            if (formName.length <= 0 || isBlank(formName[0])) {
                Element element = elements.get(0);
                form[0] = element.attr("action");
                form[1] = element.toString();
                return form;
            }

            for (Element element : elements) {
                if (formName[0].equals(element.attr("name"))) {
                    form[0] = element.attr("action");
                    form[1] = element.toString();
                    return form;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    /**
     * Like parseForm, but it can select a form by its exact name attribute. A null or empty
     * formName takes the first form, and null content, no forms or no name match return null.
     */
    public static HtmlForm parseFormByName(String content, String formName) {
        String action = "";
        String name = "";
        String id = "";
        HtmlForm form = null;

        if (content == null)
            return null;

        Pattern pattern = Pattern.compile("<form([\\s\\S]*?)</form>",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        String html = "";
        while (matcher.find()) {
            html += matcher.group() + "\n";
        }
        if ("".equals(html))
            return null;

        Document document = PortalUtils.parseHtml(html);
        Elements elements = document.getElementsByTag("form");

        for (Element element : elements) {
            // This check sits inside the loop, but when no name is given the first form always
            // returns on the first iteration.
            if ((null == formName) || ("".equals(formName))) {
                name = element.attr("name");
                action = element.attr("action");
                id = element.attr("id");

                form = new HtmlForm();
                form.formAction = action;
                form.formName = name;
                form.formId = id;

                Elements inputs = element.getElementsByTag("input");
                for (Element input : inputs) {
                    String finalName = input.attr("name");
                    if (finalName == null || "".equals(finalName) || "null".equals(finalName))
                        continue;
                    String value = input.attr("value");
                    form.formAttrs.put(finalName, value);
                }
                return form;
            } else {
                name = element.attr("name");
                if (formName.equals(name)) {
                    action = element.attr("action");
                    id = element.attr("id");

                    form = new HtmlForm();
                    form.formAction = action;
                    form.formName = name;
                    form.formId = id;

                    Elements inputs = element.getElementsByTag("input");
                    for (Element input : inputs) {
                        String finalName = input.attr("name");
                        if (finalName == null || "".equals(finalName) || "null".equals(finalName))
                            continue;
                        String value = input.attr("value");
                        form.formAttrs.put(finalName, value);
                    }
                    return form;
                }
            }
        }
        return null;
    }


    public static String findRedirectUrl(String html) {
        Pattern rpattern = Pattern.compile(
                "(?<=(window|self)\\.location).*\\s*=\\s*('|\").*?(?=('|\"))",
                Pattern.CASE_INSENSITIVE);
        Matcher rmatcher = rpattern.matcher(html);
        String redirectUrl = null;
        if (rmatcher.find()) {
            String rm = rmatcher.group();
            int indx = rm.indexOf("\"");
            if (indx < 0) {
                indx = rm.indexOf("'");
            }
            // A double quote is looked for first and a single quote only if no double quote is
            // present. The lookahead stops before the closing quote, so the result holds no
            // quotes.
            redirectUrl = rm.substring(indx + 1);
        }
        return redirectUrl;
    }

    /**
     * Needs a class that has a public no-argument constructor and implements AuthProtocol. Any
     * failure, including a ClassCastException, is logged and returns null.
     */
    private static AuthProtocol instantiateProtocol(String clazzName) {
        try {
            Class<?> c = Class.forName(clazzName);
            return (AuthProtocol) c.newInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Returns the src of the first frame, or of the first frame whose name matches names[0]
     * ignoring case. Only the first name is used, and the result is null when nothing matches.
     */
    public static String findFrameSrc(String content, String... names) {
        Document document = parseHtml(content);
        Elements elements = document.getElementsByTag("frame");

        String frameSrc = null;
        for (Element e : elements) {
            if (names.length <= 0) {
                frameSrc = e.attr("src");
                break;
            } else {
                String frameName = names[0];
                String elementName = e.attr("name");
                if (frameName.equalsIgnoreCase(elementName)) {
                    frameSrc = e.attr("src");
                    break;
                }
            }
        }
        return frameSrc;
    }

    /**
     * A session counts as valid while a stored auth value exists and its expiry time has not
     * passed.
     */
    public static boolean isSessionValid(Context context) {
        PrefStore prefStore = new PrefStore(context);
        String val = prefStore.getString(PrefKeys.appAuthKey, null);
        if (val == null)
            return false;

        long expire = prefStore.getLong(PrefKeys.appAuthExpireSecKey);
        long timestamp = prefStore.getLong(PrefKeys.appAuthSuccessTimestampKey);
        // The expiry is stored in seconds and the timestamp in milliseconds. For example, expire
        // 3600 and timestamp T are valid until T + 3,600,000 ms.
        return (expire * 1000 + timestamp > System.currentTimeMillis());
    }

    /**
     * Returns true for null, for empty text and for text made only of whitespace.
     */
    public static boolean isBlank(final CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0)
            return true;

        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Selects the form whose id equals formId exactly. Neither content nor formId may be null, or
     * the matcher or equals call throws. Returns null when no form or no id matches.
     */
    public static HtmlForm parseFormById(String content, String formId) {
        String action = "";
        String name = "";
        String id = "";
        HtmlForm form = null;

        Pattern pattern = Pattern.compile("<form([\\s\\S]*?)</form>",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        String html = "";
        while (matcher.find()) {
            html += matcher.group() + "\n";
        }
        if ("".equals(html))
            return null;

        Document document = PortalUtils.parseHtml(html);
        Elements elements = document.getElementsByTag("form");

        for (Element element : elements) {
            id = element.attr("id");
            if (formId.equals(id)) {
                action = element.attr("action");
                name = element.attr("name");
                form = new HtmlForm();
                form.formAction = action;
                form.formName = name;
                form.formId = id;
                Elements inputs = element.getElementsByTag("input");
                for (Element input : inputs) {
                    String finalName = input.attr("name");
                    if (finalName == null || "".equals(finalName) || "null".equals(finalName))
                        continue;
                    String value = input.attr("value");
                    form.formAttrs.put(finalName, value);
                }
                return form;
            }
        }
        return null;
    }

    /**
     * Searches anchors inside elements with class "topmenu" and returns the first href containing
     * "selfservice", unchanged and possibly relative, or null if none is found.
     */
    public static String findSelfServiceUrl(String content) {
        Document document = parseHtml(content);

        Elements elements = document.getElementsByClass("topmenu");
        for (Element element : elements) {
            Elements subElements = element.getElementsByTag("a");
            for (Element subElement : subElements) {
                String url = subElement.attr("href");
                if (url.contains("selfservice")) {
                    return url;
                }
            }
        }
        return null;
    }


    /**
     * Finds, in a script body, the first double-quoted http string that contains accessType and
     * then ATTRIBUTE_UUID, up to the next semicolon, and cleans it up. accessType is inserted into
     * the regex as-is, so its metacharacters act as regex syntax. The result is "" when nothing
     * matches.
     */
    public static String findScriptUrl(String content, String accessType) {
        String url = "";
        Document document = parseHtml(content);
        Elements elements = document.select("script");
        Pattern pattern = Pattern.compile(
                "(?is)\"http.*?" + accessType + ".*?ATTRIBUTE_UUID.*?;");

        for (Element element : elements) {
            Matcher matcher = pattern.matcher(element.data());
            if (matcher.find()) {
                url = matcher.group();
                url = url.replaceAll("&onlineTime=.*?;", "");
                url = url.replaceAll("remove=.*?&", "remove=1&");
                url = url.replaceAll("username=.*?&", "");
                url = url.replace("\"", "");
                break;
            }
        }
        return url;
    }

    /**
     * Detects the login-request marker anywhere in the page text, including inside the comment
     * that parseCmcccComment reads.
     */
    public static boolean isLoginRequest(String html) {
        int index = html.indexOf("cmcccs|login_req");
        return index >= 0;
    }

    public static String resolveUrl(String relativeUrl, String baseUrl) {
        if (!relativeUrl.startsWith("http")) {
            if (relativeUrl.startsWith("/")) {
                // This finds the first "/" after "://", which marks where the host part of baseUrl
                // ends.
                int indx = baseUrl.indexOf("/", baseUrl.indexOf("://") + "://".length());
                baseUrl = baseUrl.substring(0, indx);
                relativeUrl = baseUrl + relativeUrl;
            } else {
                int indx = baseUrl.lastIndexOf("/");
                baseUrl = baseUrl.substring(0, indx + 1);
                relativeUrl = baseUrl + relativeUrl;
            }
        }
        return relativeUrl;
    }

    public static boolean isLoginResponse(String html) {
        int index = html.indexOf("cmcccs|login_res");
        return index >= 0;
    }

    public static void requireNonEmpty(String str, String msg) {
        if (str == null || str.length() == 0)
            throw new IllegalArgumentException(msg);
    }

    /**
     * Reads a pipe-separated comment that starts with cmcccs and returns fields 2, 3 and 4.
     * Example: <!--cmcccs|login_res|0|msg|x--> gives {"0","msg","x"}. Blank content returns null,
     * and fewer than five fields or any other exception gives {"","",""}.
     */
    public static String[] parseCmcccComment(String html) {
        String[] strs = null;
        try {
            // Without DOTALL, the greedy .* stays on one line and runs to the last "-->" on that
            // line.
            Pattern pttn = Pattern.compile("(?<=<!--)\\s*cmcccs.*(?=-->)",
                    Pattern.CASE_INSENSITIVE);
            Matcher mcr = pttn.matcher(html);
            String content = "";
            if (mcr.find()) {
                content = mcr.group();
            }
            if ("".equals(content)) {
                // Fallback: takes the first comment on the page, skipping "<!--" and the one
                // character after it. When there is no comment the indexes are -1, so substring
                // throws and the catch returns three empty strings.
                int begin = html.indexOf("<!--");
                int end = html.indexOf("-->");
                Logger.logTrace("beginIndex=" + begin + ", endIndex=" + end);
                content = html.substring(begin + 5, end);
                Logger.logTrace("content=" + content);
            }
            if (isBlank(content))
                return null;

            strs = new String[3];
            // A limit of -1 keeps trailing empty fields, so "a|b|c||" still yields five parts.
            String[] parts = content.split("[|]", -1);

            // A non-numeric status field is replaced with "-10", so strs[0] always holds only
            // digits or "-10".
            if (!isDigits(parts[2])) {
                parts[2] = "-10";
            }

            strs[0] = parts[2];
            strs[1] = parts[3];
            strs[2] = parts[4];
        } catch (Exception e) {
            strs = new String[]{"", "", ""};
        }
        return strs;
    }

    /**
     * Returns the URL from the first meta http-equiv="refresh" tag, or "" when there is none.
     */
    public static String findMetaRefresh(String content) {
        String redirectUrl = "";
        Document document = parseHtml(content);
        Elements elements = document.getElementsByTag("META");

        for (Element element : elements) {
            String httpEquiv = element.attr("http-equiv");
            if (httpEquiv == null) {
                continue;
            }
            if ("refresh".equalsIgnoreCase(httpEquiv)) {
                String url = element.attr("content");
                redirectUrl = url.substring(url.indexOf("=") + 1);
                break;
            }
        }
        return redirectUrl;
    }


    /**
     * Returns {portalForm, initUrl}. When redirectContent itself starts with http, it is used for
     * both values. initUrl can be null if findRedirectUrl is the last step and finds nothing, and
     * callers test it with isBlank.
     */
    private static String[] resolveRedirect(String ssid,
                                            String redirectContent) {
        String portalForm = "";
        String initUrl = "";

        // Without MULTILINE, ^ anchors only at the very start of the content, so a page that
        // merely contains a URL is not treated as one.
        Pattern pattern = Pattern.compile("^http", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(redirectContent);
        if (matcher.find()) {
            initUrl = redirectContent;
            portalForm = redirectContent;
        } else if (ssid.startsWith("CMCC")) {
            // For this SSID prefix the form is tried first, then meta refresh, then a script
            // location. The other branches try meta refresh before the form.
            String[] form = findForm(redirectContent);
            if (form != null) {
                initUrl = form[0];
                portalForm = form[1];
            }
            if (isBlank(initUrl)) {
                initUrl = findMetaRefresh(redirectContent);
                portalForm = initUrl;
            }

            if (isBlank(initUrl)) {
                initUrl = findRedirectUrl(redirectContent);
                portalForm = initUrl;
            }
        } else if (ssid.startsWith("ChinaNet")) {
            // When a meta refresh supplies the URL, portalForm is set to that URL too, because
            // there is no form HTML to pass on.
            initUrl = findMetaRefresh(redirectContent);
            if (isBlank(initUrl)) {
                String[] form = findForm(redirectContent);
                if (form != null) {
                    initUrl = form[0];
                    portalForm = form[1];
                }
            } else {
                portalForm = initUrl;
            }

            if (isBlank(initUrl)) {
                initUrl = findRedirectUrl(redirectContent);
                portalForm = initUrl;
            }
        } else {
            initUrl = findMetaRefresh(redirectContent);
            if (isBlank(initUrl)) {
                String[] form = findForm(redirectContent);
                if (form != null) {
                    initUrl = form[0];
                    portalForm = form[1];
                }
            } else {
                portalForm = initUrl;
            }

            if (isBlank(initUrl)) {
                initUrl = findRedirectUrl(redirectContent);
                portalForm = initUrl;
            }
        }
        return new String[]{portalForm, initUrl};
    }

    /**
     * Returns the first <?xml ...> block through the first closing WISPAccessGatewayParam tag. The
     * match is lazy, so later blocks are ignored. Returns "" instead of null when nothing matches.
     */
    public static String extractWispXml(String html) {
        Pattern pattern = Pattern
                .compile("<\\?xml\\s+[\\s\\S]+?</WISPAccessGatewayParam>",
                        Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);

        int start = -1;
        int end = -1;
        if (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }

        String str = null;
        if (start >= 0 && end >= 0) {
            str = html.substring(start, end);
        }

        if (str == null)
            str = "";

        return str;
    }

    /**
     * Compiles the pattern on every call and matches it case-insensitively anywhere in content.
     */
    private static boolean containsPattern(String content, String pattern) {
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        return m.find();
    }

    /**
     * Fills a WisprResponse from tag contents. Fields whose tags are absent keep their defaults.
     * Integer.parseInt is not guarded, so a non-numeric MessageType or ResponseCode throws
     * NumberFormatException to the caller.
     */
    public static WisprResponse parseResponse(String content) {
        WisprResponse response = new WisprResponse();

        // The checks are ordered, so content containing both Redirect and AuthenticationReply
        // counts as type 1. When no tag matches, replyType stays at its default.
        if (containsPattern(content, "<Redirect>"))
            response.replyType = 1;
        else if (containsPattern(content, "<AuthenticationReply>"))
            response.replyType = 2;
        else if (containsPattern(content, "<LogoffReply>"))
            response.replyType = 3;

        String loginUrl = findGroup(content, "<LoginURL>([\\s\\S]+)</LoginURL>");
        if (loginUrl != null)
            response.loginUrl = loginUrl;

        String logoffUrl = findGroup(content, "<LogoffURL>([\\s\\S]+)</LogoffURL>");
        if (logoffUrl != null)
            response.logoffUrl = logoffUrl;

        String messageType = findGroup(content, "<MessageType>([\\s\\S]+)</MessageType>");
        if (messageType != null)
            response.messageType = Integer.parseInt(messageType);

        String replyMessage = findGroup(content, "<ReplyMessage>([\\s\\S]+)</ReplyMessage>");
        if (replyMessage != null)
            response.replyMessage = replyMessage;

        String responseCode = findGroup(content, "<ResponseCode>([\\s\\S]+)</ResponseCode>");
        if (responseCode != null)
            response.responseCode = Integer.parseInt(responseCode);

        return response;
    }

    /**
     * Returns capture group 1 of the first match, or null. The patterns passed in use a greedy
     * [\s\S]+, so a repeated tag captures from its first opening tag to its last closing tag.
     */
    private static String findGroup(String content, String pattern) {
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        String group = null;
        if (m.find()) {
            group = m.group(1);
        }
        return group;
    }

    /**
     * Only checks that the trimmed text is wrapped in {} or []; the content between is not parsed.
     * Null or empty input returns false.
     */
    public static boolean isJson(String value) {
        boolean flag = false;
        if (value == null || value.length() == 0)
            return flag;
        value = value.trim();
        if ((value.startsWith("{") && value.endsWith("}"))
                || (value.startsWith("[") && value.endsWith("]")))
            flag = true;
        return flag;
    }

    /**
     * Example: "a=1&b&c=x%3Dy" gives {a:"1", b:"", c:"x=y"}. Values are split only at the first
     * "=". A repeated key keeps its last value, and keys are not decoded. Null or empty input
     * returns null, not an empty map.
     */
    public static Map parseQuery(String query) {
        Map result = new HashMap();
        if (query != null && !"".equals(query)) {
            String[] arr = query.split("&");
            for (String str : arr) {
                int idx = str.indexOf("=");
                String key = idx < 0 ? str : str.substring(0, idx);
                String value = idx < 0 ? "" : str.substring(idx + 1, str.length());
                try {
                    result.put(key, URLDecoder.decode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else
            result = null;
        return result;
    }

    public static String stripNonAscii(String source) {
        char[] arr = source.toCharArray();
        String out = "";
        for (char c : arr) {
            // Keeps only printable ASCII from '!' to '~', dropping spaces, control characters and
            // non-ASCII. For example, "a bé c" becomes "abc".
            if (c > ' ' && c < 127) {
                out += c;
            }
        }
        return out;
    }

    /**
     * With an empty base URI, relative links in the document are not resolved to absolute ones.
     */
    public static Document parseHtml(String content) {
        return Jsoup.parse(content, "");
    }


    /**
     * Throws IllegalArgumentException for null or empty strings, but a whitespace-only string
     * passes.
     */
    public static void requireNonEmptyStr(String str) {
        if (str == null || str.length() == 0)
            throw new IllegalArgumentException("String must not be empty");
    }

    /**
     * Always throws IllegalArgumentException with the given message and never returns normally.
     */
    public static void fail(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
