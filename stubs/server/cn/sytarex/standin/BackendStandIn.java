// Stand-in for the app's HTTP backend, run on this machine by the tests and by the start: it
// answers each path with the JSON it was given (a plain stand-in: none of the real service's
// logic) and records every request it received.
package cn.sytarex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.shadows.ShadowSystemProperties;

public class BackendStandIn implements AutoCloseable {

    /** One request as received: method, path with query, headers and body. */
    public static class Received {
        public final String method;
        public final String uri;
        public final Map<String, List<String>> headers;
        public final String body;
        /** The status it was answered with. */
        public int status;

        Received(String method, String uri, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    private static BackendStandIn sdk;

    /**
     * The one TLS stand-in that the SDK host setting sytarex.host points at in this sandbox:
     * ServerConfig reads the setting once, when it loads, so every test that may load it shares
     * this server. Started on first call; the setting is set again on each call (Robolectric resets
     * it between tests).
     */
    public static synchronized BackendStandIn forSdk() throws IOException {
        if (sdk == null) {
            sdk = new BackendStandIn(true);
        }
        ShadowSystemProperties.override("sytarex.host", sdk.hostAndPort());
        return sdk;
    }

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    public final List<Received> received = new CopyOnWriteArrayList<>();

    private final boolean tls;

    /** A plain HTTP server on a free port of 127.0.0.1. */
    public BackendStandIn() throws IOException {
        this(false);
    }

    /**
     * With tls, an HTTPS server with the key in the keystore the build makes (system property
     * standin.keystore), which the tests' JVM trusts.
     */
    public BackendStandIn(boolean tls) throws IOException {
        this.tls = tls;
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (tls) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    static SSLContext serverContext() throws IOException {
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The base URL, http(s)://127.0.0.1:port, that a setting points the app at. */
    public String baseUrl() {
        return (tls ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    public String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers requests to the path (without query) with this JSON and status 200. */
    public BackendStandIn answer(String path, String json) {
        return answer(path, 200, json);
    }

    public BackendStandIn answer(String path, int status, String json) {
        answers.put(path, json);
        statuses.put(path, status);
        return this;
    }

    /** The last request received on the path (without query), or null. */
    public Received last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            Received r = received.get(i);
            if (r.uri.split("\\?")[0].equals(path)) {
                return r;
            }
        }
        return null;
    }

    /** The request's whole body. */
    static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestHeaders(), new String(body(exchange), StandardCharsets.UTF_8));
        String json = answers.get(path);
        request.status = json == null ? 404 : statuses.get(path);
        received.add(request);
        byte[] out = (json == null ? "{\"code\":404,\"message\":\"no answer for " + path + "\"}" : json)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(request.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
