package cn.sytarex.connector;

import android.text.TextUtils;

import java.net.URI;

/**
 * The socket.io connection of {@link SocketIORTCClient}, kept at the engine.io level: the caller
 * frames the socket.io packets itself ("2[...]" out, the same with the type digits on "message"),
 * and listens for the engine events "open", "message" and "error". The path of the URL is the
 * engine path, "/socket.io" when the URL has none.
 */
final class SocketIOClient extends BaseConnector {
    private static final String DEFAULT_PATH = "/socket.io";

    SocketIOClient(String url) {
        super(url, enginePath(url));
    }

    public void emit(String packet) {
        send(packet);
    }

    public void close() {
        disconnect();
    }

    private static String enginePath(String url) {
        String path = URI.create(url).getRawPath();
        return TextUtils.isEmpty(path) || "/".equals(path) ? DEFAULT_PATH : path;
    }
}
