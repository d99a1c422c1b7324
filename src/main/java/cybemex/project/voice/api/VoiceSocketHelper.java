/*
 * Builds the voice room's request messages and sends them over the shared room socket through
 * RoomSocketEngineHelper. Each method names a message type from VoiceConstants and adds at most a
 * small JSON payload, and actions with no arguments send a null payload. Only the spy-game start
 * takes success and failure callbacks. Every other request is sent with no way to learn its
 * outcome here.
 */
package cybemex.project.voice.api;

import org.json.JSONException;
import org.json.JSONObject;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.engine.task.TaskCallback;
import cybemex.project.voice.constants.VoiceConstants;

/**
 * The voice room's requests to the room socket (free mode, deed, seat count, the spy game).
 */
public class VoiceSocketHelper {

    /**
     * Every request except the spy-game start goes through here.
     */
    private static void send(String type, JSONObject payload) {
        RoomSocketEngineHelper.INSTANCE.nativeRequestMessage(type, payload);
    }

    /**
     * A JSONException is only printed, so the caller still gets an object that may lack the key.
     */
    private static JSONObject payload(String key, Object value) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /** Asks the master to let the player at position speak freely. */
    public static void requestFreeMode(int position) {
        send(VoiceConstants.REQUEST_FREE_MODE, payload(VoiceConstants.POSITION, position));
    }

    public static void acceptFreeMode() {
        // Carries no position or user id, only the message type.
        send(VoiceConstants.ACCEPT_FREE_MODE, null);
    }

    public static void rejectFreeMode() {
        send(VoiceConstants.REJECT_FREE_MODE, null);
    }

    /** Buys the room (its deed). */
    public static void purchaseRoom() {
        send(VoiceConstants.PURCHASE_ROOM, null);
    }

    /** Hands the bought room over to the user userId. */
    public static void handleOverCreator(String userId) {
        send(VoiceConstants.HANDOVER_CREATOR, payload(VoiceConstants.TO, userId));
    }

    /** Sets how many seats the room has (the master's included). */
    public static void changeSeatNumber(int count) {
        // The count is sent as given, with no range check here.
        send(VoiceConstants.UPDATE_ACTIVE_COUNT, payload(VoiceConstants.COUNT, count));
    }

    /** Rates the room's topic: approve or not. */
    public static void sendTopicComment(boolean approve) {
        send(VoiceConstants.COMMENT, payload(VoiceConstants.APPROVE, approve));
    }

    public static void sendSpySettingStart() {
        send(VoiceConstants.UC_START_CONFIG, null);
    }

    public static void sendSpyGetSystemWords() {
        send(VoiceConstants.UC_GET_WORDS, null);
    }

    public static void sendSpySettingUpdate(boolean addOneSpy, boolean spyToGhost, boolean canInsertMic,
                                            boolean canGuessWord, String first, String second) {
        // Nests the settings: the three game flags go into an undercover object, which sits beside
        // the cut-speaker flag inside "config", while the two round words sit at the top level
        // next to it.
        JSONObject payload = new JSONObject();
        try {
            JSONObject undercover = new JSONObject();
            undercover.put(VoiceConstants.MORE_UNDERCOVER, addOneSpy);
            undercover.put(VoiceConstants.HAS_GHOST, spyToGhost);
            undercover.put(VoiceConstants.CAN_GUESS, canGuessWord);
            JSONObject config = new JSONObject();
            config.put(VoiceConstants.CAN_CUT_SPEAKER, canInsertMic);
            config.put(VoiceConstants.UNDERCOVER_GAME, undercover);
            payload.put("config", config);
            payload.put(VoiceConstants.FIRST_ROUND, first);
            payload.put(VoiceConstants.SECOND_ROUND, second);
        } catch (JSONException e) {
            // On a JSONException, the payload sent is whatever was built before the failure.
            e.printStackTrace();
        }
        send(VoiceConstants.UC_UPDATE_CONFIG, payload);
    }

    public static void sendSpyGamePrepare() {
        send(VoiceConstants.PREPARE, null);
    }

    public static void sendSpyGameUnPrepare() {
        send(VoiceConstants.UNPREPARE, null);
    }

    public static void sendSpyGameStart(TaskCallback successCallback, TaskCallback failCallback) {
        // Uses the overload that takes callbacks, so the caller learns whether the start request
        // succeeded or failed.
        RoomSocketEngineHelper.INSTANCE.nativeRequestMessage(VoiceConstants.START_GAME, null, successCallback, failCallback);
    }

    /** Ends this player's turn to speak. */
    public static void sendEndSpeech() {
        send(VoiceConstants.END_SPEECH, null);
    }

    /** Votes for the player at position. */
    public static void sendSpyGameVote(int position) {
        // Same payload shape as requestFreeMode: one position under the POSITION key.
        send(VoiceConstants.VOTE_EVENT, payload(VoiceConstants.POSITION, position));
    }
}
