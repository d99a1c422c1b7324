package cybemex.project.common.model;

import com.data.model.Model;

import org.json.JSONObject;

/**
 * A ServerResponseEvent as the voice room's views take it, like ServerMessageEventOver for
 * messages.
 */
public class ServerResponseEventOver implements Model {

    public String type;
    public JSONObject payload;
    public long msg_id = -1;
    public String message = "";
    public int code;

    /**
     * msg_id stays -1 only when payload is null, since optLong gives 0 when the key is missing.
     */
    public ServerResponseEventOver(ServerResponseEvent event) {
        this.code = event.code;
        this.type = event.type;
        this.payload = event.payload;
        this.message = event.message;

        if (payload != null) {
            msg_id = payload.optLong(BaseServerEvent.MSG_ID);
        }
    }
}
