package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers this project talks to and that we lack (the ad server, the app
 * catalogue and its image host, GarleNo's online API): an HTTP server on 127.0.0.1:80 and an HTTPS
 * server on 127.0.0.1:443 that hand each request to the handler routed for its Host header, and
 * answer 404 for a host that has none. The hosts are pointed at this machine by the JVM setting
 * -Djdk.net.hosts.file=build/hosts. The HTTPS server's key is the one build/tls-key.sh makes, which
 * the test JVM also trusts (-Djavax.net.ssl.trustStore, in the pom's surefire argLine).
 */
public final class StandInServer {

    private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private StandInServer() {
    }

    /** Starts the servers once; later calls leave them running. */
    public static synchronized void start() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", StandInServer::dispatch);
            http.start();
        }
        if (https == null) {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            https.createContext("/", StandInServer::dispatch);
            https.start();
        }
    }

    /** The TLS context with the key in the trust store that the JVM was started with. */
    private static SSLContext tlsContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        routes.clear();
        files.clear();
    }

    /** Routes every request whose Host header names this host to the handler. */
    public static void route(String host, HttpHandler handler) {
        routes.put(host, handler);
    }

    /**
     * Hands the server a file (an icon, an ad image) to answer at this URL, such as
     * "http://appserver.example/images/a.png" or an https:// one; its content type follows the
     * name's ending.
     */
    public static void handFile(String url, byte[] content) {
        files.put(url, content);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        HttpHandler handler = host == null ? null : routes.get(host);
        String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
        byte[] file = files.get(scheme + host + exchange.getRequestURI());
        try {
            if (file != null) {
                send(exchange, 200, contentType(exchange.getRequestURI().getPath()), file);
            } else if (handler == null) {
                send(exchange, 404, "text/plain", "no such host".getBytes("UTF-8"));
            } else {
                handler.handle(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /** Sends a whole reply. */
    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
    }
}
