package cybemex.project.common.model;

import com.data.model.Model;

import org.json.JSONObject;

/**
 * A message the game server pushes over a room socket: {"type", "payload", "code", "message",
 * "request_id", "msg_time"}. code and message are the server's result for the request with
 * request_id, when the message answers one.
 */
public class ServerMessageEvent extends BaseServerEvent implements Model {

    public int code;
    public String message = "";
    public String request_id = "";

    /**
     * Fields missing from requestData keep their defaults (see BaseServerEvent).
     */
    public ServerMessageEvent(String fromSocketType, JSONObject requestData) {
        super(fromSocketType, requestData);
        this.code = requestData.optInt(CODE);
        this.message = requestData.optString("message");
        this.request_id = requestData.optString(REQUEST_ID);
    }

    public String getRequestId() {
        return request_id;
    }
}
