/*
 * Keeps one OkHttp WebSocket for room signalling and tracks it through WebSocketConnectionState:
 * NEW until the open is seen, CONNECTED, REGISTERED after register, and CLOSED or ERROR at the
 * end. connect starts the socket, and Observer turns OkHttp's callbacks into state changes and
 * WebSocketEvents calls on the handler. send queues, writes or drops a message by state, and
 * register flushes the queue. Nothing sets the state back to NEW, so once the socket has opened,
 * failed or been disconnected, connect refuses to run again.
 */
package cn.sytarex.connector;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;

/**
 * WebSocket channel for the room signalling. Messages sent before register() are queued and go
 * out right after the register message. Every callback is posted to the given handler.
 */
public class WebSocketChannelClient {
    private static final String TAG = "WSChannelClient";
    private static final int CLOSE_NORMAL = 1000;

    public enum WebSocketConnectionState {
        NEW, CONNECTED, REGISTERED, CLOSED, ERROR
    }

    /**
     * One OkHttpClient for every channel, created lazily by client() under the class lock.
     */
    private static OkHttpClient sClient;

    private final Handler handler;
    private final WebSocketEvents events;
    /**
     * Holds messages sent in NEW or CONNECTED; register flushes it in order and disconnect drops
     * it.
     */
    private final List<String> sendQueue = new ArrayList<String>();
    private okhttp3.WebSocket ws;
    /**
     * Volatile because the caller's thread and the handler's thread both read and write it.
     */
    private volatile WebSocketConnectionState state;

    public WebSocketChannelClient(Handler handler, WebSocketEvents events) {
        this.handler = handler;
        this.events = events;
        this.state = WebSocketConnectionState.NEW;
    }

    public WebSocketConnectionState getState() {
        return state;
    }

    /**
     * protocol, when not null, is asked for as the WebSocket sub-protocol.
     */
    public void connect(String wsUrl, String protocol) {
        // Only NEW goes on; after an open, a registration, a close or an error, connect just logs.
        if (state != WebSocketConnectionState.NEW) {
            Log.e(TAG, "WebSocket is already connected.");
            return;
        }
        Log.d(TAG, "Connecting WebSocket to: " + wsUrl);
        Request.Builder builder = new Request.Builder().url(wsUrl);
        if (protocol != null) {
            builder.header("Sec-WebSocket-Protocol", protocol);
        }
        // Returns at once; the handshake runs on OkHttp's threads and its outcome reaches
        // Observer.
        ws = client().newWebSocket(builder.build(), new Observer());
    }

    /**
     * Sends the register message, then everything queued before it.
     */
    public void register(String message) {
        // Before onOpen's posted task has run the state is still NEW, so an early register is
        // dropped and the queue is kept.
        if (state != WebSocketConnectionState.CONNECTED) {
            Log.w(TAG, "WebSocket register() in state " + state);
            return;
        }
        // The register message goes first. For example, send("a") and send("b") then register("r")
        // put r, a, b on the wire.
        ws.send(message);
        state = WebSocketConnectionState.REGISTERED;
        for (String queued : sendQueue) {
            ws.send(queued);
        }
        sendQueue.clear();
    }

    public void send(String message) {
        switch (state) {
            case NEW:
            case CONNECTED:
                sendQueue.add(message);
                break;
            case REGISTERED:
                ws.send(message);
                break;
            // In CLOSED or ERROR the message is only logged, and it is not kept.
            default:
                Log.e(TAG, "WebSocket send() in " + state + " state : " + message);
                break;
        }
    }

    /**
     * A requested close: onClose is not reported for it, onDisconnected is.
     */
    public void disconnect() {
        Log.d(TAG, "Disconnect WebSocket. State: " + state);
        // Emptied first so that nothing queued can go out later through register.
        sendQueue.clear();
        // A second disconnect does not close again but still calls onDisconnected, which runs on
        // the caller's thread and is not posted.
        if (ws != null && state != WebSocketConnectionState.CLOSED) {
            ws.close(CLOSE_NORMAL, null);
        }
        // Set before OkHttp's onClosed arrives, so that callback's check finds CLOSED and reports
        // no onClose.
        state = WebSocketConnectionState.CLOSED;
        events.onDisconnected();
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    private class Observer extends WebSocketListener {
        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A disconnect made before the open leaves CLOSED here, so onConnected is not
                    // reported.
                    if (state == WebSocketConnectionState.NEW) {
                        state = WebSocketConnectionState.CONNECTED;
                        events.onConnected();
                    }
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Messages that arrive in NEW, CLOSED or ERROR are dropped.
                    if (state == WebSocketConnectionState.CONNECTED
                            || state == WebSocketConnectionState.REGISTERED) {
                        events.onMessage(text);
                    }
                }
            });
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            // Answers the server's close so that the handshake completes and onClosed follows.
            webSocket.close(CLOSE_NORMAL, null);
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, final int code, final String reason) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != WebSocketConnectionState.CLOSED) {
                        state = WebSocketConnectionState.CLOSED;
                        // Code 1000 maps to NORMAL, and any other code, such as 1001, maps to
                        // CONNECTION_LOST.
                        events.onClose(code == CLOSE_NORMAL
                                ? WebSocket.WebSocketCloseNotification.NORMAL
                                : WebSocket.WebSocketCloseNotification.CONNECTION_LOST, reason);
                    }
                }
            });
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, final Throwable t, Response response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != WebSocketConnectionState.CLOSED) {
                        state = WebSocketConnectionState.ERROR;
                        // String.valueOf turns a null failure message into "null".
                        events.onError(String.valueOf(t.getMessage()));
                    }
                }
            });
        }
    }
}
