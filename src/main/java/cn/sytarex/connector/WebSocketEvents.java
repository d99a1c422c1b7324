package cn.sytarex.connector;

/**
 * Callbacks of {@link WebSocketChannelClient}, all run on the handler the channel was created with.
 */
public interface WebSocketEvents {
    void onConnected();

    void onMessage(String message);

    void onClose(WebSocket.WebSocketCloseNotification code, String reason);

    void onError(String description);

    void onDisconnected();
}
