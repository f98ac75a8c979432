package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server appservestar.com, routed on the StandInServer. It answers an ad
 * request ("/?placement_key=K&adtype=...") for a placement handed to it with the reply the SDK
 * reads: AD_SETTINGS naming this host as serve domain, TRACKING URLs on this host, and for a
 * native placement NETWORK and KEYS. The creative of an interstitial placement is served at
 * "/ads/K". Anything not handed is answered 404 "no". Every request is recorded with the Cookie
 * header it carried; a handed cookie is set on every reply.
 */
public final class AdServer {

    public static final String HOST = "appservestar.com";

    private static final Map<String, JSONObject> natives = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> interstitials = new ConcurrentHashMap<>();
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static volatile String cookie;

    private AdServer() {
    }

    /** Starts the StandInServer and routes the ad server's host to this. */
    public static void start() throws IOException {
        StandInServer.start();
        StandInServer.route(HOST, AdServer::handle);
    }

    /** Stops the StandInServer and forgets everything handed and recorded. */
    public static void stop() {
        StandInServer.stop();
        natives.clear();
        interstitials.clear();
        requests.clear();
        cookie = null;
    }

    /** Native requests for the placement are answered naming the network with these keys. */
    public static void handNative(String placementKey, String network, Map<String, Object> keys) {
        try {
            natives.put(placementKey, new JSONObject().put("NETWORK", network).put("KEYS", new JSONObject(keys)));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Interstitial requests for the placement are answered with this creative. */
    public static void handInterstitial(String placementKey, String text, String clickUrl) {
        try {
            interstitials.put(placementKey, new JSONObject().put("TEXT", text).put("CLICK_URL", clickUrl));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the cookie ("name=value") on every later reply. */
    public static void handCookie(String nameValue) {
        cookie = nameValue;
    }

    /** Each request as "path?query" followed by " Cookie: " and its Cookie header, if any. */
    public static List<String> requests() {
        return requests;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        String sent = exchange.getRequestHeaders().getFirst("Cookie");
        requests.add(uri + (sent != null ? " Cookie: " + sent : ""));
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
        }
        String path = exchange.getRequestURI().getPath();
        String key = query(exchange.getRequestURI().getRawQuery(), "placement_key");
        JSONObject reply = null;
        try {
            if (path.equals("/") && key != null) {
                JSONObject ad = "NATIVE_AD".equals(query(exchange.getRequestURI().getRawQuery(), "adtype"))
                        ? natives.get(key) : interstitials.get(key);
                if (ad != null) {
                    reply = ad.has("NETWORK") ? new JSONObject(ad.toString()) : new JSONObject();
                    reply.put("AD_SETTINGS", new JSONObject().put("AD_FORMAT", 0)
                            .put("ADS_SPECIFIC", new JSONObject().put("PLACEMENT_KEY", key).put("SERVE_DOMAIN", HOST)));
                    String base = "http://" + HOST + "/track/";
                    reply.put("TRACKING", new JSONObject()
                            .put("IMPRESSION", new JSONArray().put(base + "impression?placement_key=" + key))
                            .put("CLICK", new JSONArray().put(base + "click?placement_key=" + key)));
                }
            } else if (path.startsWith("/ads/")) {
                reply = interstitials.get(URLDecoder.decode(path.substring("/ads/".length()), "UTF-8"));
            } else if (path.startsWith("/track/")) {
                reply = new JSONObject();
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        if (reply == null) {
            StandInServer.send(exchange, 404, "text/plain", "no".getBytes("UTF-8"));
        } else {
            StandInServer.send(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
        }
    }

    private static String query(String rawQuery, String name) throws IOException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }
}
