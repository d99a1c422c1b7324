package cybemex.project.common.union;

import org.json.JSONObject;

/**
 * Sends commands out of native code: into the React Native page or into the JS of a web page.
 */
public interface IUnifiedBridge {

    void SendCommendIntoRN(String action, Object params);

    void SendCommendIntoJS(String action, JSONObject params);
}
