package standin;

import static standin.StandInNet.cookie;
import static standin.StandInNet.ok;
import static standin.StandInNet.reply;

import com.pelsabex.android.sdk.security.Digest;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the hotspot SDK's server (https://api.hotspot-sdk.example/hotspot-sdk-server/..., called by
 * pri/SdkApiClient's tasks): registers devices (init), authorises the app (appAuth, token in the "token" cookie),
 * hands out carrier WLAN accounts from a small pool and grants them at the portal stand-in (requestAccount),
 * keeps the sessions (startAccount, heartbeat, renewAccount, getSession) and frees the accounts again, revoking
 * them at the portal (stopAccount, releaseAccount, logoutFinish).
 * Requests are {"pv","appId","platform","timestamp","versionCode","signature","data"}; the signature is checked
 * the way the client makes it (Base64 of the SDK's keyed digest of pv+appId+platform+timestamp+versionCode and
 * the data values sorted by key). Replies {"code","codeDesc","timestamp"[,"data"]}: 1 bad format, 2 unknown app,
 * 3 bad signature, 4 unknown device (the client registers again), 6 no token, 7 token expired, 8 token of another
 * device (the client authorises again), 1102 no free account, 1104 SSID not served, 1702 no session.
 * State is kept in memory, in the public fields below.
 */
public final class SdkServerStandIn {

    /** App ids the server accepts (system property standin.sdkAppIds, comma-separated). */
    public static final Set<String> appIds = new HashSet<>(
            Arrays.asList(System.getProperty("standin.sdkAppIds", "vallevio-eshangwang").split(",")));
    /** SSIDs the accounts are for. */
    public static final Set<String> ssids = new HashSet<>(
            Arrays.asList("CMCC", "CMCC-WEB", "CMCC-EDU", "ChinaNet", "ChinaNet-4G", "ChinaNet-Tianyi"));
    /** Longest time an account is handed out for, in seconds; token life in hours. */
    public static int maxDuration = 7200;
    public static int tokenHours = 24;

    public static final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    public static final Map<String, String[]> tokens = new ConcurrentHashMap<>(); // token -> {openudid, expiresAt}
    public static final List<Account> accounts = new ArrayList<>();
    public static final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private static int nextId = 1;

    public static final class Account {
        public final long accountId;
        public final String user, pwd;
        public Session session;

        Account(long accountId, String user, String pwd) {
            this.accountId = accountId;
            this.user = user;
            this.pwd = pwd;
        }
    }

    public static final class Session {
        public final String sessionId, openudid, ssid, province;
        public final Account account;
        public final long createdAt = System.currentTimeMillis();
        /** Allowed seconds; raise it to have the next heartbeat tell the client (task type 2). */
        public int duration;
        public int toldDuration;
        public String logoutUrl = "";
        public long startedAt, lastHeartbeat;
        public String logoutTaskId;

        Session(String openudid, String ssid, String province, Account account, int duration) {
            this.sessionId = UUID.randomUUID().toString().replace("-", "");
            this.openudid = openudid;
            this.ssid = ssid;
            this.province = province;
            this.account = account;
            this.duration = this.toldDuration = duration;
        }

        public int remainDuration() {
            long since = startedAt > 0 ? startedAt : createdAt;
            return (int) Math.max(0, duration - (System.currentTimeMillis() - since) / 1000);
        }
    }

    static {
        // the pool of carrier accounts (system property standin.sdkAccounts, how many)
        Random random = new Random();
        for (int i = 1; i <= Integer.getInteger("standin.sdkAccounts", 3); i++)
            accounts.add(new Account(1000 + i, "1390000" + (1000 + i), String.format("%06d", random.nextInt(1000000))));
    }

    private SdkServerStandIn() {
    }

    public static void install() {
        StandInNet.route("api.hotspot-sdk.example", SdkServerStandIn::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/hotspot-sdk-server", "");
        String reply;
        try {
            if (path.equals("/logoutFinish")) {
                reply = logoutFinish(StandInNet.query(exchange.getRequestURI().getRawQuery())).toString();
            } else {
                reply = answer(path, new JSONObject(StandInNet.body(exchange)), cookie(exchange, "token")).toString();
            }
        } catch (Exception e) {
            reply = "{\"code\":1,\"codeDesc\":\"bad format\",\"timestamp\":" + System.currentTimeMillis() + "}";
        }
        StandInNet.send(exchange, 200, "application/json", reply);
    }

    private static synchronized JSONObject answer(String path, JSONObject request, String token) throws Exception {
        JSONObject data = request.getJSONObject("data");
        if (!appIds.contains(request.optString("appId")))
            return reply(2, "unknown app");
        if (!signature(request).equals(request.optString("signature")))
            return reply(3, "bad signature");
        if (path.equals("/init"))
            return init(data);
        String openudid = data.optString("openudid");
        JSONObject device = devices.get(openudid);
        if (device == null)
            return reply(4, "unknown device");
        if (path.equals("/appAuth")) {
            if (!md5(openudid + device.optString("imei")).equals(data.optString("checksum")))
                return reply(4, "bad checksum");
            String rememberToken = UUID.randomUUID().toString().replace("-", "");
            tokens.put(rememberToken, new String[] { openudid,
                    String.valueOf(System.currentTimeMillis() + tokenHours * 3600000L) });
            return ok(new JSONObject().put("rememberToken", rememberToken).put("expires", tokenHours));
        }
        String[] owner = tokens.get(token);
        if (owner == null)
            return reply(6, "no token");
        if (Long.parseLong(owner[1]) < System.currentTimeMillis())
            return reply(7, "token expired");
        if (!owner[0].equals(openudid))
            return reply(8, "token of another device");
        if (path.equals("/requestAccount"))
            return requestAccount(openudid, data);
        if (path.equals("/getSession")) {
            for (Session s : sessions.values())
                if (s.openudid.equals(openudid) && s.ssid.equals(data.optString("ssid")) && s.startedAt > 0)
                    return ok(sessionData(s).put("accountId", s.account.accountId).put("logoutUrl", s.logoutUrl));
            return reply(1702, "no session");
        }
        Session session = sessions.get(data.optString("sessionId"));
        if (session == null || !session.openudid.equals(openudid))
            return reply(1702, "no session");
        switch (path) {
        case "/startAccount":
            session.startedAt = session.lastHeartbeat = System.currentTimeMillis();
            session.logoutUrl = data.optString("logoutUrl");
            return ok(null);
        case "/heartbeat":
            session.lastHeartbeat = System.currentTimeMillis();
            if (session.remainDuration() <= 0) {
                if (session.logoutTaskId == null)
                    session.logoutTaskId = "t" + (nextId++);
                return ok(new JSONObject().put("taskType", 1).put("taskId", session.logoutTaskId)
                        .put("ssid", session.ssid).put("logoutUrl", session.logoutUrl));
            }
            if (session.duration != session.toldDuration) {
                session.toldDuration = session.duration;
                return ok(new JSONObject().put("taskType", 2).put("taskId", "t" + (nextId++))
                        .put("duration", session.duration));
            }
            return ok(null);
        case "/renewAccount":
            session.duration = Math.min(maxDuration, session.duration + data.optInt("duration"));
            session.toldDuration = session.duration;
            return ok(sessionData(session));
        case "/stopAccount":
        case "/releaseAccount":
            end(session);
            return ok(null);
        default:
            return reply(1, "no such call: " + path);
        }
    }

    private static JSONObject init(JSONObject data) throws Exception {
        JSONObject device = new JSONObject();
        for (String key : new String[] { "imei", "imsi", "Mac", "model", "osVersion", "operator" })
            device.put(key, URLDecoder.decode(data.optString(key), "UTF-8"));
        String openudid = UUID.randomUUID().toString().replace("-", "");
        String clientId = "c" + (nextId++);
        devices.put(openudid, device.put("clientId", clientId));
        return ok(new JSONObject().put("openudid", openudid).put("clientId", clientId));
    }

    /** Hands out a free account for the SSID, for the asked duration up to maxDuration, and grants it at the portal. */
    private static JSONObject requestAccount(String openudid, JSONObject data) throws JSONException {
        String ssid = data.optString("ssid");
        if (!ssids.contains(ssid))
            return reply(1104, "ssid not served");
        // one account per device and SSID: a new request gives back the one held before
        for (Session s : new ArrayList<>(sessions.values()))
            if (s.openudid.equals(openudid) && s.ssid.equals(ssid))
                end(s);
        for (Account account : accounts) {
            if (account.session == null) {
                int duration = Math.min(maxDuration, data.optInt("duration", maxDuration));
                Session session = new Session(openudid, ssid, data.optString("province"), account, duration);
                account.session = session;
                sessions.put(session.sessionId, session);
                PortalStandIn.grant(account.user, account.pwd);
                return ok(new JSONObject().put("sessionId", session.sessionId).put("wlanUsername", account.user)
                        .put("wlanPassword", account.pwd).put("ssid", ssid).put("accountId", account.accountId)
                        .put("duration", duration).put("provinces", new JSONArray().put(session.province)));
            }
        }
        return reply(1102, "no free account");
    }

    /** logoutFinish?taskId&result: a done logout ends its session. */
    private static synchronized JSONObject logoutFinish(Map<String, String> query) throws JSONException {
        if ("true".equals(query.get("result"))) {
            for (Session s : new ArrayList<>(sessions.values()))
                if (s.logoutTaskId != null && s.logoutTaskId.equals(query.get("taskId")))
                    end(s);
        }
        return ok(null);
    }

    private static void end(Session session) {
        sessions.remove(session.sessionId);
        session.account.session = null;
        PortalStandIn.revoke(session.account.user);
    }

    private static JSONObject sessionData(Session s) throws JSONException {
        return new JSONObject().put("sessionId", s.sessionId).put("ssid", s.ssid).put("duration", s.duration)
                .put("remainDuration", s.remainDuration());
    }

    /** pv+appId+platform+timestamp+versionCode+the data values sorted by key, digested as the client does. */
    static String signature(JSONObject request) throws Exception {
        JSONObject data = request.getJSONObject("data");
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext();) {
            String key = keys.next();
            sorted.put(key, String.valueOf(data.get(key)));
        }
        StringBuilder text = new StringBuilder().append(request.optString("pv")).append(request.optString("appId"))
                .append(request.optString("platform")).append(request.optLong("timestamp"))
                .append(request.optInt("versionCode"));
        for (String value : sorted.values())
            text.append(value);
        Digest digest = Digest.getInstance();
        digest.input(text.toString().getBytes());
        return Base64.getEncoder().encodeToString(digest.hash());
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
