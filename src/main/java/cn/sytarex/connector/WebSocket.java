package cn.sytarex.connector;

import java.net.URI;

/**
 * A WebSocket connection: connect to a URI with a handler for its events, send text, disconnect.
 */
public interface WebSocket {

    /**
     * Why a connection was closed, as reported to onClose.
     */
    enum WebSocketCloseNotification {
        NORMAL,
        CANNOT_CONNECT,
        CONNECTION_LOST,
        PROTOCOL_ERROR,
        INTERNAL_ERROR,
        SERVER_ERROR,
        RECONNECT
    }

    void connect(URI uri, String[] subprotocols, WebSocketHandler handler, WebSocketOptions options);

    void sendTextMessage(String message) throws WebSocketException;

    void disconnect();
}
