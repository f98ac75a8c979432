package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app catalogue server (appcatalog.example) that the app's CallAPI asks for the
 * promoted apps: it answers GET /splash_15/&lt;appID&gt; and /exit_15/&lt;appID&gt; with the JSON
 * handed to it, and 404 for anything else. The icons the app builds from the JSON (under
 * appcatalog.example/images/ for the splash, appserver.example/images/ for the exit screen) are
 * served from their full URLs by StandInServer.handFile (handIcon).
 */
public final class CatalogueServer {

    public static final String HOST = "appcatalog.example";

    private static final Map<String, String> lists = new ConcurrentHashMap<>();
    private static final AtomicInteger requests = new AtomicInteger();

    private CatalogueServer() {
    }

    /** Starts the stand-in server with this host routed and nothing handed. */
    public static void start() throws IOException {
        lists.clear();
        requests.set(0);
        StandInServer.start();
        StandInServer.route(HOST, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                String json = lists.get(exchange.getRequestURI().getPath());
                if (json == null) {
                    StandInServer.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    StandInServer.send(exchange, 200, "application/json", json.getBytes("UTF-8"));
                }
            }
        });
    }

    /** The splash list: answered at /splash_15/appId. */
    public static void handSplash(String appId, String json) {
        lists.put("/splash_15/" + appId, json);
    }

    /** The exit screen's list: answered at /exit_15/appId. */
    public static void handExit(String appId, String json) {
        lists.put("/exit_15/" + appId, json);
    }

    /** An icon at its full URL, e.g. http://appcatalog.example/images/a.png. */
    public static void handIcon(String url, byte[] png) {
        StandInServer.handFile(url, png);
    }

    /** How many list requests reached this host since start(). */
    public static int requestCount() {
        return requests.get();
    }

    public static void stop() {
        StandInServer.stop();
        lists.clear();
    }
}
