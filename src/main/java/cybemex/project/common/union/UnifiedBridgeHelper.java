/*
 * Each method sends one fixed action to the React Native page through UnifiedBridge.Api(), with
 * params that are either an empty object or an object holding "user_id".
 */
package cybemex.project.common.union;

import org.json.JSONObject;

/**
 * Tells the React Native page about changes made on native screens, so its lists stay current.
 */
public class UnifiedBridgeHelper {

    public static void SendAddFriendAction(String userId) {
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_ADD_FRIEND", userParams(userId));
    }

    public static void SendDeleteFriendAction(String userId) {
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_DELETE_FRIEND", userParams(userId));
    }

    public static void SendBlackListAddAction(String userId) {
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_BLACK_LIST_ADD", userParams(userId));
    }

    /**
     * Quit and leave-room messages carry no user, so params is an empty object rather than absent.
     */
    public static void SendQuitFamilyToRn() {
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_QUIT_FAMILY", new JSONObject());
    }

    public static void SendLeaveAudioRoomAction() {
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_LEAVE_AUDIO_ROOM", new JSONObject());
    }

    /**
     * A null userId leaves the key out, because org.json's put removes a key whose value is null,
     * so params is then {}.
     */
    private static JSONObject userParams(String userId) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
