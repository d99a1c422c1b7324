/*
 * Pairs a room id with the media server message type from EnterRoomResult and has no behaviour of
 * its own.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import cybemex.project.common.model.EnterRoomResult;

public class VoiceRoomAudioConfigBean implements KeepAttr {
    public String roomId;
    public EnterRoomResult.RoomServerMessage mediaServer;
}
