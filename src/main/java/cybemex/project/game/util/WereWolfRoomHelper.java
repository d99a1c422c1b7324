/*
 * Static helpers for a werewolf room screen. They map room-type codes to display names, show the
 * reset-master and plain message dialogs, parse survivor data, and send update_config and exchange
 * requests through RoomSocketEngineHelper. Dialog buttons reply to the server where needed and
 * then dismiss themselves. The request builders assemble a JSONObject and hand it to
 * nativeRequestMessage under a fixed command name.
 */
package cybemex.project.game.util;

import android.content.Context;
import android.widget.Button;

import cn.sytarex.support.JsonUtils;

import com.R;
import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.game.dialog.WereWolfSystemMsgDialog;
import cybemex.project.game.model.WereWolfExchangeResult;
import cybemex.project.game.model.WereWolfGameSurvivorsInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WereWolfRoomHelper {
    /**
     * Unknown codes fall through to an empty string, while a null code throws NullPointerException
     * from the string switch. Both simple and simple_10 map to the same ten-player name.
     */
    public static String getRoomTypeName(String roomType) {
        String name = "";
        switch (roomType) {
            case "normal_guard":
                name = WereWolfStringUtils.getString(R.string.werewolf_room_type_normal_12_guard);
                break;
            case "normal":
                name = WereWolfStringUtils.getString(R.string.werewolf_room_type_normal_12_cupid);
                break;
            case "simple_6":
                name = WereWolfStringUtils.getString(R.string.werewolf_room_type_simple_6);
                break;
            case "pre_simple":
                name = WereWolfStringUtils.getString(R.string.werewolf_room_type_pre_simple);
                break;
            case "simple_10":
                name = WereWolfStringUtils.getString(R.string.werewolf_room_type_simple_10);
                break;
            case "pre_simple_new":
                name = WereWolfStringUtils.getString(R.string.werewolf_room_type_pre_simple_6);
                break;
            case "simple_9":
                name = WereWolfStringUtils.getString(R.string.werewolf_room_type_simple_9);
                break;
            case "simple":
                name = WereWolfStringUtils.getString(R.string.werewolf_room_type_simple_10);
                break;
            case "high_king":
                name = WereWolfStringUtils.getString(R.string.werewolf_room_type_high_12_werewolf_king);
                break;
        }
        return name;
    }

    public static void showResetMasterDialog(Context context, int src) {
        final WereWolfSystemMsgDialog dialog = new WereWolfSystemMsgDialog(context);
        dialog.setMessage(WereWolfStringUtils.getString(R.string.reset_master_dialog_text));


        // Type 2 is the layout read through getTwoLeft and getTwoRight below.
        dialog.setButtonType(2);

        Button two_c_left = dialog.getTwoLeft();
        two_c_left.setText(WereWolfStringUtils.getString(R.string.add_friend_refuse));
        // Both buttons answer the server before dismissing, so the dialog always closes with a
        // reply.
        two_c_left.setOnClickListener((v) -> {
            RoomSocketEngineHelper.ResetMasterAllowed(false);
            dialog.dismiss();
        });

        Button two_c_right = dialog.getTwoRight();
        two_c_right.setText(WereWolfStringUtils.getString(R.string.confirm));
        two_c_right.setOnClickListener((v) -> {
            RoomSocketEngineHelper.ResetMasterAllowed(true);
            dialog.dismiss();
        });

        dialog.showDialog(src);
    }

    public static void showMessageDialog(Context context, String content, int src) {
        final WereWolfSystemMsgDialog dialog = new WereWolfSystemMsgDialog(context);
        dialog.setMessage(content);

        // Type 1 is the single middle-button layout. This dialog only dismisses and sends nothing.
        dialog.setButtonType(1);

        Button one_mid = dialog.getOneMid();
        one_mid.setText(WereWolfStringUtils.getString(R.string.confirm));
        one_mid.setOnClickListener((v) -> dialog.dismiss());

        dialog.showDialog(src);
    }

    /**
     * Returns null on any parse failure, on a null extra (its NullPointerException is caught as
     * well), or when alives is null or empty. Callers therefore need only one null check.
     */
    public static WereWolfGameSurvivorsInfo parseSurvivorsInfo(JSONObject extra) {
        try {
            WereWolfGameSurvivorsInfo info = JsonUtils.getGson().fromJson(extra.toString(), WereWolfGameSurvivorsInfo.class);
            if (info != null && info.alives != null && info.alives.size() > 0) {
                return info;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * can_cut_speaker is sent as a JSON boolean, while the people and werewolf parts go out as the
     * strings passed in.
     */
    public static void updateRoomConfig(String mGameType, String password, boolean isSpeak, String people, String wolf) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("level", mGameType);
            jsonData.put("password", password);
            jsonData.put("can_cut_speaker", isSpeak);
            jsonData.put("people_parts", people);
            jsonData.put("werewolf_parts", wolf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomSocketEngineHelper.INSTANCE.nativeRequestMessage("update_config", jsonData);
    }

    /**
     * Serializes through Gson, so requestExchange(3, 7) sends {"positions":[3,7]}. If the JSON
     * cannot be parsed back, nothing is sent.
     */
    public static void requestExchange(int firstPostion, int secondPostion) {
        List<Integer> positions = new ArrayList<>();
        positions.add(firstPostion);
        positions.add(secondPostion);
        WereWolfExchangeResult result = new WereWolfExchangeResult();
        result.positions = positions;
        try {
            JSONObject extraData = new JSONObject(JsonUtils.getGson().toJson(result));
            RoomSocketEngineHelper.INSTANCE.nativeRequestMessage("exchange", extraData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
