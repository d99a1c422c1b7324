package cybemex.project.common.engine.task;

import android.os.Handler;
import android.text.TextUtils;

import com.garteria.RxHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import cybemex.project.common.engine.GameSocketEngine;
import cybemex.project.common.model.BaseServerEvent;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.model.ServerResponseEvent;
import cybemex.project.common.utils.Utils;

/**
 * Makes sure the server got one message of an event the engine listens for (automatic repeat
 * request): the message carries a respond id, the server answers "msg_respond" with that id, and
 * until then the message is sent again every RETRY_INTERVAL ms, at most MAX_RETRY times. Either
 * way the task then leaves the engine. Messages that come in with a respond id are acknowledged the
 * same way by the engine (OptRespondId, CreateARQPayload).
 */
public class SocketEngineARQTask {

    public static final String RESPOND_ID = "respond_id";
    public static final String RESPOND_EVENT = "msg_respond";
    private static final long RETRY_INTERVAL = 3000;
    private static final int MAX_RETRY = 3;

    private final GameSocketEngine engine;
    private final String event;
    private final JSONObject data;
    private final String msgId;
    private final String taskId;
    private final String key;
    private Handler handler;
    private int retries = 0;
    private boolean done = false;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (done) {
                return;
            }
            if (retries >= MAX_RETRY) {
                engine.log("AROTask [" + taskId + "] " + event + " not acknowledged, given up");
                finish();
                return;
            }
            retries++;
            engine.log("AROTask [" + taskId + "] resend " + event + " (" + retries + ")");
            engine.sendMessage(Utils.createSendMessageFromJsonToString(event, data, msgId));
            schedule();
        }
    };

    public SocketEngineARQTask(GameSocketEngine engine, String event, JSONObject data, String msgId) {
        this.engine = engine;
        this.event = event;
        this.data = data == null ? new JSONObject() : data;
        this.msgId = msgId;
        this.taskId = UUID.randomUUID().toString();
        this.key = "SocketEngineARQTask:" + taskId;
    }

    /** The respond id found in an incoming payload, or "". */
    public static String OptRespondId(JSONObject payload) {
        return payload == null ? "" : payload.optString(RESPOND_ID);
    }

    /** The payload of the "msg_respond" that acknowledges id. */
    public static JSONObject CreateARQPayload(String id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(RESPOND_ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    public String getTaskId() {
        return taskId;
    }

    /** Puts this task's respond id into the message's data. */
    public void replaceRespondId() {
        try {
            data.put(RESPOND_ID, taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bindHandler(Handler handler) {
        this.handler = handler;
    }

    /** Waits for the acknowledgement, resending on the bound handler until it comes. */
    public void startCheck() {
        RxHelper.create(key, ServerMessageEvent.class)
                .setObserveThread(RxHelper.IO_THREAD)
                .setCallback(this::onServerEvent)
                .execute();
        RxHelper.create(key, ServerResponseEvent.class)
                .setObserveThread(RxHelper.IO_THREAD)
                .setCallback(this::onServerEvent)
                .execute();
        schedule();
    }

    private void onServerEvent(BaseServerEvent event) {
        if (TextUtils.equals(event.type, RESPOND_EVENT) && TextUtils.equals(OptRespondId(event.payload), taskId)) {
            Handler h = handler;
            if (h != null) {
                h.post(this::finish);
            } else {
                finish();
            }
        }
    }

    private void schedule() {
        if (handler != null && !done) {
            handler.postDelayed(check, RETRY_INTERVAL);
        }
    }

    private void finish() {
        if (!done) {
            destroyOutSide();
            engine.removeTask(this);
        }
    }

    /** Stops waiting without leaving the engine; the engine drops its tasks itself. */
    public void destroyOutSide() {
        done = true;
        RxHelper.cancel(key);
        if (handler != null) {
            handler.removeCallbacks(check);
        }
    }
}
