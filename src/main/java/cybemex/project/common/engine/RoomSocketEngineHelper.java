/*
 * Enum singleton that turns game and voice-room actions into typed messages for the application's
 * socket engine, and forwards a few events to the React Native layer. Nearly every static sender
 * builds a JSONObject payload, prints and swallows any JSONException, and then calls
 * nativeRequestMessage. That method hands the type, the payload and the optional success and fail
 * callbacks to MainApplication's socket engine. The static readers take single fields from server
 * JSON with opt getters, so a missing field yields 0 or false rather than an error. sendEventToRn
 * sends events to React Native, and playMedia starts a background media service.
 */
package cybemex.project.common.engine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.utils.IoUtils;
import com.datasource.GlobalUserState;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.sytarex.support.JsonUtils;
import cybemex.project.MainApplication;
import cybemex.project.common.engine.task.TaskCallback;
import cybemex.project.common.model.CupidSelectData;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.model.StartResult;
import cybemex.project.common.model.action.ClientActionSendPaperPlane;
import cybemex.project.common.utils.IntentDataHelper;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.data.GameModels;
import cybemex.project.game.service.BackGroundMediaService;
import cybemex.project.voice.privateroom.model.PrivateRoomMemberData;

import org.json.JSONException;
import org.json.JSONObject;

public enum RoomSocketEngineHelper {

    /**
     * The only instance; the static helpers reach the instance methods through it.
     */
    INSTANCE;


    private static final String TAG = "RoomSocketEngineHelper";

    /**
     * 获取服务器当前时间
     */
    public long getServerTime() {
        // The time comes from the socket engine's clock rather than the device clock, so timers
        // based on it follow the server.
        return MainApplication.getInstance().getSocketEngine().getCurrentTime();
    }

    /**
     * Fire-and-forget form: it passes null for both callbacks, so the caller never learns whether
     * the server accepted the message.
     */
    public void nativeRequestMessage(String type, JSONObject payload) {
        INSTANCE.nativeRequestMessage(type, payload, null, null);
    }

    /**
     * Every outgoing message passes through here. The type names the server action, and the
     * payload may be null, as for start, speak, unspeak and reset_master.
     */
    public void nativeRequestMessage(String type, JSONObject payload, TaskCallback successCallback, TaskCallback failCallback) {
        MainApplication.getInstance().getSocketEngine().sendMessage(type, payload, successCallback, failCallback);
    }

    public static void sendGameStart(TaskCallback successCallback, TaskCallback failCallback) {
        INSTANCE.nativeRequestMessage("start", null, successCallback, failCallback);
    }

    public static long serverTime() {
        return INSTANCE.getServerTime();
    }

    /**
     * Sends nothing over the socket; it wraps the position and retype in a PairData and passes
     * that to RxHelper.cancel.
     */
    public static void sendIsWolfEvent(int position, int retype) {
        GameModels.PairData pairData = new GameModels.PairData(position, retype);
        RxHelper.cancel(pairData);
    }

    public static void startSpeak() {
        INSTANCE.nativeRequestMessage("speak", null);
    }

    public static void endSpeak() {
        INSTANCE.nativeRequestMessage("unspeak", null);
    }

    public static void sendKill(int killPosision) {
        sendPositionMessage("kill", killPosision);
    }

    public static void savePeople(int position) {
        sendPositionMessage("save", position);
    }

    /**
     * The payload is an empty object rather than null, unlike startSpeak and endSpeak.
     */
    public static void sendEmptyType(String type) {
        JSONObject data = new JSONObject();
        INSTANCE.nativeRequestMessage(type, data);
    }

    /**
     * Only this helper shifts the seat number: sendKill(3) sends {"position":2}. Other senders,
     * such as sendHandOverRoomOwner or sendForceSeat, pass positions through unchanged.
     */
    public static void sendPositionMessage(String type, int position) {
        JSONObject data = new JSONObject();
        try {
            // the server counts positions from zero
            data.put("position", position - 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage(type, data);
    }

    public static void sendChangePassword(String password) {
        JSONObject data = new JSONObject();
        try {
            data.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("change_password", data);
    }

    public static void sendChatMessage(String chatContent) {
        JSONObject data = new JSONObject();
        try {
            data.put("message", chatContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("chat", data);
    }

    /**
     * Sent as a "chat" message with a nested gift object. The from and to seats go through
     * unchanged, not shifted by one.
     */
    public static void sendGiftChatMessage(String chatContent, int fromPosition, int toPosition, String type, String ticket) {
        JSONObject data = new JSONObject();
        try {
            data.put("message", chatContent);
            JSONObject gift = new JSONObject();
            gift.put("from", fromPosition);
            gift.put("to", toPosition);
            gift.put("type", type);
            gift.put("ticket", ticket);
            data.put("gift", gift);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("chat", data);
    }

    public static int getOptDurTime(JSONObject jsonObject) {
        // The duration is divided by 1000 with integer division, so 2500 becomes 2, 999 becomes 0,
        // and a missing field becomes 0.
        return jsonObject.optInt("duration") / 1000;
    }

    public static boolean getLeaveByNormal(JSONObject jsonObject) {
        // optBoolean returns false when "remove" is absent, so a missing field reads as a leave
        // that was not normal.
        return jsonObject.optBoolean("remove");
    }

    public static boolean getLeaveByDeath(JSONObject jsonObject) {
        return jsonObject.optBoolean("dead");
    }

    /**
     * A missing "position" yields 0. No offset is applied here, unlike in sendPositionMessage.
     */
    public static int getPositionFromJSON(JSONObject jsonObject) {
        return jsonObject.optInt("position");
    }

    /**
     * The two seats go through unchanged. CupidSelectData is serialized with Gson and parsed back
     * into a JSONObject, so the payload has whatever shape Gson gives that class.
     */
    public static void sendCoupleMessage(int first, int second) {
        List<Integer> positions = new ArrayList<>();
        positions.add(first);
        positions.add(second);
        CupidSelectData cupidSelectData = new CupidSelectData();
        cupidSelectData.positions = positions;
        try {
            // A JSONException from reparsing only prints a stack trace, and no "link" message is
            // sent.
            INSTANCE.nativeRequestMessage("link", new JSONObject(JsonUtils.getGson().toJson(cupidSelectData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isCupid(String type) {
        // TextUtils.equals accepts null, so a null type simply returns false.
        return TextUtils.equals(type, "cupid");
    }

    public static void sendElection(boolean vote) {
        JSONObject data = new JSONObject();
        try {
            data.put("apply", vote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("apply", data);
    }

    /**
     * Starts BackGroundMediaService with the media type and duration placed on the intent through
     * IntentDataHelper; the service reads them there.
     */
    public static void playMedia(Context context, String mediaType, int durTime) {
        Intent intent = new Intent(context, BackGroundMediaService.class);
        IntentDataHelper.setMediaType(intent, mediaType);
        IntentDataHelper.setMediaDurTime(intent, durTime);
        context.startService(intent);
    }

    public static int getPositionJSONFrom(JSONObject data) {
        return data.optInt("from");
    }

    public static int getPositionJSONTo(JSONObject data) {
        return data.optInt("to");
    }

    public static void openUserMainPage(String userId) {
        // The React Native side receives the id under the key USER_ID with event
        // EVENT_USER_MAIN_PAGE.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("USER_ID", userId);
        sendEventToRn("EVENT_USER_MAIN_PAGE", writableMap);
    }

    public static void userLeaveReportRN() {
        WritableMap writableMap = Arguments.createMap();
        sendEventToRn("EVENT_USER_LEAVE", writableMap);
    }

    public static void userStartGameReportRn() {
        // The map is built inside Utils.runSafely, and the current game type is read from
        // GlobalUserState at that moment.
        Utils.runSafely(() -> {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("GAME_TYPE", GlobalUserState.getGlobalState().getCurGameType());
            sendEventToRn("EVENT_USER_START", writableMap);
        });
    }

    public static void userLeaveFromWeb() {
        WritableMap writableMap = Arguments.createMap();
        sendEventToRn("EVENT_USER_LEAVE_FROM_WEB", writableMap);
    }

    public static void sendEventToRn(String event, WritableMap writableMap) {
        // If the native JS module is not yet available, the event is dropped without logging or
        // retrying.
        if (MainApplication.getInstance().getNativeJSModule() != null) {
            Logger.debug(TAG, "sendEventToRn: " + "event=" + event + " map =" + writableMap.toString());
            MainApplication.getInstance().getNativeJSModule().sendEvent(event, writableMap);
        }
    }

    public static void resetMaster() {
        INSTANCE.nativeRequestMessage("reset_master", null);
    }

    public static void postMessageIntoDebug(String msg) {
        GameModels.StringHolder stringHolder = new GameModels.StringHolder(msg);
        RxHelper.cancel(stringHolder);
    }

    /**
     * Builds a local event shaped like a server update_master message,
     * {"type":"update_master","payload":{"position":p}}, tagged "werewolf". Nothing is sent over
     * the socket, and the position is not shifted.
     */
    public static ServerMessageEvent createUpdateMasterInner(int position) {
        JSONObject data = new JSONObject();
        JSONObject payloadData = new JSONObject();
        try {
            data.put("type", "update_master");
            payloadData.put("position", position);
            data.put("payload", payloadData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "createUpdateMasterInner: " + data.toString());
        return new ServerMessageEvent("werewolf", data);
    }

    public static boolean hasWitch(JSONObject jsonObject) {
        // The JSON is turned into a string and parsed into StartResult with Gson. It returns true
        // only when role_map exists and has a "witch" key; a parse failure or a null map gives
        // false.
        try {
            StartResult reuslt = JsonUtils.getGson().fromJson(jsonObject.toString(), StartResult.class);
            Map<String, Integer> role_map = reuslt.role_map;
            if (role_map != null && role_map.containsKey("witch")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasSeer(JSONObject jsonObject) {

        // Same check as hasWitch, with the key "seer".
        try {
            StartResult reuslt = JsonUtils.getGson().fromJson(jsonObject.toString(), StartResult.class);
            Map<String, Integer> role_map = reuslt.role_map;
            if (role_map != null && role_map.containsKey("seer")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void robCardApplyRole(String ROLE) {
        JSONObject data = new JSONObject();
        try {
            data.put("role", ROLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("apply_role", data);
    }

    public static void sendRequestFriendInGame(String userId, int position) {
        JSONObject data = new JSONObject();
        try {
            // putOpt skips null values, so a null userId leaves "user_id" out instead of sending
            // null.
            data.putOpt("user_id", userId);
            data.putOpt("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("add_friend", data);
    }

    public static void sendUpdateTitle(String title, String type) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("title", title);
            payload.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("update_title", payload);
    }

    public static void sendForceSeat(String userId, int position, int destPosition) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("user_id", userId);
            payload.put("position", position);
            payload.put("dest_position", destPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("force_seat", payload);
    }

    /**
     * Sends dest_position only; sendGameUpSeat sends the same type with an empty payload.
     */
    public static void sendUpSeat(int destPosition) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("dest_position", destPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("up_seat", payload);
    }

    /**
     * The argument is stored under "position", not "dest_position", unlike sendUpSeat.
     */
    public static void sendDownSeat(int destPosition) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("position", destPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("down_seat", payload);
    }

    /**
     * The id goes under the key "title" and the image URL under "type", with message type
     * export_pay.
     */
    public static void sendExportMsg(String id, String imageUrl) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("title", id);
            payload.put("type", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("export_pay", payload);
    }

    /**
     * Same payload as sendExportMsg, plus success and fail callbacks passed to the socket engine.
     */
    public static void sendExportMsgWithCallBack(String id, String imageUrl, TaskCallback successCallback, TaskCallback callback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("title", id);
            payload.put("type", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("export_pay", payload, successCallback, callback);
    }

    public static void sendHandOverRoomOwner(int position) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("handover_master", payload);
    }

    public static void sendSpeechDirection(String direction) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("direction", direction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("speech_direction", payload);
    }


    public static void updateConfig(int level) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("update_config", payload);
    }

    /**
     * The allow flag is the client's answer to a master reset, sent as reset_master_result.
     */
    public static void ResetMasterAllowed(boolean allow) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("allow", allow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("reset_master_result", payload);
    }

    public static void sendLikeRoom() {
        JSONObject payload = new JSONObject();
        INSTANCE.nativeRequestMessage("like_room", payload);
    }

    //changeUserState

    public static void sendChangeUserState(String state, int position) {
        // The state string sets the mic mode for the seat: "limit" and "free" set a mode, and the
        // empty string clears it.
        JSONObject payload = new JSONObject();
        try {
            payload.put("state", state);
            payload.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("change_user_state", payload);
    }

    public static void sendBanMic(int curMicPosition) {
        sendChangeUserState("limit", curMicPosition);
    }

    public static void sendUnBanMic(int curMicPosition) {
        // Sends the same message as sendUnFreeStyle: an empty state for the seat, which clears
        // either mode.
        sendChangeUserState("", curMicPosition);
    }

    public static void sendFreeStyle(int curMicPosition) {
        sendChangeUserState("free", curMicPosition);
    }

    public static void sendUnFreeStyle(int curMicPosition) {
        sendChangeUserState("", curMicPosition);
    }

    public static void sendEmotion(String mark, String url, int position) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("mark", mark);
            payload.put("url", url);
            payload.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("show_emoticon", payload);
    }

    public static void sendGameEmotion(String mark, int position, int res) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("mark", mark);
            payload.put("position", position);
            // A negative res leaves out the nested "data" object; zero or more adds
            // {"data":{"res":res}}.
            if (res >= 0) {
                JSONObject payload1 = new JSONObject();
                payload1.put("res", res);
                payload.put("data", payload1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("show_game_emoticon", payload);
    }

    /**
     * Both the seat and the uid are sent, under the kick_out type.
     */
    public static void kickOut(int position, String uid) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("position", position);
            payload.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("kick_out", payload);
    }

    public static void getVoiceBlackList() {
        JSONObject payload = new JSONObject();
        INSTANCE.nativeRequestMessage("block_user_list", payload);
    }

    /**
     * Reuses kick_out with block set to 1 and no position, so the server gets a uid only.
     */
    public static void addVoiceBlack(String uid) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("uid", uid);
            payload.put("block", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("kick_out", payload);
    }

    /**
     * The uid goes under the key "userId", while addVoiceBlack uses "uid".
     */
    public static void removeVoiceBlack(String uid) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("userId", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("unblock_user", payload);
    }

    /**
     * Unlike most senders, a JSONException here returns before sending, so neither callback ever
     * runs.
     */
    public static void SendGiftMessage(String peerId, String giftType, TaskCallback successCallback, TaskCallback failCallback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("peer_id", peerId);
            payload.put("gift_type", giftType);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        INSTANCE.nativeRequestMessage("send_gift", payload, successCallback, failCallback);
    }

    /**
     * Same early return as SendGiftMessage, with card_type in place of gift_type.
     */
    public static void SendCardMessage(String peerId, String card_type, TaskCallback successCallback, TaskCallback failCallback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("peer_id", peerId);
            payload.put("card_type", card_type);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        INSTANCE.nativeRequestMessage("send_card", payload, successCallback, failCallback);
    }

    /**
     * Sends the same down_seat message as sendDownSeat for the given seat.
     */
    public static void sendToObserve(int position) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("down_seat", payload);
    }


    public static void sendGameUpSeat() {
        JSONObject payload = new JSONObject();
        INSTANCE.nativeRequestMessage("up_seat", payload);
    }

    public static void sendUpdateBackGround(String url, String type, String id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("url", url);
            payload.put("type", type);
            payload.put("image_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("update_background", payload);
    }

    /**
     * An image chat: a "chat" message whose type is "image", with the id, the URL and a fixed
     * expire_time of 10000 nested under "image".
     */
    public static void sendImageChatMessage(String id, String imageUrl) {
        JSONObject payload = new JSONObject();
        JSONObject payload1 = new JSONObject();
        try {
            payload1.put("image_id", id);
            payload1.put("url", imageUrl);
            payload1.put("expire_time", 10000);
            payload.put("type", "image");
            payload.put("image", payload1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("chat", payload);
    }

    /**
     * Returns false without sending when mMemberSelf is null, or when there are no members and
     * unseated users are not included. Otherwise it sends one "chat" message and returns true.
     */
    public static boolean sendPaperPlane(PrivateRoomMemberData mMemberSelf, List<PrivateRoomMemberData> members, String message, boolean isIncludeUnSeated) {
        boolean success = false;
        if (mMemberSelf == null) {
            return success;
        }
        // A null list is treated as empty, so with isIncludeUnSeated true the plane goes only to
        // unseated users.
        if (members == null) {
            members = new ArrayList<>();
        }
        if (members.size() == 0 && !isIncludeUnSeated) {
            return success;
        }
        ClientActionSendPaperPlane.ClientActionSendPaperPlaneTo toItem = new ClientActionSendPaperPlane.ClientActionSendPaperPlaneTo();
        toItem.unseat_users = isIncludeUnSeated;
        ArrayList<ClientActionSendPaperPlane.ClientActionSendPaperItem> toList = new ArrayList<>();
        toItem.users = toList;
        // Each member becomes one item with its id and position; the positions are not shifted.
        IoUtils.forEach(members, (p) -> {
            ClientActionSendPaperPlane.ClientActionSendPaperItem item = new ClientActionSendPaperPlane.ClientActionSendPaperItem();
            item.id = p.getMemberId();
            item.position = p.getMemberPosition();
            toList.add(item);
        });
        ClientActionSendPaperPlane.ClientActionSendPaperItem fromItem = new ClientActionSendPaperPlane.ClientActionSendPaperItem();
        fromItem.id = mMemberSelf.getMemberId();
        fromItem.position = mMemberSelf.getMemberPosition();
        ClientActionSendPaperPlane action = new ClientActionSendPaperPlane();
        action.to = toItem;
        action.from = fromItem;
        action.message = message;
        INSTANCE.nativeRequestMessage("chat", action.toJson());
        return true;
    }

    /**
     * Parameters map to keys as written: imageUrl goes to description, sayHiUrl to tag_color,
     * password to tag, and showIndex to password.
     */
    public static void sendUpdateTheme(String title, String imageUrl, String sayHiUrl, String password, String showIndex) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("title", title);
            payload.put("description", imageUrl);
            payload.put("tag_color", sayHiUrl);
            payload.put("tag", password);
            payload.put("password", showIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("update_theme", payload);
    }

    /**
     * The flag is sent under the message type enable_share_image.
     */
    public static void sendEnableUploadImage(boolean enable) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INSTANCE.nativeRequestMessage("enable_share_image", payload);
    }
}
