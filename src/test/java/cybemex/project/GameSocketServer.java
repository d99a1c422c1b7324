package cybemex.project;

import cn.sytarex.standin.EngineIoStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game server's side of a game socket (GameSocketEngine's framing), over an engine.io-only
 * EngineIoStandIn: "connect_info" on open, an answer to "enter" with enterCode and enterPayload,
 * and every message the client sent kept in received.
 */
public class GameSocketServer implements EngineIoStandIn.Messages {
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    public volatile int enterCode = 1000;
    public volatile JSONObject enterPayload = new JSONObject();
    public volatile EngineIoStandIn.Client client;

    @Override
    public void open(EngineIoStandIn.Client client) throws JSONException {
        this.client = client;
        push("message", "connect_info", new JSONObject().put("connect_id", "c1"), 1000);
    }

    @Override
    public void message(EngineIoStandIn.Client client, String text) throws JSONException {
        // the client's frame: socket.io-style type digits, then ["message", "<json>", session?]
        JSONObject message = new JSONObject(new JSONArray(text.replaceFirst("^\\d+", "")).getString(1));
        received.add(message);
        if ("enter".equals(message.getString("type"))) {
            push("response", message.getString("type") + "_server", enterPayload, enterCode);
        }
    }

    /** A server frame: kind "message" (pushed) or "response" (an answer), as 2["kind","<json>"]. */
    public void push(String kind, String type, JSONObject payload, int code) throws JSONException {
        JSONObject body = new JSONObject().put("type", type).put("payload", payload).put("code", code)
                .put("message", code == 1000 ? "" : "refused " + code);
        client.sendText("2" + new JSONArray().put(kind).put(body.toString()));
    }

    /** The last message of this type the client sent, or null. */
    public JSONObject last(String type) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (type.equals(received.get(i).optString("type"))) {
                return received.get(i);
            }
        }
        return null;
    }
}
