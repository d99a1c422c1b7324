// Stand-in for the storage service's form upload (where the Qiniu SDK's UploadManager posts files),
// run on this machine by the start and tests; the setting qiniu.up.host points the SDK here. It
// takes the SDK's multipart POST (token, key, crc32 when sent, file), checks the upload token
// (access:sign:policy, signed with this stand-in's key, deadline not passed), keeps the file under
// its key (a file sent without one is named by its hash) and answers as the service does: the
// policy's returnBody with $(key) and $(etag) put in as text, else {"hash","key"}. The hash is
// the service's etag (the SDK's Etag: urlsafe base64 of 0x16 and the SHA-1 of a file up to 4 MB).
// Kept files are served back on GET /<key>; while refuse is set, uploads are answered with an
// error.
package cn.sytarex.standin;

import com.qiniu.android.utils.Etag;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageStandIn implements AutoCloseable {
    private static final String ACCESS_KEY = "standin-access";
    private static final String SECRET_KEY = "standin-secret";

    private final HttpServer server;
    /** The kept files by key. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each upload as "key size -> status" (the key "-" when none was taken). */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** While set, uploads are answered 403 and nothing is kept. */
    public volatile boolean refuse;

    /** A plain HTTP server on a free port of 127.0.0.1. */
    public StorageStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, the value of the setting qiniu.up.host. */
    public String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * An upload token for the bucket, as the app's server makes one for the SDK: valid for an hour,
     * its returnBody giving the key, the hash and the file's URL here.
     */
    public String token(String bucket) throws JSONException {
        String returnBody = "{\"key\":\"$(key)\",\"hash\":\"$(etag)\",\"url\":\"http://" + hostAndPort() + "/$(key)\"}";
        String policy = encode(new JSONObject().put("scope", bucket).put("returnBody", returnBody)
                .put("deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(policy) + ":" + policy;
    }

    private static String encode(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return encode(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = BackendStandIn.body(exchange);
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] file = files.get(exchange.getRequestURI().getPath().substring(1));
            respond(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> form = parts(body, contentType.substring(contentType.indexOf("boundary=") + 9));
        int status = 200;
        String answer;
        try {
            answer = upload(form);
        } catch (Refused e) {
            status = e.status;
            answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
            received.add("- " + (form.containsKey("file") ? form.get("file").length : 0) + " -> " + status);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        respond(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
    }

    /** An upload the service refuses, with its status and error text. */
    private static class Refused extends Exception {
        final int status;

        Refused(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    /** Checks the token and the file, keeps it and gives the answer's body. */
    private String upload(Map<String, byte[]> form) throws Refused {
        if (refuse) {
            throw new Refused(403, "upload refused");
        }
        String[] token = form.containsKey("token") ? text(form, "token").split(":") : new String[0];
        if (token.length != 3 || !ACCESS_KEY.equals(token[0]) || !sign(token[2]).equals(token[1])) {
            throw new Refused(401, "bad token");
        }
        JSONObject policy;
        try {
            policy = new JSONObject(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new Refused(401, "bad token");
        }
        if (policy.optLong("deadline") < System.currentTimeMillis() / 1000) {
            throw new Refused(401, "expired token");
        }
        byte[] file = form.get("file");
        if (file == null) {
            throw new Refused(400, "file is empty");
        }
        CRC32 crc = new CRC32();
        crc.update(file);
        if (form.containsKey("crc32") && Long.parseLong(text(form, "crc32")) != crc.getValue()) {
            throw new Refused(406, "crc32 not match");
        }
        String hash = Etag.data(file);
        String key = form.containsKey("key") ? text(form, "key") : hash;
        files.put(key, file);
        received.add(key + " " + file.length + " -> 200");
        return policy.optString("returnBody", "{\"hash\":\"$(etag)\",\"key\":\"$(key)\"}")
                .replace("$(key)", key).replace("$(etag)", hash);
    }

    /** The multipart form's parts by name (bytes kept as sent). */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(Map<String, byte[]> form, String name) {
        return new String(form.get(name), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, byte[] out) throws IOException {
        // The service names each request; the SDK takes an answer without the id for another server's.
        exchange.getResponseHeaders().add("X-Reqid", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
