/*
 * A mutable holder with public fields, filled either by createUserData or from a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, or the fields are read
 * back shifted.
 */
package cybemex.thirdparty.leancloud.chatkit.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One side of a chat: id, name, sex (1 male, 0 female, -1 unknown) and avatar URL. Travels in
 * intents and fragment arguments as a Parcelable.
 */
public class UserData implements Parcelable {

    public String userId;
    public String userName;
    public int userSex;
    public String userImageUrl;

    /**
     * Leaves the strings null and userSex at 0, which the class doc reads as female rather than
     * unknown.
     */
    public UserData() {
    }

    public static UserData createUserData(String userId, String userName, int userSex, String userImageUrl) {
        UserData userData = new UserData();
        userData.userId = userId;
        userData.userName = userName;
        userData.userSex = userSex;
        userData.userImageUrl = userImageUrl;
        return userData;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both.
     */
    protected UserData(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        userSex = in.readInt();
        userImageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(userSex);
        dest.writeString(userImageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
