/*
 * Carries one room message or reply in five public fields: the result code, msg_id, the type
 * string that AbstractSocketMessageHandler.dispatch switches on, the JSON payload and a message
 * text.
 */
package cybemex.project.voice.handler;

import org.json.JSONObject;

/**
 * One room socket message (or response) as the voice room's handlers take it.
 */
public class VoiceMessageBean {

    public int code;
    public long msg_id;
    public String type;
    public JSONObject payload;
    public String message;

    public VoiceMessageBean(int code, long msg_id, String type, JSONObject payload, String message) {
        this.code = code;
        this.msg_id = msg_id;
        this.type = type;
        this.payload = payload;
        this.message = message;
    }

    @Override
    public String toString() {
        // Prints all five fields, with the payload shown through JSONObject's own toString.
        return "VoiceMessageBean{" +
                "code=" + code +
                ", msg_id=" + msg_id +
                ", type='" + type + '\'' +
                ", payload=" + payload +
                ", message='" + message + '\'' +
                '}';
    }
}
