package cybemex.project.common.model.action;

import cn.sytarex.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The "chat" action that sends a paper plane (a message) in a private room: from the sender to
 * the listed members, and also to the members without a seat when unseat_users is set.
 */
public class ClientActionSendPaperPlane {
    public ClientActionSendPaperItem from;
    public ClientActionSendPaperPlaneTo to;
    public String message;

    /** The action as JSON; an empty object if it cannot be written. */
    public JSONObject toJson() {
        try {
            return new JSONObject(JsonUtils.getGson().toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static class ClientActionSendPaperItem {
        public String id;
        public int position;
    }

    public static class ClientActionSendPaperPlaneTo {
        public boolean unseat_users;
        public ArrayList<ClientActionSendPaperItem> users;
    }
}
