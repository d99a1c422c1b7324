package cybemex.project.common.model;

import com.data.model.Model;

import org.json.JSONObject;

/**
 * The game server's answer to a request sent over a room socket: the request's type, its
 * request_id, a code (1000 is success), a message and a payload.
 */
public class ServerResponseEvent extends BaseServerEvent implements Model {

    public int code;
    public String message = "";
    public String request_id = "";

    /**
     * Fields missing from requestData keep their defaults (see BaseServerEvent).
     */
    public ServerResponseEvent(String fromSocketType, JSONObject requestData) {
        super(fromSocketType, requestData);
        this.code = requestData.optInt(CODE);
        this.message = requestData.optString("message");
        this.request_id = requestData.optString(REQUEST_ID);
    }

    public String getRequestId() {
        return request_id;
    }
}
