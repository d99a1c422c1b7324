package cn.sytarex.connector;

/**
 * Receives the events of a WebSocketClient connection; every method does nothing here, so
 * subclasses override only what they need. Events arrive in order on the looper of the thread that
 * called connect, or on the main looper when that thread has none.
 */
public class WebSocketHandler {

    public void onOpen() {
    }

    /**
     * Called once per connection, whether it closed normally, failed or never opened.
     */
    public void onClose(WebSocket.WebSocketCloseNotification code, String reason) {
    }

    public void onTextMessage(String message) {
    }

    /**
     * WebSocketClient delivers text frames through onTextMessage and never calls this.
     */
    public void onRawTextMessage(byte[] data) {
    }

    public void onBinaryMessage(byte[] data) {
    }
}
