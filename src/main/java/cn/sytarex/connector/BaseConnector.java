package cn.sytarex.connector;

import io.socket.emitter.Emitter;
import io.socket.engineio.client.Socket;

import java.net.URI;

/**
 * An engine.io connection to server, under the given engine path, with extraQuery added to the
 * handshake query. Listeners get the engine.io events: "open", "message", "close", "error" and
 * "transport". Listeners stay registered across connect and disconnect, so one connector can be
 * connected again after a close.
 */
public class BaseConnector {
    private final Socket socket;

    public BaseConnector(String server, String path) {
        this(server, path, null);
    }

    /**
     * server is a full URL such as "https://host:port"; a query in it replaces extraQuery.
     */
    public BaseConnector(String server, String path, String extraQuery) {
        Socket.Options options = new Socket.Options();
        options.path = path;
        options.query = extraQuery;
        socket = new Socket(URI.create(server), options);
    }

    public void on(String event, Emitter.Listener listener) {
        socket.on(event, listener);
    }

    public void connect() {
        socket.open();
    }

    public void send(String msg) {
        socket.send(msg);
    }

    public void disconnect() {
        socket.close();
    }
}
