/*
 * Wraps one JSON message that arrived on a socket. It pulls out the type, the payload object and
 * the timing fields, and it records which socket delivered it so callers can branch on the is...
 * checks.
 */
package cybemex.project.common.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseServerEvent {
    public static final String TYPE = "type";
    public static final String PAYLOAD = "payload";
    public static final String REQUEST_ID = "request_id";
    public static final String MSG_ID = "msg_id";
    public static final String MSG_TIME = "msg_time";
    public static final String CODE = "code";

    public String type;
    public JSONObject payload;
    public long msg_id = -1;
    public long msg_time = -1;
    public String fromSocketType;

    public BaseServerEvent(String fromSocketType, JSONObject requestData) {
        this.fromSocketType = fromSocketType;
        try {
            // getString and getJSONObject throw when the key is missing or holds the wrong type,
            // and the catch then skips every later read, so msg_time and msg_id keep -1 and
            // payload may stay null.
            this.type = requestData.getString(TYPE);
            this.payload = requestData.getJSONObject(PAYLOAD);
            // optLong yields 0, not -1, when msg_time is absent or not numeric.
            this.msg_time = requestData.optLong(MSG_TIME);
            if (payload != null) {
                this.msg_id = payload.optLong(MSG_ID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFromSocketType() {
        return fromSocketType;
    }

    /**
     * TextUtils.equals accepts null, so a null fromSocketType makes all four checks false.
     */
    public boolean isMiniGame() {
        return TextUtils.equals(fromSocketType, "mini_game");
    }

    public boolean isWereWolf() {
        return TextUtils.equals(fromSocketType, "werewolf");
    }

    public boolean isGlobal() {
        return TextUtils.equals(fromSocketType, "global");
    }

    public boolean isAudio() {
        return TextUtils.equals(fromSocketType, "audio");
    }

    public long getMsgTime() {
        return msg_time;
    }

    @Override
    public String toString() {
        return "type='" + type + "\n" +
                "payload=" + payload;
    }
}
