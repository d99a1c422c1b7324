/*
 * Converts between bridge JSON text and an action plus params, both ways: parse reads incoming
 * text, and build writes outgoing commands.
 */
package cybemex.project.common.union;

import org.json.JSONObject;

/**
 * One bridge message: {"action": "...", "params": {...}}. params is an empty object when the
 * message has none.
 */
public class UnifiedBridgeModel {

    public static final String ACTION = "action";
    public static final String PARAMS = "params";

    public String action;
    public JSONObject params;

    public static UnifiedBridgeModel parse(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        UnifiedBridgeModel model = new UnifiedBridgeModel();
        // Throws when the text is not a JSON object or has no "action", and EmitReceive treats
        // that as not a bridge message.
        model.action = json.getString(ACTION);
        model.params = json.optJSONObject(PARAMS);
        if (model.params == null) {
            model.params = new JSONObject();
        }
        return model;
    }

    /**
     * A null params drops the key. For example, build("A", null) gives {"action":"A"}, which parse
     * reads back with empty params.
     */
    public static String build(String action, Object params) {
        JSONObject json = new JSONObject();
        try {
            json.put(ACTION, action);
            json.put(PARAMS, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return build(action, params);
    }
}
