/*
 * Copies the code, type, payload and message of a ServerMessageEvent into a Model type, deriving
 * msg_id from the payload.
 */
package cybemex.project.common.model;

import com.data.model.Model;

import org.json.JSONObject;

public class ServerMessageEventOver implements Model {
    public static final String TYPE = "type";
    public static final String PAYLOAD = "payload";
    public static final String REQUEST_ID = "request_id";
    public static final String MSG_ID = "msg_id";
    public static final String MSG_TIME = "msg_time";
    public static final String CODE = "code";
    public static final String RESEND = "resend";


    public String type;
    public JSONObject payload;
    public long msg_id = -1;
    /**
     * The constructor never sets msg_time or resend, so they keep -1 and false unless assigned
     * later.
     */
    public long msg_time = -1;
    public boolean resend = false;
    public String message = "";
    public int code;


    public ServerMessageEventOver(ServerMessageEvent event) {
        this.code = event.code;
        this.type = event.type;
        this.payload = event.payload;
        this.message = event.message;

        // optLong gives 0 when the payload has no numeric msg_id, so -1 remains only when payload
        // is null.
        if (payload != null) {
            msg_id = payload.optLong(MSG_ID);
        }
    }

    @Override
    public String toString() {
        return "ServerMessageEventOver{" +
                "type='" + type + '\'' +
                ", msg_id=" + msg_id +
                ", msg_time=" + msg_time +
                ", payload=" + payload +
                ", resend=" + resend +
                '}';
    }
}
