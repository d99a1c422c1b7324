/*
 * Assembles the title, message and link used when sharing a room invite. Values given through the
 * setters are returned unchanged unless the share type is FROM_TYPE_VOICE. In that case each
 * getter rebuilds its value from the room type in VoiceRoomConfig, the room id, the password and
 * the name, and stores it in the field before returning it. The invite methods of ShareToolKit
 * read all three getters before sending.
 */
package cybemex.project.voice.share;

import android.text.TextUtils;

import com.R;
import com.norvenex.transport.ApiPaths;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.manager.VoiceTopicManager;

public class ShareBuilder {
    private ShareType shareType;
    private String name;
    private String roomId;
    /**
     * Room password; an empty or null value leaves the password phrase out of the voice message.
     */
    private String psw;
    private String shareTitle;
    private String shareMsg;
    private String shareUrl;

    public ShareBuilder(ShareType shareType, String name, String roomId, String psw) {
        this.shareType = shareType;
        this.name = name;
        this.roomId = roomId;
        this.psw = psw;
    }

    public ShareBuilder setShareType(ShareType shareType) {
        this.shareType = shareType;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public ShareBuilder setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
        return this;
    }

    public ShareBuilder setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
        return this;
    }

    public ShareBuilder setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }

    /**
     * For an undercover room the title is a fixed string resource. For any other non-empty room
     * type it is that type's topic description from VoiceTopicManager. For an empty or null room
     * type it stays that same empty or null value.
     */
    public String getShareTitle() {
        if (ShareType.FROM_TYPE_VOICE.equals(shareType)) {
            String roomType = VoiceRoomConfig.getRoomType();
            String loadShareTitle = roomType;
            if (!TextUtils.isEmpty(roomType)) {
                // 卧底房
                if (TextUtils.equals("undercover", roomType)) {
                    loadShareTitle = MessageUtils.getString(R.string.share_title_voice_wolf_spy);
                } else {
                    loadShareTitle = VoiceTopicManager.getInstance().findTopicDesByType(VoiceRoomConfig.getRoomType());
                }
            }
            this.shareTitle = loadShareTitle;
        }
        return shareTitle;
    }

    public String getShareMsg() {
        if (ShareType.FROM_TYPE_VOICE.equals(shareType)) {
            String inRoomPsw;
            // An empty password yields an empty phrase, so the message template gets "" in its
            // password slot instead of a password sentence.
            if (TextUtils.isEmpty(psw)) {
                inRoomPsw = "";
            } else {
                inRoomPsw = MessageUtils.getString(R.string.str_psw, psw);
            }
            String temp_msg = MessageUtils.getString(R.string.share_message_from_voice_wolf, roomId, inRoomPsw, name);
            String roomType = VoiceRoomConfig.getRoomType();
            // Undercover rooms replace the message with a template that takes only the room id and
            // the password phrase, leaving out the name.
            if (!TextUtils.isEmpty(roomType) && TextUtils.equals("undercover", roomType)) {
                temp_msg = MessageUtils.getString(R.string.share_message_from_voice_wolf_spy, roomId, inRoomPsw);
            }
            shareMsg = temp_msg;
        }
        return shareMsg;
    }

    public String getShareUrl() {
        if (ShareType.FROM_TYPE_VOICE.equals(shareType)) {
            // Example: room id 123 and password abc give the base URL followed by
            // /share_audio/?roomid=123&type=audio&password=abc.
            shareUrl = String.format(ApiPaths.getBaseUrl() + "/share_audio/?roomid=%s&type=audio&password=%s", roomId, psw);
        }
        return shareUrl;
    }
}
