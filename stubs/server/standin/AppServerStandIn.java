package standin;

import static standin.StandInNet.cookie;
import static standin.StandInNet.ok;
import static standin.StandInNet.reply;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's own server (https://api.service.example/... and https://api.example/user/share,
 * called by BizService through the protocol classes): registers clients, signs users in, keeps their
 * free time, grants one check-in a calendar day, stores feedback and shares, and ends sessions.
 * State is kept in memory, in the public maps below.
 * Replies {"code","codeDesc","timestamp"[,"data"]}: 1 bad format, 3 unknown client, 4 unknown user,
 * 5 bad or expired token, 6 client must upgrade, 1001 login without openid, 2001 already checked in today.
 */
public final class AppServerStandIn {

    /** Free seconds a new user starts with, and a check-in grants. */
    public static int newUserSeconds = Integer.getInteger("standin.newUserSeconds", 3600);
    public static int checkinSeconds = 1800;
    /** How long a login token lives, in seconds. */
    public static long tokenSeconds = Long.getLong("standin.tokenSeconds", 7 * 24 * 3600);
    /** Clients whose versionCode is below this must upgrade (code 6). */
    public static int minVersionCode = 0;

    public static final Map<String, JSONObject> clients = new ConcurrentHashMap<>();
    public static final Map<String, User> users = new ConcurrentHashMap<>();
    public static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public static final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static final List<String[]> shares = Collections.synchronizedList(new ArrayList<String[]>());

    private static int nextId = 10000;

    public static final class User {
        public final String userId, platform, key;
        public long remainDuration, totalDuration;
        public LocalDate lastCheckin;

        User(String userId, String platform, String key) {
            this.userId = userId;
            this.platform = platform;
            this.key = key;
        }
    }

    public static final class Session {
        public final String userId, clientId;
        public long expiresAt;

        Session(String userId, String clientId, long expiresAt) {
            this.userId = userId;
            this.clientId = clientId;
            this.expiresAt = expiresAt;
        }
    }

    private AppServerStandIn() {
    }

    public static void install() {
        StandInNet.route("api.service.example", AppServerStandIn::handle);
        StandInNet.route("api.example", AppServerStandIn::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JSONObject request = new JSONObject(StandInNet.body(exchange));
            reply = answer(exchange.getRequestURI().getPath(), request.optInt("versionCode"), request.getJSONObject("data"),
                    cookie(exchange, "token")).toString();
        } catch (JSONException e) {
            reply = "{\"code\":1,\"codeDesc\":\"bad format\",\"timestamp\":" + System.currentTimeMillis() + "}";
        }
        StandInNet.send(exchange, 200, "application/json", reply);
    }

    private static synchronized JSONObject answer(String path, int versionCode, JSONObject data, String token)
            throws JSONException, IOException {
        if (versionCode < minVersionCode)
            return reply(6, "client must upgrade");
        if (path.equals("/client/install")) {
            JSONObject client = new JSONObject();
            for (String key : new String[] { "imei", "imsi", "mac", "model", "osVersion", "operator", "channel" })
                client.put(key, URLDecoder.decode(data.optString(key), "UTF-8"));
            String clientId = "c" + (nextId++);
            clients.put(clientId, client);
            return ok(new JSONObject().put("clientId", clientId));
        }
        String clientId = data.optString("clientId");
        if (!clients.containsKey(clientId))
            return reply(3, "unknown client");
        if (path.equals("/user/login"))
            return login(clientId, data);
        if (path.equals("/user/feedback")) {
            feedbacks.add(new JSONObject().put("clientId", clientId).put("userId", data.optString("userId"))
                    .put("content", URLDecoder.decode(data.optString("content"), "UTF-8"))
                    .put("contactInfo", URLDecoder.decode(data.optString("contactInfo"), "UTF-8")));
            return ok(null);
        }
        User user = users.get(data.optString("userId"));
        if (user == null)
            return reply(4, "unknown user");
        Session session = sessions.get(token);
        if (session == null || !session.userId.equals(user.userId) || session.expiresAt < System.currentTimeMillis())
            return reply(5, "bad or expired token");
        switch (path) {
        case "/user/queryDuration":
            return ok(new JSONObject().put("remainDuration", user.remainDuration).put("totalDuration", user.totalDuration));
        case "/user/checkin":
            if (LocalDate.now().equals(user.lastCheckin))
                return reply(2001, "already checked in today");
            user.lastCheckin = LocalDate.now();
            user.remainDuration += checkinSeconds;
            user.totalDuration += checkinSeconds;
            return ok(new JSONObject().put("freeSeconds", checkinSeconds));
        case "/user/share":
            shares.add(new String[] { user.userId, data.optString("platform") });
            return ok(null);
        case "/user/logout":
            sessions.remove(token);
            return ok(null);
        default:
            return reply(1, "no such call: " + path);
        }
    }

    /** Finds or creates the user for (platform, unionid when given, else openid) and opens a session. */
    private static JSONObject login(String clientId, JSONObject data) throws JSONException {
        String openid = data.optString("openid"), unionid = data.optString("unionid");
        if (openid.isEmpty())
            return reply(1001, "openid required");
        String platform = data.optString("platform");
        String key = platform + ":" + (unionid.isEmpty() ? openid : unionid);
        User user = null;
        for (User u : users.values())
            if (u.key.equals(key))
                user = u;
        if (user == null) {
            user = new User(String.valueOf(nextId++), platform, key);
            user.remainDuration = user.totalDuration = newUserSeconds;
            users.put(user.userId, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user.userId, clientId, System.currentTimeMillis() + tokenSeconds * 1000));
        return ok(new JSONObject().put("userId", user.userId).put("rememberToken", token).put("expires", tokenSeconds));
    }
}
