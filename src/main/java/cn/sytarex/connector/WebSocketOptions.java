package cn.sytarex.connector;

/**
 * Settings for one WebSocketClient connection.
 */
public class WebSocketOptions {
    private int socketConnectTimeout = 6000;

    /**
     * Milliseconds allowed for the TCP connect of the opening handshake.
     */
    public int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }

    public void setSocketConnectTimeout(int socketConnectTimeout) {
        this.socketConnectTimeout = socketConnectTimeout;
    }
}
