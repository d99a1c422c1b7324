package cybemex.project.common.share;

import com.norvenex.transport.ApiPaths;

import java.io.Serializable;

import cn.cybemex.werewolfChina.R;
import cybemex.project.common.utils.MessageUtils;

/**
 * What to share, handed to a share screen in the "data" extra. shareOrigin says where the share
 * started ("share_from_game", "share_from_voice", "share_from_setting", "share_from_mini_game",
 * "share_from_js", "share_from_custom", "share_only_image") and picks the share UI.
 */
public class ShareBridgeData implements Serializable {

    public String shareOrigin;
    public String title;
    public String message;
    public String url;
    public String roomId;
    public String password;
    public String userName;
    public String userId;

    public ShareBridgeData(String shareOrigin) {
        this.shareOrigin = shareOrigin;
    }

    public ShareBridgeData(String shareOrigin, String title) {
        this(shareOrigin);
        this.title = title;
    }

    /** An invitation into a mini-game's room: its text and link name the game and the room. */
    public ShareBridgeData(String shareOrigin, String title, String roomId, String userId) {
        this(shareOrigin, title);
        this.roomId = roomId;
        this.userId = userId;
        this.message = MessageUtils.getString(R.string.share_message_from_mini_game, title, roomId);
        this.url = ApiPaths.getBaseUrl() + "/share_mini_game/?roomid=" + roomId + "&inviter=" + userId;
    }
}
