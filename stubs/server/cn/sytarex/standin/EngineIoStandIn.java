// Stand-in for the engine.io side of the app's socket.io signalling server, run on this machine by
// the tests: engine.io protocol 3 over HTTP long-polling (no upgrade offered), under /socket.io/.
// Each session is a client of a RoomRelay. Messages carry socket.io event packets, as
// SocketIORTCClient frames them: "2["action",{...}]" both ways. Every "action" received is
// acknowledged with "2["dataReceive",messageUUID]" (unless holdAcks is set); pings get pongs.
// Subclasses serve other engine.io servers under their own paths (GameServerStandIn): they get
// each session's open, message text and close; or, built with a path and Messages, the Messages
// get them and answer through the session's Client.
package cn.sytarex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.socket.engineio.parser.Packet;
import io.socket.engineio.parser.Parser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineIoStandIn implements AutoCloseable {
    private static final long PING_INTERVAL = 25000;
    /**
     * A poll with nothing to send is answered after this long: the engine.io clients of one
     * process share an OkHttp client that runs 5 requests to a host at a time, so polls held for
     * the ping interval would queue a sixth client's requests that long.
     */
    private static final long POLL_HOLD = 1000;
    /** Packet types as sent: open, pong, message, noop. */
    private static final String OPEN = "0";
    private static final String PONG = "3";
    private static final String MESSAGE = "4";
    private static final String NOOP = "6";
    /** Queued in place of packets: the session is gone, the poll fails. */
    private static final String GONE = "gone";

    private final RoomRelay relay;
    private final HttpServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** While set, received actions are not acknowledged. */
    public volatile boolean holdAcks;
    /** Number of handshakes (opened sessions) so far. */
    public final AtomicInteger handshakes = new AtomicInteger();

    /** A client of an engine.io-only stand-in: sends it a message packet's text, or drops it. */
    public interface Client {
        void sendText(String text);

        void close();
    }

    /** The server behind an engine.io-only stand-in: told of each opened session and message. */
    public interface Messages {
        void open(Client client) throws JSONException;

        void message(Client client, String text) throws JSONException;
    }

    private Messages messages;

    /** One client: its id, the path and query of its handshake, its queue of packets to send. */
    protected class Session implements RoomRelay.Peer, Client {
        public final String sid = UUID.randomUUID().toString();
        public final String path;
        public final String query;
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<String>();

        Session(String path, String query) {
            this.path = path;
            this.query = query;
        }

        @Override
        public void send(JSONObject message) {
            event("action", message);
        }

        void event(String name, Object data) {
            sendText("2" + new JSONArray().put(name).put(data));
        }

        /** Sends an engine.io message with this text. */
        public void sendText(String text) {
            out.add(MESSAGE + text);
        }

        /** Drops the session: its poll fails, and the relay sees the client go. */
        @Override
        public void close() {
            if (sessions.remove(sid) != null) {
                out.add(GONE);
                try {
                    closed(this);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public EngineIoStandIn(RoomRelay relay) throws IOException {
        this(relay, "/socket.io/");
    }

    /** An engine.io server under the path, whose sessions the messages handle. */
    public EngineIoStandIn(String path, Messages messages) throws IOException {
        this((RoomRelay) null, path);
        this.messages = messages;
    }

    /** An engine.io server under each of the paths, whose sessions a subclass handles. */
    protected EngineIoStandIn(String... paths) throws IOException {
        this((RoomRelay) null, paths);
    }

    private EngineIoStandIn(RoomRelay relay, String... paths) throws IOException {
        this.relay = relay;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "engine.io stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        for (String path : paths) {
            server.createContext(path, this::handle);
        }
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String sid = null;
            for (String pair : (query == null ? "" : query).split("&")) {
                if (pair.startsWith("sid=")) {
                    sid = pair.substring(4);
                }
            }
            if (sid == null) {
                handshake(exchange);
                return;
            }
            Session session = sessions.get(sid);
            if (session == null) {
                respond(exchange, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                receive(session, exchange);
                respond(exchange, 200, "ok");
            } else {
                poll(session, exchange);
            }
        } catch (JSONException | InterruptedException e) {
            respond(exchange, 500, String.valueOf(e));
        }
    }

    private void handshake(HttpExchange exchange) throws IOException, JSONException {
        Session session = new Session(exchange.getHttpContext().getPath(), exchange.getRequestURI().getRawQuery());
        sessions.put(session.sid, session);
        handshakes.incrementAndGet();
        JSONObject open = new JSONObject().put("sid", session.sid).put("upgrades", new JSONArray())
                .put("pingInterval", PING_INTERVAL).put("pingTimeout", PING_INTERVAL);
        respond(exchange, 200, payload(OPEN + open));
        opened(session);
    }

    /** A client opened a session: it joins the relay. */
    protected void opened(Session session) throws JSONException {
        if (messages != null) {
            messages.open(session);
            return;
        }
        relay.open(session);
    }

    /** A client's session is gone: it leaves the relay. */
    protected void closed(Session session) throws JSONException {
        if (relay != null) {
            relay.leave(session);
        }
    }

    /** A message from a client, a socket.io packet: each "action" is acknowledged and relayed. */
    protected void received(Session session, String text) throws JSONException {
        if (messages != null) {
            messages.message(session, text);
            return;
        }
        // its type digits, then the event array
        JSONArray event = new JSONArray(text.replaceFirst("^\\d+", ""));
        if ("action".equals(event.getString(0))) {
            JSONObject message = event.getJSONObject(1);
            if (!holdAcks) {
                session.event("dataReceive", message.optString("messageUUID"));
            }
            relay.receive(session, message);
        }
    }

    /** Waits for packets up to POLL_HOLD; a noop when there are none. */
    private void poll(Session session, HttpExchange exchange) throws IOException, InterruptedException {
        List<String> packets = new ArrayList<String>();
        String first = session.out.poll(POLL_HOLD, TimeUnit.MILLISECONDS);
        packets.add(first == null ? NOOP : first);
        session.out.drainTo(packets);
        if (packets.contains(GONE)) {
            respond(exchange, 400, "{\"code\":1,\"message\":\"Session closed\"}");
            return;
        }
        respond(exchange, 200, payload(packets.toArray(new String[0])));
    }

    private void receive(final Session session, HttpExchange exchange) throws IOException, JSONException {
        byte[] body = BackendStandIn.body(exchange);
        final List<Packet> packets = new ArrayList<Packet>();
        Parser.DecodePayloadCallback<String> collect = new Parser.DecodePayloadCallback<String>() {
            @Override
            public boolean call(Packet<String> packet, int index, int total) {
                return packets.add(packet);
            }
        };
        if ("application/octet-stream".equals(exchange.getRequestHeaders().getFirst("Content-type"))) {
            Parser.decodePayload(body, collect);
        } else {
            Parser.decodePayload(new String(body, StandardCharsets.UTF_8), collect);
        }
        for (Packet packet : packets) {
            if (Packet.PING.equals(packet.type)) {
                session.out.add(PONG + (packet.data != null ? packet.data : ""));
            } else if (Packet.CLOSE.equals(packet.type)) {
                if (sessions.remove(session.sid) != null) {
                    session.out.add(NOOP);
                    closed(session);
                }
            } else if (Packet.MESSAGE.equals(packet.type)) {
                received(session, String.valueOf(packet.data));
            }
        }
    }

    /** engine.io protocol 3 text payload: "length:packet" for each packet. */
    private static String payload(String... packets) {
        StringBuilder payload = new StringBuilder();
        for (String packet : packets) {
            payload.append(packet.length()).append(':').append(packet);
        }
        return payload.toString();
    }

    private static void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Drops every session: their polls fail, and the relay sees the clients go. */
    public void dropAll() {
        for (Session session : new ArrayList<Session>(sessions.values())) {
            session.close();
        }
    }

    @Override
    public void close() {
        dropAll();
        server.stop(0);
    }
}
