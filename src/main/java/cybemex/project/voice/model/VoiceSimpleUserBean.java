/*
 * Holds a player's string id, numeric uid, name, avatar URL and seat position as plain public
 * fields.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;

/**
 * A player as the spy game's results and the deed show them: id, name, avatar and seat.
 */
public class VoiceSimpleUserBean implements KeepAttr, Serializable {
    public String userId;
    public int uid;
    public String userName;
    public String headUrl;
    public int position;

    public VoiceSimpleUserBean() {
    }

    /**
     * Leaves uid at 0 for callers that have only the string id.
     */
    public VoiceSimpleUserBean(String userId, String userName, String headUrl, int position) {
        this(userId, 0, userName, headUrl, position);
    }

    public VoiceSimpleUserBean(String userId, int uid, String userName, String headUrl, int position) {
        this.userId = userId;
        this.uid = uid;
        this.userName = userName;
        this.headUrl = headUrl;
        this.position = position;
    }

    @Override
    public String toString() {
        // Shows only userId, userName and position, leaving out uid and headUrl.
        return "VoiceSimpleUserBean{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", position=" + position +
                '}';
    }
}
