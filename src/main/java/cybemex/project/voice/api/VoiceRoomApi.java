package cybemex.project.voice.api;

import com.datasource.GlobalUserState;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;
import com.toolkit.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import cn.sytarex.support.JsonUtils;
import cybemex.project.voice.constants.VoiceConstants;
import cybemex.project.voice.model.VoiceRoomBackGroundApiResult;
import cybemex.project.voice.model.VoiceRoomConfigAPI;

/**
 * The voice room's HTTP calls to the app backend (audio base url): room backgrounds, room config
 * and the topic list. Callbacks run on the request's worker thread.
 */
public class VoiceRoomApi {

    private static final String TYPE_AUDIO = "type_audio";

    private static void request(boolean useGet, String path, JSONObject payload, ResultCallback<String> callback) {
        RequestTask.builder()
                .setUseGet(useGet)
                .setType(TYPE_AUDIO)
                .setPath(path)
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setPayload(payload)
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String aResult) {
                        callback.onResult(aResult, null);
                    }

                    @Override
                    public void onError(Exception aReason) {
                        callback.onResult(null, aReason);
                    }

                    @Override
                    public void onFailed(int errorCode, String aReason) {
                        callback.onResult(null, new Exception(aReason));
                    }
                })
                .build()
                .execute();
    }

    private static <T> void request(boolean useGet, String path, JSONObject payload, Class<T> type, ResultCallback<T> callback) {
        request(useGet, path, payload, (result, e) -> {
            if (e != null) {
                callback.onResult(null, e);
                return;
            }
            T value;
            try {
                value = JsonUtils.getGson().fromJson(result, type);
            } catch (Exception ex) {
                callback.onResult(null, ex);
                return;
            }
            callback.onResult(value, null);
        });
    }

    private static JSONObject payload(String... keyValues) {
        JSONObject payload = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                payload.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /** The backgrounds a room can use: the current one, the defaults and the uploaded images. */
    public static void loadRoomBackgrounds(String roomId, ResultCallback<VoiceRoomBackGroundApiResult> callback) {
        request(true, VoiceConstants.ROOM_BACKGROUND_PATH + "?room_id=" + roomId, null,
                VoiceRoomBackGroundApiResult.class, callback);
    }

    /** Adds an uploaded image (key, url) to the room's backgrounds. */
    public static void saveBackground(String roomId, String key, String url, ResultCallback<String> callback) {
        request(false, VoiceConstants.ROOM_ADD_IMAGE_PATH,
                payload("room_id", roomId, "image_id", key, "url", url), callback);
    }

    /** Puts an uploaded image (key, url) in the place of the image oldId. */
    public static void replaceBackground(String roomId, String oldId, String url, String key, ResultCallback<String> callback) {
        request(false, VoiceConstants.ROOM_REPLACE_IMAGE_PATH,
                payload("room_id", roomId, "old_image_id", oldId, "image_id", key, "url", url), callback);
    }

    public static void deleteImage(String roomId, String url, String id, ResultCallback<String> callback) {
        request(false, VoiceConstants.ROOM_DELETE_IMAGE_PATH,
                payload("room_id", roomId, "image_id", id, "url", url), callback);
    }

    /** The settings offered for a room of this type (tags and colours of a private room). */
    public static void requestRoomConfig(String roomId, String roomType, ResultCallback<VoiceRoomConfigAPI> callback) {
        request(true, VoiceConstants.CONFIG_ROOM_PATH + "?room_id=" + roomId + "&type=" + roomType, null,
                VoiceRoomConfigAPI.class, callback);
    }

    /** The topic (room type) list: the response's data as JSON text. */
    public static void requestTopicList(String path, ResultCallback<String> callback) {
        request(true, path, null, callback);
    }
}
