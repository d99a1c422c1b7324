/*
 * Carries one chat screen's settings (the two users, single-chat and mini-game flags, conversation
 * and peer ids) and flattens them into an Android Parcel and back.
 */
package cybemex.thirdparty.leancloud.chatkit;

import android.os.Parcel;
import android.os.Parcelable;

import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

public class ChatConfig implements Parcelable {

    public UserData leftUser;
    public UserData rightUser;
    public boolean isSingleChat = true;
    public boolean isNeedShowMiniGame = false;
    public String conversationId = "";
    public String peerId = "";


    public ChatConfig() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * misreads every later field.
     */
    protected ChatConfig(Parcel in) {
        leftUser = in.readParcelable(UserData.class.getClassLoader());
        rightUser = in.readParcelable(UserData.class.getClassLoader());
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        isSingleChat = in.readByte() != 0;
        isNeedShowMiniGame = in.readByte() != 0;
        conversationId = in.readString();
        peerId = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(leftUser, flags);
        dest.writeParcelable(rightUser, flags);
        dest.writeByte((byte) (isSingleChat ? 1 : 0));
        dest.writeByte((byte) (isNeedShowMiniGame ? 1 : 0));
        dest.writeString(conversationId);
        dest.writeString(peerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel, and it only finds it under the exact
     * field name CREATOR.
     */
    public static final Creator<ChatConfig> CREATOR = new Creator<ChatConfig>() {
        @Override
        public ChatConfig createFromParcel(Parcel in) {
            return new ChatConfig(in);
        }

        @Override
        public ChatConfig[] newArray(int size) {
            return new ChatConfig[size];
        }
    };
}
