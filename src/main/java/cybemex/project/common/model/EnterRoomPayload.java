/*
 * Bundles the credentials, target room and user profile needed to join a room, and it can cross
 * Android component boundaries as a Parcelable. CreateSimplePayload builds a minimal instance from
 * a room id, game type and password, adding the token and user id held in the global user state.
 * The Parcel constructor and writeToParcel must keep the same field order.
 */
package cybemex.project.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.datasource.GlobalUserState;

public class EnterRoomPayload implements Parcelable {
    public String token;
    public String password;
    public String gameType;
    public String roomId;
    public String userName;
    public String userId;
    public int userSex;
    public String avatar;
    public int exp;
    public String socketUrl;

    /**
     * These empty-string defaults hold only for objects made with the no-arg constructor, because
     * a parcel round trip of a null value yields null.
     */
    public String from = "";
    public String inviter = "";
    public String invitee = "";

    public EnterRoomPayload() {

    }

    /**
     * Fills only roomId, gameType, password, token and userId, so userName, avatar and socketUrl
     * stay null and userSex and exp stay 0.
     */
    public static EnterRoomPayload CreateSimplePayload(String roomId, String gameType, String password) {
        EnterRoomPayload result = new EnterRoomPayload();
        result.password = password;
        result.roomId = roomId;
        result.gameType = gameType;
        result.token = GlobalUserState.getGlobalState().getToken();
        result.userId = GlobalUserState.getGlobalState().getUserId();
        return result;
    }

    public static final Creator<EnterRoomPayload> CREATOR = new Creator<EnterRoomPayload>() {
        @Override
        public EnterRoomPayload createFromParcel(Parcel in) {
            return new EnterRoomPayload(in);
        }

        @Override
        public EnterRoomPayload[] newArray(int size) {
            return new EnterRoomPayload[size];
        }
    };

    /**
     * Reads the 13 values in exactly the order writeToParcel writes them, with strings and ints
     * interleaved. Adding, removing or reordering a field on one side only shifts every later read
     * and corrupts the object.
     */
    protected EnterRoomPayload(Parcel in) {
        token = in.readString();
        password = in.readString();
        gameType = in.readString();
        roomId = in.readString();
        userName = in.readString();
        userId = in.readString();
        userSex = in.readInt();
        avatar = in.readString();
        exp = in.readInt();
        socketUrl = in.readString();
        from = in.readString();
        inviter = in.readString();
        invitee = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(password);
        dest.writeString(gameType);
        dest.writeString(roomId);
        dest.writeString(userName);
        dest.writeString(userId);
        dest.writeInt(userSex);
        dest.writeString(avatar);
        dest.writeInt(exp);
        dest.writeString(socketUrl);
        dest.writeString(from);
        dest.writeString(inviter);
        dest.writeString(invitee);
    }

    @Override
    public String toString() {
        return "EnterRoomPayload{" +
                "token='" + token + '\'' +
                ", password='" + password + '\'' +
                ", gameType='" + gameType + '\'' +
                ", roomId='" + roomId + '\'' +
                ", userName='" + userName + '\'' +
                ", userId='" + userId + '\'' +
                ", userSex=" + userSex +
                ", avatar='" + avatar + '\'' +
                ", exp=" + exp +
                ", socketUrl='" + socketUrl + '\'' +
                ", from='" + from + '\'' +
                ", inviter='" + inviter + '\'' +
                ", invitee='" + invitee + '\'' +
                '}';
    }
}
