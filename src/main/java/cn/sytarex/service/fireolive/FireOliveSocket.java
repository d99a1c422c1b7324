/*
 * Wraps a WebSocket client so that connecting, sending and disconnecting each run as tasks on one
 * worker thread, and reports connection state to a ConnectionListener. The constructor builds the
 * endpoint by adding the subclass's database name as a db query parameter, so subclasses must
 * return a non-empty name from getDbName. connect() schedules an attempt and posts a retry every
 * five seconds while the client throws. onOpen and onClose come back from the client and update
 * the connected flag. A flag set before the client is closed tells a requested disconnect apart
 * from a dropped connection.
 */
package cn.sytarex.service.fireolive;

import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.connector.WebSocket;
import cn.sytarex.connector.WebSocketClient;
import cn.sytarex.connector.WebSocketHandler;
import cn.sytarex.connector.WebSocketOptions;
import cn.sytarex.service.SytarexApplication;
import cn.sytarex.support.WorkerThread;

import java.net.URI;

public abstract class FireOliveSocket extends WebSocketHandler {

    private ConnectionListener listener;
    private boolean connected = false;
    /**
     * Set only by disconnect(). onClose reads it to choose between notifying the listener and
     * stopping the worker, then clears it.
     */
    private boolean disconnectRequested = false;
    private WebSocketClient client;
    private URI uri;
    private WorkerThread worker = new WorkerThread();

    public ConnectionListener getListener() {
        return listener;
    }

    public FireOliveSocket(String baseUri, ConnectionListener listener) {
        worker.startThread();
        this.listener = listener;
        if (TextUtils.isEmpty(getDbName())) {
            throw new NullPointerException("DB name can not be empty");
        }
        // Example: base "a" and database name "chat" give "a?db=chat". The name is appended as it
        // is, without escaping.
        this.uri = URI.create(new StringBuilder(baseUri).append("?db=").append(getDbName()).toString());
    }

    public void connect() {
        // A worker that quit after a completed disconnect is no longer alive, so a fresh one is
        // created before scheduling.
        if (!worker.isAlive()) {
            worker = new WorkerThread();
        }

        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    Log.e("FireOlive", "Sleep 200", e);
                }

                // A new client is made for each attempt, so a retry never reuses a client whose
                // connect threw.
                client = new WebSocketClient();

                try {
                    client.connect(uri, null, FireOliveSocket.this, new WebSocketOptions());
                } catch (Exception e) {
                    Log.e("FireOlive", "connect 200", e);
                    SytarexApplication.getInstance().getReporter().reportError(e, "FireOlive connect error");
                    // On failure the same connect() is posted again after 5000 ms, and this
                    // repeats until a connect stops throwing.
                    worker.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    }, 5000l);
                }
            }
        });
    }

    public void disconnect() {
        // Queued on the worker, so this runs after any connect or send tasks already pending.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Log.e("FireOlive", "FireOlvie disconnect");
                // The flag is set before closing so that onClose quits the worker instead of
                // reporting a lost connection.
                disconnectRequested = true;
                client.disconnect();
            }
        });
    }

    @Override
    public void onOpen() {
        connected = true;
        listener.onConnected(this);
    }

    @Override
    public void onClose(WebSocket.WebSocketCloseNotification code, final String reason) {
        connected = false;
        if (!disconnectRequested) {
            if (listener != null) {
                listener.onDisconnected();
            }
        } else {
            disconnectRequested = false;
            worker.quit();
        }
    }

    @Override
    public void onRawTextMessage(byte[] data) {

    }

    @Override
    public void onBinaryMessage(byte[] data) {

    }

    public void send(final String message) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The send runs later on the worker, so a failure is reported through onError
                    // rather than thrown to the caller.
                    client.sendTextMessage(message);
                } catch (Exception e) {
                    Log.e("FireOlive", "send message error", e);
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public abstract void onTextMessage(String message);

    public abstract String getDbName();

    public abstract void onReady();
}
