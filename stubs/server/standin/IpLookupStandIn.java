package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the IP-location lookup that service/network/IpLookupThread calls
 * (http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json): answers the province and city of the
 * asking address as {"ret":1,"country","province","city",...}, or {"ret":-1} for an address it doesn't know.
 * Loopback (every run here) is the province and city set by the system properties standin.ipProvince and
 * standin.ipCity (default 广东, 广州); other addresses can be put in the public map.
 */
public final class IpLookupStandIn {

    /** address -> {province, city} */
    public static final Map<String, String[]> places = new ConcurrentHashMap<>();

    private IpLookupStandIn() {
    }

    public static void install() {
        String[] loopback = { System.getProperty("standin.ipProvince", "广东"), System.getProperty("standin.ipCity", "广州") };
        places.put("127.0.0.1", loopback);
        places.put("0:0:0:0:0:0:0:1", loopback);
        StandInNet.route("int.dpool.sina.com.cn", IpLookupStandIn::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String[] place = places.get(exchange.getRemoteAddress().getAddress().getHostAddress());
            if (!exchange.getRequestURI().getPath().equals("/iplookup/iplookup.php") || place == null) {
                reply = new JSONObject().put("ret", -1).toString();
            } else {
                reply = new JSONObject().put("ret", 1).put("start", -1).put("end", -1).put("country", "中国")
                        .put("province", place[0]).put("city", place[1]).put("district", "").put("isp", "")
                        .put("type", "").put("desc", "").toString();
            }
        } catch (JSONException e) {
            reply = "{\"ret\":-1}";
        }
        StandInNet.send(exchange, 200, "application/json; charset=utf-8", reply);
    }
}
