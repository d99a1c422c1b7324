package cybemex.project.common.union;

import android.app.Activity;

import cybemex.project.common.family.b.FamilyBridgeCreator;

import org.json.JSONObject;

/**
 * The filter NativeJSModule registers for the React Native page: it takes the commands that native
 * code carries out itself while that page's Activity is alive; today the family conversation
 * ("ACTION_CREATE_FAMILY"), whose result goes back to that page under the same action.
 */
public class UnifiedBridgeFilterImpl implements UnifiedBridgeFilter {

    public static final String ACTION_CREATE_FAMILY = "ACTION_CREATE_FAMILY";

    /** Answers the React Native page: what the creators send "into JS" goes to that page. */
    private static final IUnifiedBridge TO_REACT_NATIVE = new IUnifiedBridge() {
        @Override
        public void SendCommendIntoRN(String action, Object params) {
            UnifiedBridge.Api().SendCommendIntoRN(action, params);
        }

        @Override
        public void SendCommendIntoJS(String action, JSONObject params) {
            SendCommendIntoRN(action, params);
        }
    };

    private Activity activity;

    public UnifiedBridgeFilterImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean filter(UnifiedBridgeModel model) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (ACTION_CREATE_FAMILY.equals(model.action)) {
            FamilyBridgeCreator.createFamilyForJs(model.action, TO_REACT_NATIVE);
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        activity = null;
    }
}
