/*
 * Converts server-side room models into client models. A server enter result becomes a room user
 * item, which can in turn become a game member record or the PersonalData used for seat checks.
 * Each of the four server event types becomes a VoiceMessageBean. Every method builds a new object
 * and copies fields across one by one.
 */
package cybemex.project.voice.utils;

import android.text.TextUtils;

import javax.annotation.Nonnull;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.PersonalData;
import cybemex.project.common.model.ServerMessageEnterResult;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.model.ServerMessageEventOver;
import cybemex.project.common.model.ServerResponseEvent;
import cybemex.project.common.model.ServerResponseEventOver;
import cybemex.project.game.component.GameMember;
import cybemex.project.voice.handler.VoiceMessageBean;

public final class TransferClassHelper {

    public static EnterRoomResult.EnterRoomUserItem EnterResult2EnterRoomUser(@Nonnull ServerMessageEnterResult result) {
        EnterRoomResult.EnterRoomUserItem userItem = new EnterRoomResult.EnterRoomUserItem();
        userItem.id = result.user.id;
        userItem.uid = result.user.uid;
        userItem.is_master = result.user.is_master;
        userItem.avatar = result.user.avatar;
        userItem.name = result.user.name;
        userItem.position = result.position;
        // An empty or null level maps to 0; any other text must be a decimal integer or
        // Integer.parseInt throws NumberFormatException, so "12" becomes 12.
        if (TextUtils.isEmpty(result.user.level)) {
            userItem.level = 0;
        } else {
            userItem.level = Integer.parseInt(result.user.level);
        }
        userItem.sex = result.user.sex;
        // A user built from an enter result has just joined, so they are marked as not having
        // left.
        userItem.is_leaved = false;
        userItem.enter_time = result.user.enter_time;
        userItem.signature = result.user.signature;
        return userItem;
    }

    public static GameMember.MemberRecord EnterRoomUser2GameMemberData(@Nonnull EnterRoomResult.EnterRoomUserItem userItem) {
        GameMember.MemberRecord data = new GameMember.MemberRecord();
        data.avatarUrl = userItem.id;
        data.userName = userItem.name;
        data.status = userItem.sex;
        data.position = userItem.position;
        data.role = String.valueOf(userItem.level);
        data.userId = userItem.avatar;
        return data;
    }


    public static PersonalData EnterRoomItem2PersonalData(@Nonnull EnterRoomResult.EnterRoomUserItem item) {
        PersonalData data = new PersonalData();
        data.setUserId(item.id);
        data.setUserName(item.name);
        data.setOut(item.isOut);
        data.setUserSex(item.sex);
        data.setSelfPosition(item.position);
        data.setOffline(item.is_disconnected);
        data.setPrepared(item.prepared);
        data.setSpeaking(item.speaking);
        data.setImageUrl(item.avatar);
        data.setCanSpeak(item.canSpeak);
        // A state of "limit" bans the mic and "free" enables free style; any other state, null
        // included, leaves both flags false, and the two can never both be true.
        data.setBanMic(TextUtils.equals("limit",item.state));
        data.setFreeStyle(TextUtils.equals("free",item.state));
        return data;
    }

    public static VoiceMessageBean ServerMessage2VoiceMessage(@Nonnull ServerMessageEvent event) {
        // All four converters pass code, msg_id, type, payload and message in this same
        // constructor order, so the resulting beans carry no trace of which event type they came
        // from.
        return new VoiceMessageBean(event.code, event.msg_id, event.type, event.payload, event.message);
    }

    public static VoiceMessageBean ServerResponse2VoiceMessage(@Nonnull ServerResponseEvent event) {
        return new VoiceMessageBean(event.code, event.msg_id, event.type, event.payload, event.message);
    }

    public static VoiceMessageBean ServerMessageOver2VoiceMessage(@Nonnull ServerMessageEventOver event) {
        return new VoiceMessageBean(event.code, event.msg_id, event.type, event.payload, event.message);
    }

    public static VoiceMessageBean ServerResponseOver2VoiceMessage(@Nonnull ServerResponseEventOver event) {
        return new VoiceMessageBean(event.code, event.msg_id, event.type, event.payload, event.message);
    }

}
