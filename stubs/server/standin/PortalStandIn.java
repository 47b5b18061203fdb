package standin;

import com.pelsabex.android.sdk.config.PortalHandlerRegistry;
import com.pelsabex.android.sdk.net.NetworkProbe;
import com.pelsabex.android.sdk.portal.cmcc.ChinaNetProtocol;
import com.pelsabex.android.sdk.portal.cmcc.CmccStandardProtocol;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the carrier's captive portal on 127.0.0.1 and for the connectivity probe hosts of
 * NetworkProbe (www.baidu.com ... /favicon.ico, ping.example/?rnd=). The probe gets an image or "dummy"
 * while the device is logged in, else a 302 to the portal's login page. The login page speaks both the
 * CMCC comment protocol (<!--cmcccs|login_req|...-->, form "loginform" with USER/PWD, reply
 * login_res|CODE|MSG|MSG2 with a logout form, offline_res on logout) and WISPr for ChinaNet (Redirect
 * with LoginURL, AuthenticationReply ResponseCode 50 with LogoffURL, LogoffReply 150).
 * Accounts are the ones the SDK server stand-in hands out (grant/revoke). The whole JVM is one device,
 * so the login state is process-wide. Only a carrier's hotspot is behind the portal: on any other hotspot the
 * device joins ({@link #joined}), the probe hosts answer straight away.
 */
public final class PortalStandIn {

    static final String PORTAL = "http://127.0.0.1";

    private static final Map<String, String> accounts = new ConcurrentHashMap<>();
    private static volatile String onlineUser;
    private static volatile String session;
    private static volatile boolean behindPortal = true;
    private static final String[] CMCC = {"CMCC", "CMCC-WEB", "CMCC-Web", "CMCC-EDU"};
    private static final String[] CHINA_NET = {"ChinaNet", "ChinaNet-4G", "ChinaNet-Tianyi", "ChinaNet-TianYi"};

    private PortalStandIn() {
    }

    /** The SDK server hands out this carrier account. */
    public static void grant(String user, String pwd) {
        accounts.put(user, pwd);
    }

    /** The SDK server takes the account back. */
    public static void revoke(String user) {
        accounts.remove(user);
    }

    public static boolean isOnline() {
        return onlineUser != null;
    }

    /** Ends the device's session, as the gateway does when it forgets a client (a fresh start for tests). */
    public static synchronized void reset() {
        onlineUser = null;
        session = null;
    }

    /** The device joined this hotspot: a carrier's is behind the portal, any other goes straight out. */
    public static void joined(String ssid) {
        behindPortal = Arrays.asList(CMCC).contains(ssid) || Arrays.asList(CHINA_NET).contains(ssid);
    }

    public static void install() {
        for (String host : NetworkProbe.hosts)
            StandInNet.route(host, PortalStandIn::probe);
        StandInNet.route("ping.example", PortalStandIn::probe);
        StandInNet.route("127.0.0.1", PortalStandIn::portal);
        for (String ssid : CMCC)
            PortalHandlerRegistry.portalHandlerByNetwork.put(ssid + ":127.0.0.1", CmccStandardProtocol.class.getName());
        for (String ssid : CHINA_NET)
            PortalHandlerRegistry.portalHandlerByNetwork.put(ssid + ":127.0.0.1", ChinaNetProtocol.class.getName());
    }

    private static void probe(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        if (!isOnline() && behindPortal) {
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            ex.getResponseHeaders().set("Location", PORTAL + "/portal/login?wlanuserip=" + ip);
            StandInNet.send(ex, 302, "text/html; charset=UTF-8", "");
        } else if ("ping.example".equals(host)) {
            StandInNet.send(ex, 200, "text/plain", "dummy");
        } else if (ex.getRequestURI().getPath().endsWith(".ico")) {
            // an empty icon directory: reserved 0, type 1 (icon), 0 images
            StandInNet.send(ex, 200, "image/x-icon", "\u0000\u0000\u0001\u0000\u0000\u0000");
        } else {
            StandInNet.send(ex, 404, "text/plain", "not found");
        }
    }

    private static void portal(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StandInNet.query(ex.getRequestURI().getRawQuery());
        q.putAll(StandInNet.query(StandInNet.body(ex)));
        if ("/portal/login".equals(path) && "LOGIN".equals(q.get("actiontype"))) {
            cmccLogin(ex, q);
        } else if ("/portal/login".equals(path)) {
            html(ex, loginPage(q.get("wlanuserip")));
        } else if ("/portal/logout".equals(path)) {
            boolean ok = "LOGOUT".equals(q.get("actiontype")) && endSession(q.get("session"));
            html(ex, ok ? "<!--cmcccs|offline_res|0|下线成功|-->" : "<!--cmcccs|offline_res|1|会话不存在|-->");
        } else if ("/wispr/login".equals(path)) {
            wisprLogin(ex, q);
        } else if ("/wispr/logoff".equals(path)) {
            int code = endSession(q.get("session")) ? 150 : 255;
            html(ex, wispr("<LogoffReply><MessageType>130</MessageType><ResponseCode>" + code
                    + "</ResponseCode></LogoffReply>"));
        } else {
            StandInNet.send(ex, 404, "text/plain", "not found");
        }
    }

    private static String loginPage(String userIp) {
        String ip = userIp == null ? "" : userIp;
        return "<html><head><title>WLAN</title></head><body>\n"
                + "<!--cmcccs|login_req|0|请输入账号和密码|-->\n"
                + "<!--" + wispr("<Redirect><AccessProcedure>1.0</AccessProcedure><AccessLocation>standin</AccessLocation>"
                + "<LocationName>standin</LocationName><LoginURL>" + PORTAL + "/wispr/login</LoginURL>"
                + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect>") + "-->\n"
                + "<form name=\"loginform\" method=\"post\" action=\"" + PORTAL + "/portal/login\">\n"
                + "<input type=\"hidden\" name=\"wlanuserip\" value=\"" + ip + "\"/>\n"
                + "<input type=\"text\" name=\"USER\" value=\"\"/>\n"
                + "<input type=\"password\" name=\"PWD\" value=\"\"/>\n"
                + "<input type=\"submit\" value=\"登录\"/>\n"
                + "</form></body></html>";
    }

    private static void cmccLogin(HttpExchange ex, Map<String, String> q) throws IOException {
        String user = q.get("USER");
        if (!startSession(user, q.get("PWD"))) {
            html(ex, "<html><body>\n<!--cmcccs|login_res|1|用户名或密码错误|-->\n</body></html>");
            return;
        }
        html(ex, "<html><body>\n<!--cmcccs|login_res|0|认证成功|" + user + "-->\n"
                + "<form name=\"loginform\" method=\"post\" action=\"" + PORTAL + "/portal/logout\">\n"
                + "<input type=\"hidden\" name=\"USER\" value=\"" + user + "\"/>\n"
                + "<input type=\"hidden\" name=\"PWD\" value=\"\"/>\n"
                + "<input type=\"hidden\" name=\"actiontype\" value=\"LOGOUT\"/>\n"
                + "<input type=\"hidden\" name=\"session\" value=\"" + session + "\"/>\n"
                + "<input type=\"submit\" value=\"下线\"/>\n"
                + "</form></body></html>");
    }

    private static void wisprLogin(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!startSession(q.get("UserName"), q.get("Password"))) {
            html(ex, wispr("<AuthenticationReply><MessageType>120</MessageType><ResponseCode>100</ResponseCode>"
                    + "<ReplyMessage>用户名或密码错误</ReplyMessage></AuthenticationReply>"));
            return;
        }
        html(ex, wispr("<AuthenticationReply><MessageType>120</MessageType><ResponseCode>50</ResponseCode>"
                + "<ReplyMessage>认证成功</ReplyMessage><LogoffURL>" + PORTAL + "/wispr/logoff?session=" + session
                + "</LogoffURL></AuthenticationReply>"));
    }

    private static synchronized boolean startSession(String user, String pwd) {
        if (user == null || pwd == null || !pwd.equals(accounts.get(user)))
            return false;
        onlineUser = user;
        session = UUID.randomUUID().toString().replace("-", "");
        return true;
    }

    private static synchronized boolean endSession(String id) {
        if (id == null || !id.equals(session))
            return false;
        onlineUser = null;
        session = null;
        return true;
    }

    private static String wispr(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WISPAccessGatewayParam>"
                + body + "</WISPAccessGatewayParam>";
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        StandInNet.send(ex, 200, "text/html; charset=UTF-8", body);
    }
}
