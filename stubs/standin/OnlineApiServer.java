package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for GarleNo's online API, https://onlineapi.garleno.com (a host we lack), served over
 * TLS by StandInServer. A POST to /online answers {"ad_units": [...]} with the ad units handed for
 * the request's access token, and 404 otherwise. A GET of a handed click URL (or of one of its
 * hops) answers a redirect to the location handed with it, and 404 otherwise.
 */
public final class OnlineApiServer implements HttpHandler {

    public static final String HOST = "onlineapi.garleno.com";

    private static OnlineApiServer current;

    private final Map<String, String> adUnits = new ConcurrentHashMap<>();
    private final Map<String, String> redirects = new ConcurrentHashMap<>();

    private OnlineApiServer() {
    }

    /** Starts StandInServer and routes the host to a server that was handed nothing yet. */
    public static synchronized void start() throws IOException {
        StandInServer.start();
        current = new OnlineApiServer();
        StandInServer.route(HOST, current);
    }

    /** Hands the ad units (a JSON array) that requests with this access token are answered. */
    public static synchronized void handAdUnits(String accessToken, String adUnitsJson) {
        current.adUnits.put(accessToken, adUnitsJson);
    }

    /** Hands a redirect: a GET of url (https://onlineapi.garleno.com/...) answers 302 to location. */
    public static synchronized void handRedirect(String url, String location) {
        current.redirects.put(url, location);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] none = "no".getBytes("UTF-8");
        if ("POST".equals(exchange.getRequestMethod()) && "/online".equals(exchange.getRequestURI().getPath())) {
            String units;
            try {
                units = adUnits.get(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getString("access_token"));
            } catch (JSONException e) {
                units = null;
            }
            if (units == null) {
                StandInServer.send(exchange, 404, "text/plain", none);
            } else {
                StandInServer.send(exchange, 200, "application/json", ("{\"ad_units\": " + units + "}").getBytes("UTF-8"));
            }
            return;
        }
        String location = redirects.get("https://" + HOST + exchange.getRequestURI());
        if (location == null) {
            StandInServer.send(exchange, 404, "text/plain", none);
        } else {
            exchange.getResponseHeaders().set("Location", location);
            StandInServer.send(exchange, 302, "text/plain", new byte[0]);
        }
    }
}
