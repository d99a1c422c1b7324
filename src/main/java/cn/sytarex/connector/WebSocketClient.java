/*
 * Implements WebSocket on OkHttp. connect builds a client that uses the timeout from
 * WebSocketOptions, makes a Handler on the caller's looper and starts the socket with a Listener.
 * The Listener records whether the socket opened, then posts each event to that Handler.
 * sendTextMessage and disconnect read the current socket under the instance lock, so they can be
 * called from any thread. deliverClose ends a connection: it delivers at most one onClose, clears
 * the socket, and ignores a late close from a socket that a newer connect has replaced.
 */
package cn.sytarex.connector;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A websocket client on OkHttp, one connection at a time: connect, send, disconnect. OkHttp reports
 * on its own threads; the events are passed on to the handler through the looper of the thread
 * that called connect (the main looper if it has none).
 */
public class WebSocketClient implements WebSocket {
    private static final String TAG = "WebSocketClient";
    private static final int CLOSE_NORMAL = 1000;

    /**
     * Shared so that all connections use one dispatcher and connection pool.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    /**
     * The current OkHttp socket, guarded by this lock; it is null before connect and after that
     * connection's close has been delivered.
     */
    private okhttp3.WebSocket socket;
    private WebSocketHandler handler;
    private Handler events;
    /**
     * Written on OkHttp's threads or the caller's thread and read on the others, so it is
     * volatile.
     */
    private volatile boolean opened;
    private volatile boolean disconnectRequested;
    /**
     * Touched only in deliverClose's posted task and reset by connect.
     */
    private boolean closed;

    @Override
    public synchronized void connect(URI uri, String[] subprotocols, WebSocketHandler handler,
            WebSocketOptions options) {
        // OkHttp takes ws:// and wss:// urls as they are; a malformed one throws here.
        Request.Builder request = new Request.Builder().url(uri.toString());
        if (subprotocols != null && subprotocols.length > 0) {
            // Several subprotocols go in one header, so {"a", "b"} becomes "a,b".
            request.header("Sec-WebSocket-Protocol", TextUtils.join(",", subprotocols));
        }
        // newBuilder keeps the shared pool and dispatcher but changes the timeout for this
        // connection only; options must not be null.
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .connectTimeout(options.getSocketConnectTimeout(), TimeUnit.MILLISECONDS)
                .build();

        // A thread without a looper gets its events on the main looper.
        Looper looper = Looper.myLooper();
        this.events = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.handler = handler;
        // Reset before the socket starts, so the new connection's callbacks never see the previous
        // connection's flags.
        this.opened = false;
        this.closed = false;
        this.disconnectRequested = false;
        this.socket = client.newWebSocket(request.build(), new Listener());
    }

    /**
     * Queues the message; throws when there is no connection, or it has failed or is closing.
     */
    @Override
    public void sendTextMessage(String message) throws WebSocketException {
        okhttp3.WebSocket s;
        synchronized (this) {
            s = socket;
        }
        // A false return from OkHttp's send is turned into a WebSocketException.
        if (s == null || !s.send(message)) {
            throw new WebSocketException("WebSocket not open, message not sent");
        }
    }

    /**
     * Starts the closing handshake; the handler gets onClose(NORMAL) when it ends.
     */
    @Override
    public void disconnect() {
        okhttp3.WebSocket s;
        synchronized (this) {
            s = socket;
        }
        if (s != null) {
            // Set before close, so onClosed or onFailure reports NORMAL whatever code or error
            // comes back.
            disconnectRequested = true;
            s.close(CLOSE_NORMAL, null);
        }
    }

    private void post(Runnable r) {
        events.post(r);
    }

    private void deliverClose(final okhttp3.WebSocket webSocket,
            final WebSocket.WebSocketCloseNotification code, final String reason) {
        post(new Runnable() {
            @Override
            public void run() {
                // A second end event for the same connection, such as onFailure after onClosed,
                // delivers nothing.
                if (closed) {
                    return;
                }
                synchronized (WebSocketClient.this) {
                    // Drops the close of a socket that a newer connect has replaced, or one whose
                    // close was already delivered.
                    if (socket != webSocket) {
                        return;
                    }
                    // Once this is null, sendTextMessage throws and disconnect does nothing.
                    socket = null;
                }
                closed = true;
                if (handler != null) {
                    handler.onClose(code, reason);
                }
            }
        });
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            // Set on OkHttp's thread before posting, so a later failure counts as CONNECTION_LOST
            // and not CANNOT_CONNECT.
            opened = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onOpen();
                    }
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, final String text) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onTextMessage(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
            // Copied into an array while still on OkHttp's thread, before the event is posted.
            final byte[] data = bytes.toByteArray();
            post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onBinaryMessage(data);
                    }
                }
            });
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            // The server started the close: answer it so that the handshake completes.
            webSocket.close(CLOSE_NORMAL, null);
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            // Example: the server closes with 1001 and no disconnect was asked for, so the result
            // is CONNECTION_LOST; after disconnect, any code gives NORMAL.
            deliverClose(webSocket, disconnectRequested || code == CLOSE_NORMAL
                    ? WebSocketCloseNotification.NORMAL
                    : WebSocketCloseNotification.CONNECTION_LOST, reason);
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            Log.w(TAG, "WebSocket failure", t);
            WebSocketCloseNotification code;
            // The checks go in this order: a requested disconnect first, then whether the socket
            // had opened.
            if (disconnectRequested) {
                code = WebSocketCloseNotification.NORMAL;
            } else if (opened) {
                code = WebSocketCloseNotification.CONNECTION_LOST;
            } else {
                code = WebSocketCloseNotification.CANNOT_CONNECT;
            }
            // The failure message can be null, and it is passed on as the reason unchanged.
            deliverClose(webSocket, code, t.getMessage());
        }
    }
}
