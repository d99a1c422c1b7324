// Stand-in for the app's FireOlive chat-room server, run on this machine by the tests: a websocket
// key-value store of one table. {"name":"getAll","argument":ref} subscribes the connection to ref
// and answers with ref's current record; {"name":"set","payload":ref,"tag":value} stores the value
// and sends the new record to every subscriber of ref. A record is
// {"table":table,"ref":ref,"message":value}.
package cn.sytarex.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FireOliveStandIn implements AutoCloseable {
    /** MockWebServer logs every connection; only its warnings are kept. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    static {
        SERVER_LOG.setLevel(Level.WARNING);
    }

    private final String table;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> values = new HashMap<String, String>();
    private final Map<String, List<WebSocket>> subscribers = new HashMap<String, List<WebSocket>>();
    private final List<WebSocket> connections = new ArrayList<WebSocket>();

    public FireOliveStandIn(String table) throws IOException {
        this.table = table;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                        synchronized (FireOliveStandIn.this) {
                            connections.add(webSocket);
                        }
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        try {
                            command(webSocket, new JSONObject(text));
                        } catch (JSONException e) {
                            webSocket.close(1003, "not a command");
                        }
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        webSocket.close(1000, null);
                        gone(webSocket);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                        gone(webSocket);
                    }
                });
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/fireolive";
    }

    /** Number of connections subscribed to ref. */
    public synchronized int subscribers(String ref) {
        List<WebSocket> list = subscribers.get(ref);
        return list == null ? 0 : list.size();
    }

    /** Closes every connection from the server's side. */
    public synchronized void dropAll() {
        for (WebSocket webSocket : new ArrayList<WebSocket>(connections)) {
            webSocket.close(1001, "going away");
        }
    }

    private synchronized void command(WebSocket webSocket, JSONObject command) throws JSONException {
        String name = command.optString("name");
        if ("getAll".equals(name)) {
            String ref = command.getString("argument");
            if (!subscribers.containsKey(ref)) {
                subscribers.put(ref, new ArrayList<WebSocket>());
            }
            subscribers.get(ref).add(webSocket);
            webSocket.send(record(ref).toString());
        } else if ("set".equals(name)) {
            String ref = command.getString("payload");
            values.put(ref, command.optString("tag"));
            List<WebSocket> list = subscribers.get(ref);
            for (WebSocket subscriber : list == null ? new ArrayList<WebSocket>() : list) {
                subscriber.send(record(ref).toString());
            }
        }
    }

    private JSONObject record(String ref) throws JSONException {
        return new JSONObject().put("table", table).put("ref", ref).put("message", values.containsKey(ref) ? values.get(ref) : "");
    }

    private synchronized void gone(WebSocket webSocket) {
        connections.remove(webSocket);
        for (List<WebSocket> list : subscribers.values()) {
            list.remove(webSocket);
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
