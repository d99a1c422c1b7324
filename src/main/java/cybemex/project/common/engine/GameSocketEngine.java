/*
 * Manages one game socket connection, running every socket callback, send, heartbeat and reconnect
 * timer on a private HandlerThread. Callers create the connector with connect or connectDefault,
 * set listeners, call openSocket, then call start to switch from queueing to live dispatch;
 * release tears it all down. emit hands sends to sendInternal, which registers ack and error
 * callbacks with the task manager, and sendEvent builds the packet and tracks listened events as
 * ARQ tasks. onReceive parses incoming packets, acknowledges and time-syncs them, and dispatches
 * them through RxHelper; after a close or error the engine reconnects and asks the server to
 * resume with the stored connect_id.
 */
package cybemex.project.common.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.sytarex.service.SytarexApplication;

import com.R;
import com.garteria.Logger;
import com.garteria.RxHelper;
import com.utils.IoUtils;
import com.norvenex.transport.GlobalDecorateManager;

import io.socket.engineio.client.Transport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import cybemex.project.common.engine.task.SocketEngineARQTask;
import cybemex.project.common.engine.task.TaskCallback;
import cybemex.project.common.event.SocketEvent;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.model.ServerResponseEvent;
import cybemex.project.common.utils.MessageCache;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ReportEventUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.data.GameModels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSocketEngine {

    public static final String SOCKET_TYPE_WEREWOLF = "werewolf";
    public static final String SOCKET_TYPE_AUDIO = "audio";
    public static final String SOCKET_TYPE_MINI_GAME = "mini_game";
    public static final String SOCKET_TYPE_GLOBAL = "global";
    public static final String SOCKET_TYPE_PRIVACY = "privacy";

    private static final String RECONNECT_EVENT = "reconnect";
    private static final String CONNECT_INFO_TYPE = "connect_info";
    private static final String CONNECT_ID_KEY = "connect_id";

    private static final String RESPONSE_TYPE = "response";
    private static final String MESSAGE_TYPE = "message";
    private static final String CONFIRM_TYPE = "confirm";
    private static final String RECEIVED_TYPE = "received";

    /**
     * Delay for the connect timeout check, and the ack timeout given to send_gift, send_card and
     * enter tasks in sendInternal.
     */
    private static final long TIMEOUT_MS = 8000;
    /**
     * Shared empty payload substituted when emit is given null data, as the heartbeat ping does.
     */
    private static final JSONObject EMPTY_JSON = new JSONObject();

    /**
     * generateId draws nextInt(99) + 10, so its numeric suffixes run from 10 to 108.
     */
    private static final int RANDOM_BOUND = 99;
    private static final int RANDOM_OFFSET = 10;

    private final String tag;

    //RxEvent
    private String socketId;
    /**
     * Created once by connect and set back to null by release; every send and all the open,
     * message, close and error handlers go through it.
     */
    private GameSocketConnector socket;
    private SocketConnectListener connectListener;
    private SocketStateListener stateListener;
    private String socketType = SOCKET_TYPE_WEREWOLF;

    /**
     * Empty until the first connect_info message; kept across reconnections so the open handler
     * can ask the server to resume the same connection.
     */
    private String connectId = "";
    /**
     * Guards both connectId and needReconnect.
     */
    private Object connectIdLock = new Object();
    private boolean needReconnect = false;
    /**
     * Unique RxHelper tag for the reconnect-response subscription, so releaseReconnect cancels
     * only this instance's subscription.
     */
    private String reconnectTag = "reconnect_" + UUID.randomUUID().toString();
    /**
     * Set once a reconnect reply has been handled or the subscription cancelled; a late callback
     * checks it and does nothing.
     */
    private boolean reconnectReleased = false;

    private HandlerThread workerThread = null;
    private Handler workerHandler = null;

    private boolean socketDisconnected = false;
    private boolean socketOpen = false;
    private boolean socketError = false;
    /**
     * While false, incoming messages other than connect_info are queued in messageCache; start
     * sets it true and replays the queue.
     */
    private boolean cacheMessages = false;
    /**
     * Guards socketOpen, socketError, socketDisconnected and cacheMessages inside their setters
     * and getters.
     */
    private Object stateLock = new Object();

    private MessageCache<ServerMessageEvent> messageCache;
    /**
     * ARQ tasks created by sendEvent for listened events, keyed by task id, so a repeated id
     * replaces the earlier entry.
     */
    private Map<String, SocketEngineARQTask> taskMap;
    private SocketEngineTaskManager taskManager;

    /**
     * Counts reconnect attempts; scheduleReconnect compares it with reconnectLimit and resets it
     * after reporting failure.
     */
    private int reconnectCount = 0;
    private int reconnectLimit = 12;
    private int defaultLimit = 50;

    /**
     * Runs on the worker thread 5 s after scheduleReconnect posts it; each run counts as one
     * attempt.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            socket.connect();
            reconnectCount++;
        }
    };

    /**
     * Emits an empty ping and re-arms itself, so pings go out every 15 s until stopHeartBeat
     * removes the pending run.
     */
    private Runnable heartBeatRunnable = () -> {
        emit("ping", (JSONObject) null, null, null);
        scheduleHeartBeat();
    };

    /**
     * Posted 8 s after openSocket; if the socket still isn't open, both listeners hear that the
     * connection was released, and the connect listener is dropped so it fires at most once.
     */
    private Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSocketOpen()) {
                if (connectListener != null) {
                    connectListener.onConnectRelease();
                    connectListener = null;
                }
                if (stateListener != null) {
                    stateListener.onRelease();
                }
            }
        }
    };

    /**
     * Events whose sends get an ARQ task in sendEvent.
     */
    private List<String> listenedEvents;
    /**
     * Added as the third element of every outgoing packet once a server packet has carried a
     * non-empty session id.
     */
    private String sessionId = "";
    private Object sessionLock = new Object();
    private final Random random;
    /**
     * Server clock minus local clock, refreshed from every response and message; getServerTime
     * adds it back.
     */
    private long serverTimeOffset = 0;

    /**
     * Throws IllegalArgumentException for a null or empty type. The worker thread must start
     * before the task manager is built, because the manager is given its Handler.
     */
    public GameSocketEngine(String tag, String type) {
        this.tag = tag;
        this.socketId = this.tag + hashCode();
        this.random = new Random();
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("Socket Type Must Be Not Null!!!!");
        }
        socketType = type;
        // Combines tag, type and identity hash; release cancels RxHelper work registered under
        // this value.
        socketId = this.tag + socketType + Integer.toString(hashCode());
        messageCache = new MessageCache<>();
        taskMap = new HashMap<>();
        listenedEvents = new ArrayList<>();
        startWorkerThread();
        taskManager = new SocketEngineTaskManager(this.tag, this.socketType, workerHandler);
    }

    public void addListenedEvent(String event) {
        listenedEvents.add(event);
    }

    public void addListenedEvents(List<String> events) {
        listenedEvents.addAll(events);
    }

    public String getSocketType() {
        return socketType;
    }

    /**
     * Example: a server stamp of 1,000,500 at local 1,000,000 gives an offset of 500, so a later
     * local 1,002,000 reads as 1,002,500.
     */
    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /**
     * Shared by the four report methods; each overwrites STATUS before reporting, so the map only
     * ever holds the latest status.
     */
    Map<String, String> reportParams = new HashMap<>();

    /**
     * Reporting failures are printed and swallowed so they never interrupt socket handling.
     */
    private void reportSocketError() {
        try {
            reportParams.put("STATUS", "game_socket_error");
            SytarexApplication.getInstance().getReporter().reportEvent("event_game_socket", reportParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportSocketOpen() {
        try {
            reportParams.put("STATUS", "game_socket_open");
            SytarexApplication.getInstance().getReporter().reportEvent("event_game_socket", reportParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportSocketClose() {
        try {
            reportParams.put("STATUS", "game_socket_close");
            SytarexApplication.getInstance().getReporter().reportEvent("event_game_socket", reportParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportSocketExit() {
        try {
            reportParams.put("STATUS", "game_socket_exit");
            SytarexApplication.getInstance().getReporter().reportEvent("event_game_socket", reportParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    // Socket Set Up
    //

    public void start() {
        // Runs on the worker thread, so messages queued before this task are replayed before any
        // message whose handling is posted after it.
        post(() -> {
            setCacheMessages(true);
            flushCache();
        });
    }

    /**
     * Example: roomType game and roomId 42 give room_id=42&room_type=game; both values are
     * appended as given.
     */
    private String buildQuery(String roomType, String roomId) {
        StringBuilder builder = new StringBuilder();
        builder.append("room_id=").append(roomId);
        builder.append("&room_type=").append(roomType);
        return builder.toString();
    }

    /**
     * Creates the connector only when none exists; later calls are ignored until release clears
     * it. openSocket must follow to actually connect.
     */
    public void connect(String host, String roomType, String roomId, String path) {
        if (socket == null) {
            socket = new GameSocketConnector(host, path, buildQuery(roomType, roomId));
        }
    }

    public void connectDefault(String host, String roomType, String roomId) {
        // Uses the /werewolf path whatever the socket type.
        connect(host, roomType, roomId, "/werewolf");
    }

    public void setConnectListener(SocketConnectListener listener) {
        connectListener = listener;
    }

    public void setStateListener(SocketStateListener listener) {
        this.stateListener = listener;
    }

    public void openSocket() {
        // Does nothing before connect. All handlers are registered before connecting so no early
        // event is missed, then the 8 s connect timeout is armed.
        if (socket != null) {
            socket.on("open", args -> {
                // Each handler reposts its work to the worker thread, so socket state changes
                // happen only there.
                post(() -> {
                    try {
                        log("Socket.EVENT_OPEN");
                        setSocketOpen(true);
                        reportSocketOpen();
                        startHeartBeat();
                        // Resumes with the stored connect_id only after a close or error flagged a
                        // reconnect, a connect_id is known, and the state listener, if set,
                        // doesn't block it.
                        if ((stateListener == null || !stateListener.isReconnectBlocked()) && isNeedReconnect() && !TextUtils.isEmpty(getConnectId())) {
                            requestReconnect(getConnectId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });
            socket.on("message", args -> {
                post(() -> {
                    // A message event with no arguments is passed on as null, which onReceive logs
                    // and ignores.
                    String msg = args.length > 0 ? args[0].toString() : null;
                    onReceive(msg);
                });
            });
            socket.on("close", args -> {
                post(() -> {
                    try {
                        log("Socket.EVENT_CLOSE");
                        reportSocketClose();
                        // socketDisconnected is set by release and by sending leave, so an
                        // intended disconnect triggers no error handling or reconnect.
                        if (!socketDisconnected) {
                            stopHeartBeat();
                            // Setting the error flag makes sendInternal refuse sends until
                            // connect_info or a successful reconnect clears it.
                            setSocketError(true);
                            if (connectListener != null) {
                                connectListener.onConnectRelease();
                                connectListener = null;
                            }
                            // Posts a connect-state event with code 1 for this socket type.
                            RxHelper.cancel(new SocketEvent.SocketConnectStateEvent(socketType, 1));
                            setSocketOpen(false);
                            // A true answer hands reconnection entirely to the listener; otherwise
                            // a reconnect is flagged and scheduled.
                            if (stateListener != null && stateListener.shouldReconnectOnClose()) {
                                //
                                //当{@link stateListener}明确表示不自动重连时，不自动重连。
                                //且socket的重连完全由这个Listener来控制。
                                //
                            } else {
                                setNeedReconnect(true);
                                scheduleReconnect();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });
            socket.on("error", args -> {
                post(() -> {
                    try {
                        log("Socket.EVENT_ERROR");
                        reportSocketError();
                        // Same handling as close, except the listener is asked through
                        // shouldReconnectOnError.
                        if (!socketDisconnected) {
                            stopHeartBeat();
                            setSocketError(true);
                            if (connectListener != null) {
                                connectListener.onConnectRelease();
                                connectListener = null;
                            }
                            RxHelper.cancel(new SocketEvent.SocketConnectStateEvent(socketType, 1));
                            setSocketOpen(false);
                            if (stateListener != null && stateListener.shouldReconnectOnError()) {
                                //
                                //当{@link stateListener}明确表示不自动重连时，不自动重连。
                                //且socket的重连完全由这个Listener来控制。
                                //
                            } else {
                                setNeedReconnect(true);
                                scheduleReconnect();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });
            // For each transport the connector opens, request headers go to the global header
            // decorator when one is set; runSafely contains any failure.
            socket.on("transport", args -> Utils.runSafely(() -> {
                Transport transport = (Transport) args[0];
                transport.on("requestHeaders", args1 -> Utils.runSafely(() -> {
                    Map<String, List<String>> headers = (Map<String, List<String>>) args1[0];
                    if (GlobalDecorateManager.INSTANCE.getHeaderDecorate() != null) {
                        GlobalDecorateManager.INSTANCE.getHeaderDecorate().decorate(headers);
                    }
                    log("openSocketEngine: header " + headers);
                }));
            }));
            socket.connect();
            postDelayed(connectTimeoutRunnable, TIMEOUT_MS);
        }
    }

    public void setReconnectLimit(int limit) {
        reconnectLimit = limit;
    }

    public void setSessionId(String sessionId) {
        synchronized (sessionLock) {
            this.sessionId = sessionId;
        }
    }

    public String generateId(String prefix) {
        // Example: prefix p gives values from p_10 to p_108, and repeats are possible.
        return prefix + "_" + (random.nextInt(RANDOM_BOUND) + RANDOM_OFFSET);
    }

    public String createMsgId() {
        return Utils.createMsgId();
    }

    private String getSessionId() {
        synchronized (sessionLock) {
            return sessionId;
        }
    }

    private void scheduleReconnect() {
        // With the default limit of 12, the failure after the 12th attempt arrives here with
        // reconnectCount 12, so no attempt is queued, a ReConnectedFailedEvent with code 0 is
        // posted and the count restarts. Otherwise any pending attempt is replaced by one 5 s
        // later, but only while needReconnect is set. A limit of Integer.MAX_VALUE never matches.
        if (reconnectCount != Integer.MAX_VALUE && reconnectCount == reconnectLimit) {
            cancelReconnect();
            SocketEvent.ReConnectedFailedEvent e = new SocketEvent.ReConnectedFailedEvent(socketType, 0);
            RxHelper.cancel(e);
            reconnectCount = 0;
        } else {
            cancelReconnect();
            if (isNeedReconnect()) {
                postDelayed(reconnectRunnable, 5000);
            }
        }
    }

    private void cancelReconnect() {
        removeCallback(reconnectRunnable);
    }

    /**
     * Also posts the outgoing text as a StringHolder event through RxHelper; nothing is sent while
     * no connector exists.
     */
    private void sendRaw(String msg) {
        if (socket != null) {
            RxHelper.cancel(new GameModels.StringHolder("发送的数据\n" + msg));
            log("Send Msg: " + msg);
            socket.send(msg);
        }
    }

    public void sendMessage(String payload) {
        sendRaw(buildPacket(MESSAGE_TYPE, payload));
    }

    /**
     * Example: type message, payload P and session S give 2["message","P","S"]; with no session
     * the third element is left out.
     */
    private String buildPacket(String messageType, String payload) {
        StringBuilder builder = new StringBuilder();
        JSONArray raw = new JSONArray();
        raw.put(messageType);
        raw.put(payload);
        if (!TextUtils.isEmpty(getSessionId())) {
            raw.put(getSessionId());
        }
        builder.append("2").append(raw.toString());
        return builder.toString();
    }

    /**
     * Strips leading ASCII digits only, so 42["response",...] becomes ["response",...], and an
     * all-digit string becomes empty.
     */
    private String stripDigits(String raw) {
        while (raw.length() > 0) {
            char c = raw.charAt(0);
            if (c < '0' || c > '9') break;
            raw = raw.substring(1);
        }
        return raw;
    }

    private void syncServerTime(long x) {
        serverTimeOffset = x - System.currentTimeMillis();
    }

    /**
     * Expects a JSON array of type, payload text and an optional session id. Responses and
     * messages both go to the task manager, sync the server time and, when they carry a respond
     * id, are acknowledged with msg_respond. A parse error is printed and the packet dropped.
     */
    private void onReceive(String orangeData) {
        log("Receive Msg :" + orangeData);
        if (orangeData != null) {
            String data = stripDigits(orangeData);
            try {
                if (TextUtils.isEmpty(data)) {
                    log("receive Server Msg is Empty");
                } else {
                    JSONArray raw = new JSONArray(data);
                    String type = (String) raw.get(0);
                    String alpacaData = (String) raw.get(1);

                    // A non-empty session id from the server replaces the one added to later
                    // packets.
                    if (raw.length() > 2) {
                        String sessionId = (String) raw.get(2);
                        if (!TextUtils.isEmpty(sessionId)) {
                            setSessionId(sessionId);
                        }
                    }

                    try {
                        if (type.equals(RESPONSE_TYPE)) {
                            ServerResponseEvent event = new ServerResponseEvent(socketType, new JSONObject(alpacaData));
                            taskManager.handleTask(event);
                            syncServerTime(event.getMsgTime());
                            String id = SocketEngineARQTask.OptRespondId(event.payload);
                            if (!TextUtils.isEmpty(id)) {
                                sendEvent("msg_respond", SocketEngineARQTask.CreateARQPayload(id), Utils.createMsgId());
                            }
                            dispatchResponse(event);
                        } else if (type.equals(MESSAGE_TYPE)) {
                            ServerMessageEvent event = new ServerMessageEvent(socketType, new JSONObject(alpacaData));
                            taskManager.handleTask(event);
                            syncServerTime(event.getMsgTime());
                            String id = SocketEngineARQTask.OptRespondId(event.payload);
                            if (!TextUtils.isEmpty(id)) {
                                sendEvent("msg_respond", SocketEngineARQTask.CreateARQPayload(id), Utils.createMsgId());
                            }
                            // connect_info is consumed here: the first connect_id is kept, the
                            // one-shot connect listener fires, and the error flag is cleared,
                            // which re-enables sends.
                            if (event.type.equals(CONNECT_INFO_TYPE)) {
                                if (TextUtils.isEmpty(getConnectId())) {
                                    setConnectId(event.payload.optString(CONNECT_ID_KEY));
                                }
                                if (connectListener != null) {
                                    connectListener.onConnectInfoReceived();
                                    connectListener = null;
                                }
                                if (stateListener != null) {
                                    stateListener.onConnectInfo();
                                }
                                setSocketError(false);
                            } else {
                                // Before start, messages are queued instead of dispatched.
                                if (!isCacheMessages()) {
                                    cacheMessage(event);
                                } else {
                                    dispatchMessage(event);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            log("receive data is null");
        }
    }

    /**
     * Cancels any earlier reconnect subscription, subscribes to this socket type's responses, then
     * sends reconnect with the connect_id. Code 1000 means the connection resumed; any other code
     * adopts a new connect_id if one is supplied and reports failure with that code. Either way
     * the subscription is released after the first reconnect reply.
     */
    private void requestReconnect(String connectId) {
        log("requestReconnect " + connectId);
        releaseReconnect();
        JSONObject data = new JSONObject();
        try {
            data.put(CONNECT_ID_KEY, connectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RxHelper.create(reconnectTag, ServerResponseEvent.class)
                .setFilter(event -> TextUtils.equals(event.getFromSocketType(), socketType))
                .setCallback(event -> post(() -> {
                    log("ReconnectTaskRelease " + reconnectReleased);
                    if (!reconnectReleased) {
                        if (event.type.equals(RECONNECT_EVENT)) {
                            if (event.code == 1000) {
                                // Code 2 state event marks the connection as restored.
                                RxHelper.cancel(new SocketEvent.SocketConnectStateEvent(socketType, 2));
                                setNeedReconnect(false);
                                reconnectCount = 0;
                                setSocketError(false);
                            } else {
                                String id = event.payload.optString(CONNECT_ID_KEY);
                                if (!TextUtils.isEmpty(id)) {
                                    setConnectId(id);
                                }
                                RxHelper.cancel(new SocketEvent.ReConnectedFailedEvent(socketType, event.code));
                            }
                            releaseReconnect();
                        }
                    }
                })).execute();
        sendEvent(RECONNECT_EVENT, data, Utils.createMsgId());
        // Reset because releaseReconnect above set it; the callback posts its work to this same
        // worker thread, so it runs only after this line.
        reconnectReleased = false;
    }

    private void setConnectId(String connectId) {
        synchronized (connectIdLock) {
            this.connectId = connectId;
            log("setSocketConnectId " + connectId);
        }
    }

    private String getConnectId() {
        synchronized (connectIdLock) {
            log("getConnectId " + connectId);
            return connectId;
        }
    }

    private void setNeedReconnect(boolean need) {
        synchronized (connectIdLock) {
            needReconnect = need;
            log("requestSocketNeedReconnect " + need);
        }
    }

    private boolean isNeedReconnect() {
        synchronized (connectIdLock) {
            log("getSocketNeedReconnect " + needReconnect);
            return needReconnect;
        }
    }

    public void releaseDelay() {
        log("releaseDelay: ");
        // Posts release after 1 s on the worker thread.
        postDelayed(() -> {
            release();
        }, 1000);
    }

    public void release() {
        // Teardown runs on the worker thread so it is ordered after socket work that is already
        // queued.
        post(() -> {
            releaseInner();
        });
    }

    private void releaseReconnect() {
        log("releaseReconnect begin");
        RxHelper.cancel(reconnectTag);
        reconnectReleased = true;
        log("releaseReconnect finish");
    }

    /**
     * The socket is marked disconnected before being dropped so a late close or error is ignored,
     * and the handler and thread are stopped last because earlier steps still use the handler.
     * Afterwards post and postDelayed drop every task, so the engine can no longer send.
     */
    private void releaseInner() {
        log("releaseInner: begin release");
        releaseReconnect();
        reportSocketExit();
        stopHeartBeat();
        if (socket != null) {
            socket.disconnect();
            setSocketDisconnected(true);
            setSocketOpen(false);
            socket = null;
        }
        if (messageCache != null) {
            clearCache();
            messageCache = null;
        }
        taskManager.destroy();
        if (taskMap != null) {
            destroyTasks();
            taskMap = null;
        }
        listenedEvents.clear();
        if (stateListener != null) {
            stateListener = null;
        }
        if (connectListener != null) {
            connectListener = null;
        }
        // Cancels whatever RxHelper holds under this engine's socketId.
        RxHelper.cancel(socketId);
        log("releaseInner: socket release finish");
        stopHandler();
        stopWorkerThread();
        log("releaseInner: socket Thread stopped");
        log("report finish");
    }

    public void sendEvent(String event, JSONObject data, String id) {
        // Listened events also get an ARQ task bound to the worker handler and tracked in taskMap
        // before the packet is sent; other events are sent without one.
        if (listenedEvents.contains(event)) {
            ReportEventUtils.reportTotalCount();
            SocketEngineARQTask task = new SocketEngineARQTask(this, event, data, id);
            task.replaceRespondId();
            task.bindHandler(workerHandler);
            task.startCheck();
            addTask(task);
        }
        String msg = Utils.createSendMessageFromJsonToString(event, data, id);
        sendMessage(msg);
    }

    /**
     * Example: enter becomes enter_server on mini_game and global sockets, while werewolf, audio
     * and privacy keep the name. The result is the key the ack and error callbacks are registered
     * under.
     */
    private String mapEventName(String event) {
        String rst = event;
        if (!TextUtils.equals(socketType, SOCKET_TYPE_WEREWOLF) && !TextUtils.equals(socketType, SOCKET_TYPE_AUDIO)) {
            if (TextUtils.equals(socketType, SOCKET_TYPE_MINI_GAME)
                    || TextUtils.equals(socketType, SOCKET_TYPE_GLOBAL)) {
                rst = event + "_server";
            }
        }
        return rst;
    }

    /**
     * Runs on the worker thread via emit. While socketError is set nothing is sent and only the
     * error callback runs, with the localized network-unavailable text. Any exception is printed
     * and swallowed.
     */
    private void sendInternal(String event, JSONObject data, TaskCallback ack, TaskCallback error) {
        try {
            // Marked before sending so the close that follows leaving is not handled as an error
            // and starts no reconnect.
            if (TextUtils.equals(event, "leave")) {
                setSocketDisconnected(true);
            }
            if (!socketError) {
                String id = Utils.createMsgId();
                if (data == null) {
                    data = EMPTY_JSON;
                }
                // Callbacks reach the task manager before the send: send_gift and send_card with
                // an 8 s timeout and this message id, enter with an 8 s timeout, all others with
                // the manager's defaults.
                if (ack == null && error == null) {
                    sendEvent(event, data, id);
                } else if (TextUtils.equals(event, "send_gift")
                        || TextUtils.equals(event, "send_card")) {
                    taskManager.addTask(mapEventName(event), ack, error, TIMEOUT_MS, id);
                    sendEvent(event, data, id);
                } else if (TextUtils.equals(event, "enter")) {
                    taskManager.addTask(mapEventName(event), ack, error, TIMEOUT_MS);
                    sendEvent(event, data, id);
                } else {
                    taskManager.addTask(mapEventName(event), ack, error);
                    sendEvent(event, data, id);
                }
            } else {
                if (error != null) {
                    error.invoke(MessageUtils.getString(R.string.network_is_unavailable));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable from any thread; the send is queued onto the worker thread and dropped after
     * release.
     */
    public void emit(String event, JSONObject data, TaskCallback ack, TaskCallback error) {
        post(() -> sendInternal(event, data, ack, error));
    }

    //
    //WorkerThread
    //

    private void startWorkerThread() {
        workerThread = new HandlerThread(this.tag + "_WorkerThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    private void post(Runnable task) {
        postDelayed(task, 0);
    }

    /**
     * Silently drops the task when the handler is gone or the thread has stopped, as after
     * release.
     */
    private void postDelayed(Runnable task, long delay) {
        Handler handler = workerHandler;
        HandlerThread thread = workerThread;
        if (handler != null && thread != null && thread.isAlive()) {
            handler.postDelayed(task, delay);
        }
    }

    private void removeCallback(Runnable task) {
        if (workerHandler != null) {
            workerHandler.removeCallbacks(task);
        }
    }

    /**
     * Removes every pending runnable, including heartbeat, reconnect and connect timeout.
     */
    private void stopHandler() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
    }

    private void stopWorkerThread() {
        stopHandler();
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }

    //
    //HeartBeat
    //

    private void startHeartBeat() {
        // A pending heartbeat is removed first so repeated opens don't stack timers; the first
        // ping goes out 15 s after this.
        if (workerHandler != null) {
            stopHeartBeat();
            workerHandler.post(() -> {
                scheduleHeartBeat();
            });
            log("startHeart Beat");
        }
    }

    private void stopHeartBeat() {
        if (workerHandler != null) {
            workerHandler.removeCallbacks(heartBeatRunnable);
            log("stopHeart Beat");
        }
    }

    private void scheduleHeartBeat() {
        if (workerHandler != null) {
            workerHandler.postDelayed(heartBeatRunnable, 15000);
        }
    }

    //
    //MessageCache
    //

    private void cacheMessage(ServerMessageEvent event) {
        if (messageCache != null) {
            messageCache.push(event);
        }
    }

    private void clearCache() {
        if (messageCache != null) {
            messageCache.clear();
        }
    }

    private void flushCache() {
        // Replays only when live dispatch is on, so calling it before setCacheMessages(true)
        // leaves the queue intact.
        if (isCacheMessages() && messageCache != null) {
            while (!messageCache.isEmpty()) {
                dispatchMessage(messageCache.pop());
            }
        }
    }

    //
    //RxEvent Dispatch
    //

    private void dispatchMessage(ServerMessageEvent event) {
        // Both dispatchers pass the event object to RxHelper.cancel, the same call used for the
        // connect-state and reconnect events.
        RxHelper.cancel(event);
    }

    private void dispatchResponse(ServerResponseEvent event) {
        RxHelper.cancel(event);
    }

    //
    //Utils
    //
    public void log(String msg) {
        Logger.debug(tag, "Thread[" + IoUtils.currentThreadId() + "]:[" + socketType + "] " + msg);
    }

    //
    //Task
    //

    public void addTask(SocketEngineARQTask task) {
        if (taskMap != null) {
            taskMap.put(task.getTaskId(), task);
        }
    }

    public void destroyTasks() {
        // Calls destroyOutSide on each tracked task, then empties the map; it needs taskMap to be
        // non-null, which releaseInner checks.
        IoUtils.forEach(taskMap, (key, value) -> {
            value.destroyOutSide();
        });
        taskMap.clear();
    }

    public void removeTask(SocketEngineARQTask task) {
        // Ignores null tasks, and calls made after release, when taskMap is null.
        if (task != null && taskMap != null) {
            log("AROTask remove [" + task.getTaskId() + "]");
            taskMap.remove(task.getTaskId());
        }
    }

    //
    //Setter
    //

    public void setCacheMessages(boolean caching) {
        // true means live dispatch and false means queueing, as onReceive checks.
        synchronized (stateLock) {
            this.cacheMessages = caching;
        }
    }

    private boolean isCacheMessages() {
        synchronized (stateLock) {
            return cacheMessages;
        }
    }

    public void setSocketError(boolean error) {
        synchronized (stateLock) {
            this.socketError = error;
            log("setSocketError " + this.socketError);
        }
    }

    public boolean isSocketError() {
        synchronized (stateLock) {
            return this.socketError;
        }
    }


    public void setSocketOpen(boolean open) {
        synchronized (stateLock) {
            this.socketOpen = open;
            log("setSocketOpen " + open);
        }
    }

    public boolean isSocketOpen() {
        synchronized (stateLock) {
            log("isSocketOpen " + this.socketOpen);
            return this.socketOpen;
        }
    }

    public void setSocketDisconnected(boolean disconnected) {
        synchronized (stateLock) {
            this.socketDisconnected = disconnected;
            log("setSocketDisconnect " + disconnected);
        }
    }

    public boolean hasSocketErrorState() {
        // Returns the same flag as isSocketError.
        synchronized (stateLock) {
            return this.socketError;
        }
    }

    /**
     * One-shot: the engine drops this listener after calling either method, on connect_info,
     * connect timeout, close or error.
     */
    public interface SocketConnectListener {
        void onConnectInfoReceived();

        void onConnectRelease();
    }

    /**
     * Returning true from shouldReconnectOnClose or shouldReconnectOnError stops the engine from
     * scheduling reconnects itself; isReconnectBlocked returning true skips the resume request on
     * open. onConnectInfo is called on every connect_info and onRelease on connect timeout; the
     * engine ignores both returned booleans.
     */
    public interface SocketStateListener {

        boolean shouldReconnectOnClose();

        boolean shouldReconnectOnError();

        boolean isReconnectBlocked();

        boolean onConnectInfo();

        boolean onRelease();
    }
}
